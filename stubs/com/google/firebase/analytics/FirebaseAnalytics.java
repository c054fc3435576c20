// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (analytics is an outside host, nothing is
// sent): events, user id and properties are only kept while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Logged events, the user id and user properties are only held in memory and never sent, unlike
 * Firebase, which uploads them to Google Analytics.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String userId;
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private final List<Bundle> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        Bundle event = new Bundle(params != null ? params : new Bundle());
        event.putString("event_name", name);
        events.add(event);
    }

    public synchronized void setUserId(String id) {
        if (collectionEnabled) userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!collectionEnabled) return;
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }
}
