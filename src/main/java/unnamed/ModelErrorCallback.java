package unnamed;

import com.talrerel.osmose.core.model.enums.application.Strings;

import java.util.List;

import app.catalog.categories.AppComponent;
import app.configurator.actions.ConfiguratorModel;
import app.configurator.state.ProjectState;
import app.command.MaterialUtils.ErrorListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes a model error on to ConfiguratorModel.onModelErrorIn3D with the captured component,
 * project state and item list.
 */
public final class ModelErrorCallback implements ErrorListener {
    public final int index;
    public final Object owner;
    public final Object model;
    public final Object filter;
    public final Object items;

    /**
     * The argument order is owner, model, filter, items; the fields are cast as ConfiguratorModel,
     * AppComponent, ProjectState and List, so swapping two arguments fails only when an error
     * occurs.
     */
    public ModelErrorCallback(int index, Object owner, Object model, Object filter, Object items) {
        this.index = index;
        this.owner = owner;
        this.model = model;
        this.filter = filter;
        this.items = items;
    }

    @Override
    public final void onError(Exception exc) {
        int i = this.index;
        // Indices 0 and 1 run identical code; any other index throws.
        if (i == 0) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.owner;
            AppComponent appComponent = (AppComponent) this.model;
            // A null exception fails here, before the handler runs.
            Intrinsics.checkExpressionValueIsNotNull(exc, "throwable");
            configuratorModel.onModelErrorIn3D(appComponent, exc, Strings.ERROR_ON_MODEL, (ProjectState) this.filter, (List) this.items);
        } else if (i == 1) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.owner;
            AppComponent appComponent = (AppComponent) this.model;
            Intrinsics.checkExpressionValueIsNotNull(exc, "throwable");
            configuratorModel.onModelErrorIn3D(appComponent, exc, Strings.ERROR_ON_MODEL, (ProjectState) this.filter, (List) this.items);
        } else {
            throw null;
        }
    }
}
