/*
 * Each error becomes a call to the configurator model's removing-error handler, together with the
 * captured component. Indexes 0 and 1 behave the same, and any other index throws
 * NullPointerException.
 */
package unnamed;

import app.catalog.categories.AppComponent;
import app.configurator.actions.ConfiguratorModel;
import app.command.MaterialUtils.ErrorListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a model error to ConfiguratorModel.onFurnitureRemovingError; the model must be a ConfiguratorModel and the
 * appComponent an AppComponent.
 */
public final class ModelErrorLogger implements ErrorListener {
    public final int index;
    public final Object model;
    public final Object appComponent;

    public ModelErrorLogger(int index, Object model, Object appComponent) {
        this.index = index;
        this.model = model;
        this.appComponent = appComponent;
    }

    @Override
    public final void onError(Exception exc) {
        int i = this.index;
        if (i == 0) {
            // Both casts run before the null check on the exception, so a wrongly typed model or
            // component fails with ClassCastException even when the exception is null.
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.model;
            AppComponent appComponent = (AppComponent) this.appComponent;
            // A null exception throws here, before the model is reached.
            Intrinsics.checkExpressionValueIsNotNull(exc, "e");
            configuratorModel.onFurnitureRemovingError(appComponent, exc);
        } else if (i == 1) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.model;
            AppComponent appComponent = (AppComponent) this.appComponent;
            Intrinsics.checkExpressionValueIsNotNull(exc, "e");
            configuratorModel.onFurnitureRemovingError(appComponent, exc);
        } else {
            throw null;
        }
    }
}
