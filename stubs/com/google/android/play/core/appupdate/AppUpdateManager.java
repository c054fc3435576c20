// Stand-in for Play Core's com.google.android.play.core.appupdate.AppUpdateManager (app update host).
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

/**
 * Unlike Play Core's AppUpdateManager, this stub declares only these five methods and none of the
 * other update-flow starters.
 */
public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    void registerListener(InstallStateUpdatedListener listener);

    void unregisterListener(InstallStateUpdatedListener listener);

    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode);

    Task<Void> completeUpdate();
}
