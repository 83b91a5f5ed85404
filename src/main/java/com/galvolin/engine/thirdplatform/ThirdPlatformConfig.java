package com.galvolin.engine.thirdplatform;

import java.util.Map;

/**
 * One third platform from config.xml: the name is the simple class name that ThirdPlatformManager
 * loads, built with the params.
 */
public class ThirdPlatformConfig {

    private String name;
    private Map<String, String> params;

    /**
     * params is kept as passed, not copied; for config.xml entries it is the map built by
     * GalvolinRunConfig.params.
     */
    public ThirdPlatformConfig(String name, Map<String, String> params) {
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
