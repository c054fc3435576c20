// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (native crash reporting, an outside host).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics-ndk";
    }
}
