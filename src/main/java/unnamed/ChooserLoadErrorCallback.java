package unnamed;

import app.command.MaterialUtils.ErrorListener;
import app.catalog.categories.AppComponent;
import app.configurator.actions.ConfiguratorModel;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Error listener that forwards the failure, with the request time, items and selected item
 * captured at creation, to ConfiguratorModel.onPartLoadingErrorIn3D.
 */
public final class ChooserLoadErrorCallback implements ErrorListener {
    public final Object callbackOwner;
    public final Object items;
    public final int mode;
    public final Object request;
    public final Object selectedItem;
    public final long requestTime;

    public ChooserLoadErrorCallback(int mode, long requestTime, Object callbackOwner, Object request, Object items, Object selectedItem) {
        this.mode = mode;
        this.requestTime = requestTime;
        this.callbackOwner = callbackOwner;
        this.request = request;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    @Override
    public final void onError(Exception exception) {
        switch (this.mode) {
            case 0:
                ConfiguratorModel callbackOwner = (ConfiguratorModel) this.callbackOwner;
                AppComponent appComponent = (AppComponent) this.request;
                // The exception must be non-null.
                Intrinsics.checkNotNullParameter((Object) exception, "throwable");
                // The captured requestTime is passed along, so the model can relate this error to
                // the request that caused it.
                callbackOwner.onPartLoadingErrorIn3D(appComponent, exception, this.requestTime, (List) this.items, (PartChooserItem) this.selectedItem);
                return;
            case 1:
                ConfiguratorModel callbackOwner2 = (ConfiguratorModel) this.callbackOwner;
                AppComponent appComponent2 = (AppComponent) this.request;
                Intrinsics.checkNotNullParameter((Object) exception, "throwable");
                callbackOwner2.onPartLoadingErrorIn3D(appComponent2, exception, this.requestTime, (List) this.items, (PartChooserItem) this.selectedItem);
                return;
            default:
                // Any mode other than 0 or 1 throws a NullPointerException.
                throw null;
        }
    }
}
