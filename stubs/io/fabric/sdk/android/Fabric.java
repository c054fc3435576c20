// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash reporting is an outside host, not run here):
// it keeps the kits it was started with, so a caller can tell whether crash reporting was started.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context.getApplicationContext();
        // Kits are only kept in this list and never started, unlike Fabric, which initializes each
        // kit it is given.
        this.kits = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits)));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context, kits);
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized Fabric getInstance() {
        return singleton;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public Context getContext() {
        return context;
    }
}
