/*
 * Stand-in for Google Analytics' HitBuilders, which no registry here serves: a screen view hit is
 * a map holding its hit type, read by the Tracker stand-in.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
