// Stand-in for Play Core's com.google.android.play.core.appupdate.AppUpdateManagerFactory (the Play Store is
// an outside host): the manager it makes always answers that no update is available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new NoUpdateManager();
    }

    private static final class NoUpdateManager implements AppUpdateManager {
        private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            // Always answers that no update is available; the real manager asks the Play Store for
            // the app's update state.
            return Task.completed(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN));
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
            // Listeners are only stored here and are never told of any install state.
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public Task<Void> completeUpdate() {
            return Task.completed(null);
        }
    }
}
