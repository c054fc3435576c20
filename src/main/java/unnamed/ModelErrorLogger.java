package unnamed;

import app.catalog.categories.AppComponent;
import app.configurator.actions.ConfiguratorModel;
import app.command.MaterialUtils.ErrorListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a model error to ConfiguratorModel.onFurnitureRemovingError; the owner must be a ConfiguratorModel and the
 * model an AppComponent.
 */
public final class ModelErrorLogger implements ErrorListener {
    public final int index;
    public final Object owner;
    public final Object model;

    public ModelErrorLogger(int index, Object owner, Object model) {
        this.index = index;
        this.owner = owner;
        this.model = model;
    }

    @Override
    public final void onError(Exception exc) {
        int i = this.index;
        // Indices 0 and 1 behave the same; any other index throws.
        if (i == 0) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.owner;
            AppComponent appComponent = (AppComponent) this.model;
            // A null exception fails here, before anything is logged.
            Intrinsics.checkExpressionValueIsNotNull(exc, "e");
            configuratorModel.onFurnitureRemovingError(appComponent, exc);
        } else if (i == 1) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.owner;
            AppComponent appComponent = (AppComponent) this.model;
            Intrinsics.checkExpressionValueIsNotNull(exc, "e");
            configuratorModel.onFurnitureRemovingError(appComponent, exc);
        } else {
            throw null;
        }
    }
}
