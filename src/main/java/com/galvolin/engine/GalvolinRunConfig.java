/*
 * Builds the engine's settings object from assets/config.xml in one call to initFromXML, which
 * parses the file into a DOM and reads each setting with the private helpers. Those helpers look
 * only at direct child elements of a given parent, and they treat a null parent as having none, so
 * missing sections can be chained through safely. A missing element leaves its string null, its
 * boolean false, the orientation unspecified and the locale null. Missing sections leave the map
 * and lists empty. Tracker and platform entries become TrackerConfig and ThirdPlatformConfig
 * objects in document order.
 */
package com.galvolin.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.galvolin.engine.thirdplatform.ThirdPlatformConfig;
import com.galvolin.engine.track.TrackerConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK settings of the game, read from assets/config.xml:
 *
 * <pre>
 * &lt;config&gt;
 *     &lt;appId&gt;1001&lt;/appId&gt;
 *     &lt;appKey&gt;...&lt;/appKey&gt;
 *     &lt;channelId&gt;...&lt;/channelId&gt;
 *     &lt;platformId&gt;1&lt;/platformId&gt;
 *     &lt;screenOrientation&gt;landscape&lt;/screenOrientation&gt;   (or portrait)
 *     &lt;debug&gt;false&lt;/debug&gt;
 *     &lt;checkVersion&gt;true&lt;/checkVersion&gt;
 *     &lt;locale&gt;zh_CN&lt;/locale&gt;                          (optional)
 *     &lt;extraAttributes&gt;&lt;attribute name="extraSDK" value="BAIDU"/&gt;&lt;/extraAttributes&gt;
 *     &lt;trackers&gt;&lt;tracker name="X"&gt;&lt;param name="k" value="v"/&gt;&lt;/tracker&gt;&lt;/trackers&gt;
 *     &lt;thirdPlatforms&gt;&lt;platform name="Y"&gt;&lt;param name="k" value="v"/&gt;&lt;/platform&gt;&lt;/thirdPlatforms&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class GalvolinRunConfig {

    private Context context;
    private String appId;
    private String appKey;
    private String channelId;
    private String platformId;
    /**
     * Stays unspecified unless the file says landscape or portrait, in any letter case.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean debug;
    private boolean checkVersion;
    private Locale locale;
    /**
     * initFromXML replaces this with the map that params builds, which is empty when
     * extraAttributes is absent.
     */
    private Map<String, String> extraAttributeMap = new HashMap<String, String>();
    private List<TrackerConfig> trackerList = new ArrayList<TrackerConfig>();
    private List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();

    /**
     * Reads config.xml from the app's assets; a missing file or broken XML throws to the caller.
     */
    public static GalvolinRunConfig initFromXML(Context context) throws Exception {
        GalvolinRunConfig config = new GalvolinRunConfig();
        config.context = context;
        // open throws when the asset is missing, before the try, so in that case there is no
        // stream to close.
        InputStream in = context.getAssets().open("config.xml");
        Element root;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            root = document.getDocumentElement();
        } finally {
            // Closes the stream whether parsing succeeds or throws; the parsed DOM no longer needs
            // it.
            in.close();
        }
        config.appId = text(root, "appId");
        config.appKey = text(root, "appKey");
        config.channelId = text(root, "channelId");
        config.platformId = text(root, "platformId");
        String orientation = text(root, "screenOrientation");
        // equalsIgnoreCase returns false for null, so a missing element, or any other value such
        // as "sensor", keeps the unspecified default.
        if ("landscape".equalsIgnoreCase(orientation)) {
            config.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            config.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false.
        config.debug = Boolean.parseBoolean(text(root, "debug"));
        config.checkVersion = Boolean.parseBoolean(text(root, "checkVersion"));
        String locale = text(root, "locale");
        // The text is already trimmed, so a blank element counts as empty and leaves locale null.
        if (locale != null && !locale.equals("")) {
            String[] parts = locale.split("_");
            // Only the first two parts are used: "zh_CN" gives language zh and country CN, "en"
            // gives language en alone, and any third part is dropped.
            config.locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        // Only the first extraAttributes element is read; a later one is ignored.
        config.extraAttributeMap = params(firstChild(root, "extraAttributes"), "attribute");
        // Only the tracker children of the first trackers element count, and getAttribute returns
        // an empty string rather than null when name is absent.
        for (Element tracker : children(firstChild(root, "trackers"), "tracker")) {
            config.trackerList.add(new TrackerConfig(tracker.getAttribute("name"), params(tracker, "param")));
        }
        for (Element platform : children(firstChild(root, "thirdPlatforms"), "platform")) {
            config.thirdPlatformList.add(new ThirdPlatformConfig(platform.getAttribute("name"), params(platform, "param")));
        }
        return config;
    }

    /**
     * Searches direct children only, never deeper descendants.
     */
    private static Element firstChild(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Matches the tag name exactly, case included, and keeps document order; a null parent gives
     * an empty list.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                    list.add((Element) node);
                }
            }
        }
        return list;
    }

    /** The trimmed text of the named child element, or null when there is none. */
    private static String text(Element parent, String name) {
        Element element = firstChild(parent, name);
        // getTextContent joins all nested text, so any markup inside the element is flattened into
        // one string.
        return element == null ? null : element.getTextContent().trim();
    }

    /** The name/value attributes of the named children, in a map. */
    private static Map<String, String> params(Element parent, String name) {
        Map<String, String> map = new HashMap<String, String>();
        for (Element element : children(parent, name)) {
            // A repeated name keeps its last value, and a missing value attribute becomes an empty
            // string.
            map.put(element.getAttribute("name"), element.getAttribute("value"));
        }
        return map;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPlatformId() {
        return platformId;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean enableCheckVersion() {
        return checkVersion;
    }

    /** Null when the file gives no locale. */
    public Locale getLocale() {
        return locale;
    }

    public String getExtraAttribute(String key) {
        // Null when the key was not listed; with the sample file, "extraSDK" gives "BAIDU".
        return extraAttributeMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        // Returns the live map rather than a copy, so a caller's changes show in later lookups.
        return extraAttributeMap;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return thirdPlatformList;
    }
}
