// Stand-in for the Cocos Creator engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (the
// engine is not part of this project). There is no JavaScript engine here: evalString keeps each
// script and prints it, so a run shows what the game would receive.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<String>();

    /**
     * Works from any thread here; the engine needs it called on the GL thread.
     */
    public static void evalString(String value) {
        synchronized (scripts) {
            scripts.add(value);
            scripts.notifyAll();
        }
        System.out.println("[game] evalString: " + value);
    }

    /** Test hook: forgets the scripts received so far. */
    public static void clearScripts() {
        synchronized (scripts) {
            scripts.clear();
        }
    }

    /**
     * Test hook: waits (scripts arrive on the GL thread) until a script containing the given text
     * has been received and returns it, or returns null after timeoutMillis.
     */
    public static String awaitScript(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (scripts) {
            while (true) {
                for (String script : scripts) {
                    if (script.contains(text)) {
                        return script;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                scripts.wait(left);
            }
        }
    }
}
