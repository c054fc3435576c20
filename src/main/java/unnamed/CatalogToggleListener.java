/*
 * Handles a catalog switch toggle as a two-argument Kotlin function that receives the
 * CompoundButton and its new checked state. Index 0 stores the state under the catalog's
 * price-display key and then invalidates the model's price display. Index 1 stores it under the
 * catalog's default-currency key and makes no further call. Both branches require a non-null
 * button even though only the Boolean is stored, and both return Unit.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import app.catalog.controller.SettingsControllerImpl;
import app.preferences2.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CatalogToggleListener extends Lambda implements Function2 {
    public final int index;
    public final Object holder;
    public final Object catalog;

    public CatalogToggleListener(int index, Object holder, Object catalog) {
        // Arity 2 matches invoke(Object, Object).
        super(2);
        this.index = index;
        this.holder = holder;
        this.catalog = catalog;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.index;
        if (i == 0) {
            CompoundButton compoundButton = (CompoundButton) obj;
            // Unboxing throws NullPointerException on a null second argument, and this happens
            // before the button null check below.
            boolean checked = ((Boolean) obj2).booleanValue();
            if (compoundButton != null) {
                AppPreferences.INSTANCE.setBooleanAppParameter(((SettingsControllerImpl) this.holder).getContext(), AppPreferences.INSTANCE.keyForCatalogPriceDisplay((Catalog) this.catalog), checked);
                // Called only after the preference has been written.
                Model.invalidatePriceDisplay();
                return Unit.INSTANCE;
            }
            Intrinsics.throwJavaNpe("<anonymous parameter 0>");
            throw null;
        } else if (i == 1) {
            CompoundButton compoundButton = (CompoundButton) obj;
            boolean checked = ((Boolean) obj2).booleanValue();
            if (compoundButton != null) {
                AppPreferences.INSTANCE.setBooleanAppParameter(((SettingsControllerImpl) this.holder).getContext(), AppPreferences.INSTANCE.keyForCatalogDefaultCurrency((Catalog) this.catalog), checked);
                return Unit.INSTANCE;
            }
            Intrinsics.throwJavaNpe("<anonymous parameter 0>");
            throw null;
        } else {
            // Any index other than 0 or 1 throws NullPointerException.
            throw null;
        }
    }
}
