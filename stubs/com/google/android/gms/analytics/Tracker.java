/*
 * Stand-in for com.google.android.gms.analytics.Tracker, as the app's screens call it.
 * Not usable here: only play-services-analytics 8.4.0 is served, and it breaks beside
 * Firebase 17 (NoClassDefFoundError ...zzx). Hits are logged with android.util.Log, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Nothing is collected here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit not sent: " + trackingId + " screen=" + screenName + " " + params);
    }
}
