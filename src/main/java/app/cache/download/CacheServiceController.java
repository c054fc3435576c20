package app.cache.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.services.CacheService;

import app.cache2.CacheInterface;
import app.cache2.CacheServiceCallback;
import app.ui.util.AnimationType;
import app.ui.util.ErrorMapper;
import catalog.logs.CameraError;
import catalog.logs.LogsCallback;

/**
 * Binds to the {@link CacheService} and forwards its callbacks to the splash screen.
 */
public class CacheServiceController {
    /**
     * Handler on which the service callbacks are run
     */
    public final Handler handler = new Handler();
    /**
     * Receives the events of the service
     */
    public ControllerListener listener;
    /**
     * Remote interface of the bound {@link CacheService}
     */
    public CacheInterface remoteService;
    /**
     * {@code true} if binding to the {@link CacheService} succeeded
     */
    public boolean isBound;
    /**
     * Listener on the connection state of the {@link CacheService}
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * Called when the connection to the service is established
         *
         * @param name Component that connected
         * @param binder IBinder containing information about the service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Runs on the main thread; the binder proxy is stored first so the checks below can
            // reach it through the controller.
            remoteService = CacheInterface.Stub.asInterface(binder);
            try {
                // A failed registration is ignored, so the splash then receives no download events
                // from the service.
                remoteService.addListener(serviceCallback);
            } catch (RemoteException exception) {
                // Ignored
            }
            // Assumes the listener is a ServiceListener; any other ControllerListener throws a
            // ClassCastException here.
            final SplashScreenActivity.DownloadPresenter.ServiceListener castedListener = (SplashScreenActivity.DownloadPresenter.ServiceListener) CacheServiceController.this.listener;
            final SplashScreenActivity.DownloadPresenter presenter = castedListener.parent;
            final SplashScreenActivity activity = presenter.activity;
            final CacheServiceController controller = activity.cacheController;
            SplashScreenActivity.SplashscreenDownloadMode downloadMode = presenter.downloadMode;
            // The remote interface is read back through the activity's controller rather than this
            // instance, so both are expected to be the same controller.
            final CacheInterface service = controller.remoteService;
            // isBound is set only after bindService returns, so a connection arriving before that
            // leaves the presenter's own mode in place.
            if (service != null && controller.isBound) {
                try {
                    // The service may hold the mode of a download it is already running
                    final String modeName = service.getCurrentPath();
                    // An empty or null name keeps the presenter's mode; a name that is not an enum
                    // constant makes valueOf throw IllegalArgumentException.
                    if (modeName != null && !modeName.isEmpty()) {
                        downloadMode = SplashScreenActivity.SplashscreenDownloadMode.valueOf(modeName);
                    }
                } catch (RemoteException exception) {
                    activity.logError(CameraError.ErrorFactory.create(exception).getCamera());
                }
            }
            presenter.downloadMode = downloadMode;
            // Proceeds even when the mode query failed, using whichever mode was chosen above.
            castedListener.parent.proceed();
        }

        /**
         * Called when the listener unexpectedly disconnects from {@code service}.
         *
         * @param name Component that disconnected
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared; isBound stays true and the listener registration is not
            // undone, so the calls below skip the service until it reconnects.
            CacheServiceController.this.remoteService = null;
        }
    };
    /**
     * Callbacks on the status of the background download process
     */
    public final CacheServiceCallback serviceCallback = new CacheServiceCallback.Stub() {
        /**
         * Shows the error contained in {@code bundle} on the splash screen.
         *
         * @param bundle Bundle intended to contain error information. If {@code null}, action is ignored
         */
        @Override
        public void onResult(Bundle bundle) {
            if (bundle != null) {
                // The throwable is read on the binder thread so the posted task only touches views
                // on the handler's thread.
                final Throwable throwable = (Throwable) bundle.getSerializable("THROWABLE_KEY");
                // A missing flag counts as non-fatal.
                final boolean isFatal = bundle.getBoolean("IS_FATAL_KEY", false);
                // Binder callbacks arrive on a binder thread, so UI work is posted to the handler.
                CacheServiceController.this.handler.post(
                        () -> {
                            final SplashScreenActivity.DownloadPresenter.ServiceListener castedListener = (SplashScreenActivity.DownloadPresenter.ServiceListener) CacheServiceController.this.listener;
                            final SplashScreenActivity activity = castedListener.parent.activity;
                            SplashScreenActivity.showError(
                                    activity,
                                    ErrorMapper.INSTANCE.mapError(throwable, activity),
                                    isFatal
                            );
                        }
                );
            }
        }

        /**
         * Runs the listener's next step on the handler
         */
        @Override
        public void onSyncComplete() {
            // Posted rather than run inline, because this callback runs on a binder thread.
            CacheServiceController.this.handler.post(
                    new SplashStepRunnable(CacheServiceController.this.listener)
            );
        }

        /**
         * Completes the listener's presenter on the handler
         */
        @Override
        public void onCacheReady() {
            CacheServiceController.this.handler.post(
                    new SplashDownloadRunnable(CacheServiceController.this.listener)
            );
        }

        /**
         * Resets the download display of the splash screen while it is active
         */
        @Override
        public void onCacheCleared() {
            CacheServiceController.this.handler.post(
                    () -> {
                        final SplashScreenActivity.DownloadPresenter.ServiceListener castedListener = (SplashScreenActivity.DownloadPresenter.ServiceListener) CacheServiceController.this.listener;
                        final SplashScreenActivity activity = castedListener.parent.activity;
                        // Events arriving while the splash UI is inactive are dropped rather than
                        // queued.
                        if (activity.uiState.active) {
                            activity.getViews().getTitleView().setText(null);
                            castedListener.parent.activity.getViews().getTextView().setText(null);
                            SplashScreenActivity.clearProgress(castedListener.parent.activity);
                            // Views and progress are cleared before the presenter is reset and
                            // deactivated.
                            castedListener.parent.showMessage((String) null, false);
                            SplashScreenActivity.DownloadPresenter.reset(castedListener.parent);
                            castedListener.parent.setActive(false);
                        }
                    }
            );
        }

        /**
         * Updates the download status shown while downloading
         *
         * @param title        Title to display
         * @param subtitle     Text to display
         * @param totalCount   Total count stored on the presenter
         */
        @Override
        public void onPageUpdated(final String title, final String subtitle, final int totalCount) {
            CacheServiceController.this.handler.post(
                    () -> {
                        final SplashScreenActivity.DownloadPresenter.ServiceListener castedListener = (SplashScreenActivity.DownloadPresenter.ServiceListener) CacheServiceController.this.listener;
                        // Updates are applied only while the UI is active and the presenter is
                        // downloading; in other states they are dropped.
                        if (castedListener.parent.activity.uiState.active) {
                            if (castedListener.parent.state == SplashScreenActivity.DownloadState.DOWNLOADING) {
                                // Mark the presenter as animating
                                SplashScreenActivity.DownloadPresenter.setAnimating(castedListener.parent, true);

                                // A new page starts at progress 0 with its total stored, so later
                                // progress values are taken relative to this total.
                                castedListener.parent.totalCount = totalCount;

                                // Update the title
                                SplashScreenActivity.DownloadPresenter.setTitle(castedListener.parent, title);

                                // Update the text
                                SplashScreenActivity.DownloadPresenter.setText(castedListener.parent, subtitle);

                                // Reset the progress of the download
                                SplashScreenActivity.DownloadPresenter.setProgress(castedListener.parent, 0);

                                // Start the animation that will display all the updates
                                SplashScreenActivity.DownloadPresenter.animate(castedListener.parent, AnimationType.ANIMATE);
                            }
                        }
                    }
            );
        }

        /**
         * Updates the download status shown while downloading
         *
         * @param title        Title to display
         * @param subtitle     Text to display
         * @param downloadProgress Numeric indication of the download progress
         */
        @Override
        public void onPageRemoved(
                final String title, final String subtitle, final int downloadProgress
        ) {
            CacheServiceController.this.handler.post(
                    () -> {
                        final SplashScreenActivity.DownloadPresenter.ServiceListener castedListener = (SplashScreenActivity.DownloadPresenter.ServiceListener) CacheServiceController.this.listener;
                        // Same guards as onPageUpdated, so a removal arriving outside the
                        // downloading state has no effect.
                        if (castedListener.parent.activity.uiState.active) {
                            if (castedListener.parent.state == SplashScreenActivity.DownloadState.DOWNLOADING) {

                                // Mark the presenter as not animating
                                SplashScreenActivity.DownloadPresenter.setAnimating(castedListener.parent, false);

                                // Update the title
                                SplashScreenActivity.DownloadPresenter.setTitle(castedListener.parent, title);

                                // Update the text
                                SplashScreenActivity.DownloadPresenter.setText(castedListener.parent, subtitle);

                                // Update the progress of the download
                                SplashScreenActivity.DownloadPresenter.setProgress(castedListener.parent, downloadProgress);

                                // Start the animation that will display all the updates
                                SplashScreenActivity.DownloadPresenter.animate(castedListener.parent, AnimationType.ANIMATE);
                            }
                        }
                    }
            );
        }
    };

    /**
     * Starts {@link CacheService} and binds to it.
     *
     * @param context listener's {@link Context}
     */
    public void start(Context context) {
        // The application context outlives the activity, so the binding does not hold on to a
        // destroyed activity.
        context = context.getApplicationContext();
        final Intent intent = new Intent(context, CacheService.class);
        // Starting the service before binding keeps it running after unbind; only stop ends it.
        context.startService(intent);
        // BIND_AUTO_CREATE creates the service for the binding if it is not running yet;
        // BIND_ABOVE_CLIENT lets the system treat the service as more important than this app. A
        // false result means no connection will arrive.
        this.isBound = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    /**
     * Unbinds and stop the service immediately
     */
    public void stop(Context context) {
        context = context.getApplicationContext();
        // Unbinding comes first so the callback is removed before the service is stopped.
        this.unbind(context);
        context.stopService(new Intent(context, CacheService.class));
    }

    /**
     * Unbind the listener from the service, without stopping the service itself
     */
    public void unbind(Context context) {
        context = context.getApplicationContext();
        try {
            // A NullPointerException from a null proxy, as after a disconnect or a second call, is
            // caught along with remote failures.
            this.remoteService.removeListener(this.serviceCallback);
        } catch (RemoteException | NullPointerException exception) {
            // Ignored
        }
        this.remoteService = null;
        // Guarded because unbindService throws IllegalArgumentException for a connection that is
        // not bound, which makes repeated calls harmless.
        if (CacheServiceController.this.isBound) {
            CacheServiceController.this.isBound = false;
            context.unbindService(this.serviceConnection);
        }
    }

    /**
     * Asks the bound service to clear its cache
     */
    public void cancelDownload(LogsCallback logsCallback) {
        // Does nothing when not bound or after a disconnect.
        if (this.remoteService != null && this.isBound) {
            try {
                this.remoteService.clear();
            } catch (RemoteException exception) {
                logsCallback.accept(CameraError.ErrorFactory.create(exception).getCamera());
            }
        }
    }

    /**
     * Asks the bound service about {@code downloadMode}; {@code false} when not bound or on error
     */
    public boolean requestDownload(
            SplashScreenActivity.SplashscreenDownloadMode downloadMode, LogsCallback logsCallback
    ) {
        if (this.remoteService != null && this.isBound) {
            try {
                // Asks whether this mode is already cached, passing the enum constant's name.
                return this.remoteService.isCached(downloadMode.name());
            } catch (RemoteException exception) {
                logsCallback.accept(CameraError.ErrorFactory.create(exception).getCamera());
            }
        }
        // Also reached after a remote failure, so false can mean not cached, not bound or an
        // error.
        return false;
    }

    /**
     * Asks the bound service whether it is full; {@code false} when not bound or on error
     */
    public boolean isDownloadAvailable(LogsCallback logsCallback) {
        if (this.remoteService != null && this.isBound) {
            try {
                // Returns the service's isFull result directly; false can also mean not bound or a
                // remote error.
                return this.remoteService.isFull();
            } catch (RemoteException exception) {
                logsCallback.accept(CameraError.ErrorFactory.create(exception).getCamera());
            }
        }
        return false;
    }

    public interface ControllerListener {
    }
}
