/*
 * Runs on the controller's handler after onCacheReady and completes the splash download presenter
 * that owns the listener.
 */
package app.cache.download;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;

public final class SplashDownloadRunnable implements Runnable {
    private final CacheServiceController.ControllerListener listener;

    @Override
    public final void run() {
        // The listener must be a ServiceListener, and its parent is the presenter that gets
        // completed.
        SplashScreenActivity.DownloadPresenter.complete(((SplashScreenActivity.DownloadPresenter.ServiceListener) this.listener).parent);
    }

    public SplashDownloadRunnable(CacheServiceController.ControllerListener controllerListener) {
        this.listener = controllerListener;
    }
}
