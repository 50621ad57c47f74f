// Stand-in for Firebase Analytics (FirebaseAnalytics); no registry here serves it. Keeps and logs what it is
// given, so a run or test can read the user id, user properties and events back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<Event> events = new ArrayList<>();

    public record Event(String name, Bundle params) {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "userId=" + id);
    }

    // A null value clears the property.
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.i(TAG, "property " + name + "=" + value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
        Log.i(TAG, "event " + name + " " + params);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
