/*
 * Receives the events that TrackManagerImpl forwards; implementations need a public-or-declared
 * constructor taking a Map.
 */
package com.galvolin.engine.track;

import com.galvolin.manager.TrackManager;
import com.galvolin.utils.NotProguard;

public interface Tracker extends NotProguard {

	public void trackEvent(TrackManager.TrackEvent event) ;
    
}
