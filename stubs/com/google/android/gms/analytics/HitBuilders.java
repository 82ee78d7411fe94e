/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (ScreenViewBuilder, EventBuilder),
 * as the app's screens call them. Not usable here: only play-services-analytics 8.4.0 is served,
 * and it breaks beside Firebase 17 (NoClassDefFoundError ...zzx). A hit is a map of
 * measurement-protocol parameters, which Tracker logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
