// Stand-in for Fabric's io.fabric.sdk.android.Kit (crash reporting is an outside host, not run here).
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
