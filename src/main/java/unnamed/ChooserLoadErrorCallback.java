package unnamed;

import app.command.MaterialUtils.ErrorListener;
import app.catalog.categories.AppComponent;
import app.configurator.actions.ConfiguratorModel;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Error listener that forwards the failure, with the configuration instance id, parts and source
 * item captured at creation, to ConfiguratorModel.onPartLoadingErrorIn3D.
 */
public final class ChooserLoadErrorCallback implements ErrorListener {
    public final Object model;
    public final Object parts;
    public final int mode;
    public final Object appComponent;
    public final Object source;
    public final long configInstanceId;

    public ChooserLoadErrorCallback(int mode, long configInstanceId, Object model, Object appComponent, Object parts, Object source) {
        this.mode = mode;
        this.configInstanceId = configInstanceId;
        this.model = model;
        this.appComponent = appComponent;
        this.parts = parts;
        this.source = source;
    }

    @Override
    public final void onError(Exception exception) {
        switch (this.mode) {
            case 0:
                ConfiguratorModel model = (ConfiguratorModel) this.model;
                AppComponent appComponent = (AppComponent) this.appComponent;
                // The exception must be non-null.
                Intrinsics.checkNotNullParameter(exception, "throwable");
                // The captured configInstanceId is passed along, so the model can relate this error to
                // the configuration whose parts failed to load.
                model.onPartLoadingErrorIn3D(appComponent, exception, this.configInstanceId, (List) this.parts, (PartChooserItem) this.source);
                return;
            case 1:
                ConfiguratorModel model2 = (ConfiguratorModel) this.model;
                AppComponent appComponent2 = (AppComponent) this.appComponent;
                Intrinsics.checkNotNullParameter(exception, "throwable");
                model2.onPartLoadingErrorIn3D(appComponent2, exception, this.configInstanceId, (List) this.parts, (PartChooserItem) this.source);
                return;
            default:
                // Any mode other than 0 or 1 throws a NullPointerException.
                throw null;
        }
    }
}
