/*
 * An Application subclass lazily creates one Google Analytics tracker per TrackerName and caches
 * it in mTrackers, so repeated lookups return the same Tracker.
 */
package org.bellavex.igearspunch;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application 
{	
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";	
  
	public static int GENERAL_TRACKER = 0;

	public enum TrackerName 
	{
		APP_TRACKER, // App Tracker
		GLOBAL_TRACKER, // Google Analytics Global Tracker
		ECOMMERCE_TRACKER, // Google Analytics Ecommerce Tracker
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads cannot both create a tracker for one name. APP_TRACKER uses the
	 * property id, GLOBAL_TRACKER the global_tracker XML, and any other name the ecommerce XML.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) 
	{
		if (!mTrackers.containsKey(trackerId)) 
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t =
					(trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID) :
						(trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker) :
							analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
