// Stand-in for com.crashlytics.android.Crashlytics (crash reporting is an outside host, nothing is sent):
// the static calls go to the core kit of the started Fabric, and do nothing when it was not started.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics";
    }

    private static CrashlyticsCore startedCore() {
        if (!Fabric.isInitialized()) return null;
        for (Kit kit : Fabric.getInstance().getKits()) {
            if (kit instanceof Crashlytics) return ((Crashlytics) kit).core;
        }
        return null;
    }

    public static void setString(String key, String value) {
        CrashlyticsCore core = startedCore();
        // Keys, log lines and exceptions only stay in memory in the core kit here; the real
        // Crashlytics attaches them to crash reports it uploads.
        if (core != null) core.setString(key, value);
    }

    public static void log(String message) {
        CrashlyticsCore core = startedCore();
        if (core != null) core.log(message);
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore core = startedCore();
        if (core != null) core.logException(throwable);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
