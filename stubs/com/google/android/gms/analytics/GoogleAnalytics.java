/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics, as the app's screens call it.
 * Not usable here: only play-services-analytics 8.4.0 is served, and it breaks beside
 * Firebase 17 (NoClassDefFoundError ...zzx). Its trackers log hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
