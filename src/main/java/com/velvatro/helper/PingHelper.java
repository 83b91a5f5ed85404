/*
 * Finds the fastest reachable game line by timing a plain TCP connect to each candidate and
 * reports the winner to the game through RGCocosCallbackHelper.SetFastLineHost. startLineTest
 * splits the list and calls connectTime on one background thread, one entry after another, keeping
 * the smallest non-negative time. Access goes through a lazily created singleton. isInChina
 * answers true without checking anything.
 */
package com.velvatro.helper;

import com.cocos.helper.RGCocosCallbackHelper;
import com.galvolin.utils.Debug;

import java.net.InetSocketAddress;
import java.net.Socket;

//线路检测
public class PingHelper {
    private static final String TAG = "PingHelper";
    /**
     * Upper bound for one connect. Entries are tested in turn, so three silent lines can hold the
     * whole test for about 9 s.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int DEFAULT_PORT = 80;

    private static PingHelper instance;

    public static synchronized PingHelper getInstance() {
        if (instance == null) {
            instance = new PingHelper();
        }
        return instance;
    }

    //国服：本包是国内渠道（天赐，百度登录与支付）
    public boolean isInChina() {
        return true;
    }

    /**
     * ips: the lines to test, "host:port" (port 80 when left out), separated by commas,
     * semicolons or spaces. Each is timed with a plain TCP connect on a background thread; the
     * fastest, as given, goes back through SetFastLineHost, or "" when none could be reached.
     */
    public void startLineTest(final String ips) {
        new Thread() {
            @Override
            public void run() {
                String fastest = "";
                long best = Long.MAX_VALUE;
                // Any run of commas, semicolons or whitespace is one separator, so "a:81, b;c"
                // gives "a:81", "b" and "c". A leading comma still yields an empty first element,
                // which the check below skips.
                for (String line : ips.trim().split("[,;\\s]+")) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    long time = connectTime(line);
                    Debug.i(TAG, line + " : " + time + " ms");
                    // -1 marks a failed line, so it never wins. The strict < keeps the earlier
                    // entry on a tie.
                    if (time >= 0 && time < best) {
                        best = time;
                        fastest = line;
                    }
                }
                // Sent even when no line answered, with "" then. It runs on this background
                // thread, not the main thread.
                RGCocosCallbackHelper.SetFastLineHost(fastest);
            }
        }.start();
    }

    //TCP连接耗时（毫秒），连不上时返回 -1
    private long connectTime(String line) {
        String host = line;
        int port = DEFAULT_PORT;
        // lastIndexOf takes the text after the last colon as the port, so "a:b:8080" gives host
        // "a:b" and port 8080. colon > 0 leaves ":80" whole as a host on port 80.
        int colon = line.lastIndexOf(':');
        if (colon > 0) {
            host = line.substring(0, colon);
            try {
                // A non-numeric port such as "host:x" counts as unreachable.
                port = Integer.parseInt(line.substring(colon + 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        Socket socket = new Socket();
        // The clock starts before the InetSocketAddress is built, so the name lookup done there is
        // part of the measured time. An out-of-range port makes that constructor throw, which the
        // catch below turns into -1.
        long start = System.nanoTime();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // Nanoseconds to whole milliseconds, e.g. 45,600,000 ns gives 45. A sub-millisecond
            // connect gives 0, which still counts as reachable.
            return (System.nanoTime() - start) / 1000000;
        } catch (Exception e) {
            Debug.w(TAG, line + " unreachable: " + e);
            return -1;
        } finally {
            // Runs on success and failure alike. A close error is ignored because the result is
            // already decided.
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
