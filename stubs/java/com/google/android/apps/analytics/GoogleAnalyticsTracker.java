package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics v1 tracker: an analytics service that is not rebuilt here.
 * It keeps the members the app calls and only logs the session and the page views.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
        Log.d("Analytics", "session " + accountId);
    }

    public void trackPageView(String page) {
        Log.d("Analytics", accountId + " page " + page);
    }

    /**
     * Sends nothing; the real tracker sends queued hits.
     */
    public void dispatch() {
    }

    public void stopSession() {
        accountId = null;
    }
}
