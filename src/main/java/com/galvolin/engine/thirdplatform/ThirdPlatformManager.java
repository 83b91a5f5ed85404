/*
 * Creates third-party platform objects by reflection from the run config and keeps them in a list
 * for lookup by name. init walks the configured entries in order and calls loadPlatform for each,
 * so the list order follows the config. Each class is found by appending the configured name to a
 * fixed package prefix. It must declare a constructor taking a Map, which receives the config
 * params. Lookups scan the list linearly and return the first name match.
 */
package com.galvolin.engine.thirdplatform;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.LifecycleManager;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements LifecycleManager {

    private List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();

    @Override
    public void release() {

    }

    public List<String> getPlatformNames() {
        List<String> names = new ArrayList<String>();
        for (ThirdPlatform platform : platforms) {
            names.add(platform.getName());
        }
        return names;
    }

    /**
     * Any reflection failure is logged and rethrown as a RuntimeException, so init stops and later
     * entries are not loaded. Such failures include a missing class, no Map constructor, an error
     * inside the constructor, or an object that is not a ThirdPlatform.
     */
    public void loadPlatform(ThirdPlatformConfig config) {
        try {
            Class clazz = Class.forName("com.sevenga.engine.thirdplatform." + config.getName());
            Constructor constructor = clazz
                    .getDeclaredConstructor(new Class[] { Map.class });
            ThirdPlatform platform = (ThirdPlatform) constructor
                    .newInstance(config.getParams());
            platforms.add(platform);
        } catch (Exception e) {
            Debug.e(e);
            throw new RuntimeException(
                    "Cannot init this Platform : "
                            + config.getName());
        }
    }

    public boolean hasPlatform(String name) {
        return getPlatform(name) != null;
    }

    /**
     * Returns the first platform whose name equals the argument, or null when none matches; if two
     * platforms share a name, only the earlier one is ever returned.
     */
    public ThirdPlatform getPlatform(String name) {
        for (ThirdPlatform platform : platforms) {
            if (platform.getName().equals(name))
                return platform;
        }
        return null;
    }

    @Override
    public void init(GalvolinRunConfig config) {
        List<ThirdPlatformConfig> configs = config
                .getThirdPlatformList();
        for (ThirdPlatformConfig platformConfig : configs) {
            loadPlatform(platformConfig);
        }
    }

}
