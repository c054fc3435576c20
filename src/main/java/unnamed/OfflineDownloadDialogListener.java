package unnamed;

import android.content.DialogInterface;

import app.analytics.ServiceLocator;
import app.catalog.categories.AppComponent;
import app.cart.configurator.ConfiguratorUi.Toolbox;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Dialog callback. Both modes behave the same: on the positive button, they close the
 * configurator's panes, point of information and toolboxes one step at a time, all the way back.
 */
public final class OfflineDownloadDialogListener extends Lambda implements Function2 {
    public static final OfflineDownloadDialogListener downloadCancelHandler;
    public static final OfflineDownloadDialogListener downloadConfirmHandler;
    public final int mode;

    public OfflineDownloadDialogListener(int mode) {
        super(2);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        if (i == 0) {
            DialogInterface dialogInterface = (DialogInterface) obj;
            int which = ((Number) obj2).intValue();
            // The dialog must be non-null, even though it is not used.
            if (dialogInterface == null) {
                Intrinsics.throwJavaNpe("<anonymous parameter 0>");
                throw null;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Keep stepping back until closeConfiguratorTopView() returns false.
                boolean steppedBack = true;
                // This loops until closeConfiguratorTopView() reports that no step was taken. If it never
                // returns false, the loop does not end.
                while (steppedBack) {
                    steppedBack = ServiceLocator.get(AppComponent.class).getUiPresenter().closeConfiguratorTopView(new Toolbox[0]);
                }
            }
            return Unit.INSTANCE;
        } else if (i == 1) {
            DialogInterface dialogInterface = (DialogInterface) obj;
            int which = ((Number) obj2).intValue();
            if (dialogInterface == null) {
                Intrinsics.throwJavaNpe("<anonymous parameter 0>");
                throw null;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Keep stepping back until closeConfiguratorTopView() returns false.
                boolean steppedBack = true;
                while (steppedBack) {
                    steppedBack = ServiceLocator.get(AppComponent.class).getUiPresenter().closeConfiguratorTopView(new Toolbox[0]);
                }
            }
            return Unit.INSTANCE;
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }

    static {
        downloadConfirmHandler = new OfflineDownloadDialogListener(0);
        downloadCancelHandler = new OfflineDownloadDialogListener(1);
    }
}
