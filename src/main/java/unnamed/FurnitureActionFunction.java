/*
 * Runs one catalog action through the owner CatalogControllerImpl when given the clicked View.
 * Index 0 bookmarks a Furniture, 1 visualizes a Configuration, 2 adds a Furniture to the cart and
 * 3 opens a Furniture's web page. The furniture field holds a Furniture or a Configuration
 * depending on the index, and it is cast only inside the matching case. A null View throws a
 * NullPointerException naming it, and any other index also throws. Each completed case returns
 * Unit.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import app.catalog.controller.CatalogControllerImpl;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Furniture;

public final class FurnitureActionFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // Selects which catalog action runs.
    public final int index;
    public final Object owner;
    public final Object furniture;

    public FurnitureActionFunction(int index, Object owner, Object furniture) {
        super(1);
        this.index = index;
        this.owner = owner;
        this.furniture = furniture;
    }

    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        switch (this.index) {
            case 0:
                if (view != null) {
                    Furniture furniture = (Furniture) this.furniture;
                    // The item is checked after the View, so a null Furniture also throws before
                    // the controller is called.
                    Intrinsics.checkNotNullParameter(furniture, "furniture");
                    ((CatalogControllerImpl) this.owner).onFurnitureBookmarkClicked(furniture, 0);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            case 1:
                if (view != null) {
                    Configuration configuration = (Configuration) this.furniture;
                    ((CatalogControllerImpl) this.owner).onConfigurationVisualizeClicked(configuration, false);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            case 2:
                if (view != null) {
                    Furniture furniture2 = (Furniture) this.furniture;
                    Intrinsics.checkNotNullParameter(furniture2, "furniture");
                    ((CatalogControllerImpl) this.owner).onFurnitureAddToCartClicked(furniture2, false);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            case 3:
                if (view != null) {
                    Furniture furniture3 = (Furniture) this.furniture;
                    Intrinsics.checkNotNullParameter(furniture3, "furniture");
                    ((CatalogControllerImpl) this.owner).onFurnitureWebClicked(furniture3);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            default:
                throw null;
        }
    }
}
