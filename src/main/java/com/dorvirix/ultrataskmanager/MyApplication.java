/*
 * Holds the app's Google Analytics trackers, creating each one on first request and reusing it
 * afterwards.
 */
package com.dorvirix.ultrataskmanager;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * 
 * @category aplicación: guarda un tracker de Analytics por cada sección
 *
 */
public class MyApplication extends Application {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        TASK_TRACKER,
        CACHE_TRACKER,
        ABOUT_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two callers asking for the same name at once share one tracker; every
     * name uses the same property id.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
