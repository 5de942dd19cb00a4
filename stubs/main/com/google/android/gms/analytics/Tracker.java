/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves. A hit is written to the
 * log (tag "Tracker") with the tracker's id and current screen name instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", trackingId + " " + params.get("hitType") + " " + screenName);
    }
}
