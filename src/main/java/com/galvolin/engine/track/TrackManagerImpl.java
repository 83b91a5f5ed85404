/*
 * Builds trackers by reflection from the run config and forwards every tracked event to each of
 * them, in the order they were created. A failed tracker construction throws and stops init, so
 * later trackers are not built.
 */
package com.galvolin.engine.track;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {

	private List<Tracker> trackerList = new ArrayList<Tracker>();

	@Override
	public void init(GalvolinRunConfig config) {
		List<TrackerConfig> trackerConfigs = config.getTrackerList();
		for (TrackerConfig trackerConfig : trackerConfigs) {
			initTracker(trackerConfig);
		}
	}

	/**
	 * The class name is the fixed prefix plus the configured name plus "Tracker", so a name of
	 * "Foo" loads FooTracker; that class needs a constructor taking the config params Map.
	 */
	public void initTracker(TrackerConfig trackerConfig) {
		try {
			Class clazz = Class.forName("com.gavegame.ads.track."
					+ trackerConfig.getName() + "Tracker");
			Constructor constructor = clazz
					.getDeclaredConstructor(new Class[] { Map.class });
			Tracker tracker = (Tracker) constructor.newInstance(trackerConfig
					.getParams());
			trackerList.add(tracker);
		} catch (Exception e) {
			Debug.e(e);
			throw new RuntimeException("Cannot init this Tracker : "
					+ trackerConfig.getName());
		}
	}

	@Override
	public void release() {

	}

	@Override
	public void trackEvent(TrackEvent trackEvent) {
		// An exception thrown by one tracker propagates out of this loop and skips the trackers
		// after it.
		for (Tracker tracker : trackerList) {
			tracker.trackEvent(trackEvent);
		}
	}

}
