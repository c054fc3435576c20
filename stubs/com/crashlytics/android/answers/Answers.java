// Stand-in for com.crashlytics.android.answers.Answers (Fabric's analytics kit, an outside host).
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.answers";
    }
}
