// Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (crash reporting is an outside
// host): the core kit holds the keys and log lines that would go with a report.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    final Map<String, String> keys = new LinkedHashMap<>();
    final List<String> logLines = new ArrayList<>();
    final List<Throwable> loggedExceptions = new ArrayList<>();

    CrashlyticsCore() {
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics-core";
    }

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(String message) {
        logLines.add(message);
    }

    public synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
