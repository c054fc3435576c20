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
    public final Object model;
    public final Object appComponent;
    public final Object pendingState;
    public final Object replacements;

    /**
     * The argument order is model, appComponent, pendingState, replacements; the fields are cast as ConfiguratorModel,
     * AppComponent, ProjectState and List, so swapping two arguments fails only when an error
     * occurs.
     */
    public ModelErrorCallback(int index, Object model, Object appComponent, Object pendingState, Object replacements) {
        this.index = index;
        this.model = model;
        this.appComponent = appComponent;
        this.pendingState = pendingState;
        this.replacements = replacements;
    }

    @Override
    public final void onError(Exception exc) {
        int i = this.index;
        // Indices 0 and 1 run identical code; any other index throws.
        if (i == 0) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.model;
            AppComponent appComponent = (AppComponent) this.appComponent;
            // A null exception fails here, before the handler runs.
            Intrinsics.checkExpressionValueIsNotNull(exc, "throwable");
            configuratorModel.onModelErrorIn3D(appComponent, exc, Strings.ERROR_ON_MODEL, (ProjectState) this.pendingState, (List) this.replacements);
        } else if (i == 1) {
            ConfiguratorModel configuratorModel = (ConfiguratorModel) this.model;
            AppComponent appComponent = (AppComponent) this.appComponent;
            Intrinsics.checkExpressionValueIsNotNull(exc, "throwable");
            configuratorModel.onModelErrorIn3D(appComponent, exc, Strings.ERROR_ON_MODEL, (ProjectState) this.pendingState, (List) this.replacements);
        } else {
            throw null;
        }
    }
}
