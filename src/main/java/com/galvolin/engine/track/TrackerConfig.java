package com.galvolin.engine.track;

import java.util.Map;

/**
 * One tracker from config.xml: the name gives the class com.gavegame.ads.track.&lt;name&gt;Tracker,
 * which is built with the params.
 */
public class TrackerConfig {

    private String name;
    private Map<String, String> params;

    /**
     * params is kept as passed, not copied; for config.xml entries it is the map of the tracker's
     * param elements.
     */
    public TrackerConfig(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
