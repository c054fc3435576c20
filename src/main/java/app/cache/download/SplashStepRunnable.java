/*
 * Runs on the controller's handler after onSyncComplete and moves the listener on to its next
 * splash step.
 */
package app.cache.download;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;

public final class SplashStepRunnable implements Runnable {
    private final CacheServiceController.ControllerListener listener;

    public SplashStepRunnable(CacheServiceController.ControllerListener controllerListener) {
        this.listener = controllerListener;
    }

    /**
     * The cast in run needs the listener to be a ServiceListener.
     */
    @Override
    public final void run() {
        ((SplashScreenActivity.DownloadPresenter.ServiceListener) this.listener).nextStep();
    }
}
