/*
 * Acts as a one-argument function that takes a Context and returns the Boolean stored under a
 * preference key built for one catalog. The catalog captured at construction picks the key, so an
 * instance keeps answering for the same catalog, and each call reads the value again from
 * AppPreferences.
 */
package unnamed;

import android.content.Context;

import app.preferences2.AppPreferences;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reads a per-catalog boolean preference. Mode 0 reads the default-currency key and mode 1 the
 * price-localization key. The catalog field must hold the Catalog.
 */
public final class CatalogContextFunction extends Lambda implements Function1 {
    public final int mode;
    public final Object catalog;

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        if (i == 0) {
            Context context = (Context) obj;
            if (context == null) {
                // A null context throws with the parameter name "context" before any preference is
                // read.
                Intrinsics.throwJavaNpe("context");
                throw null;
            }
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            // The key is derived from the catalog, so each catalog keeps its own flag; the result
            // goes back as the function's Object return value.
            return appPreferences.getBooleanAppParameter(context, appPreferences.keyForCatalogDefaultCurrency((Catalog) this.catalog));
        } else if (i == 1) {
            Context context = (Context) obj;
            if (context == null) {
                Intrinsics.throwJavaNpe("context");
                throw null;
            }
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            return appPreferences.getBooleanAppParameter(context, appPreferences.keyForCatalogPriceDisplay((Catalog) this.catalog));
        } else {
            // Other modes throw a NullPointerException when invoked.
            throw null;
        }
    }

    public CatalogContextFunction(int mode, Object catalog) {
        // super(1) declares the arity: one Context argument.
        super(1);
        this.mode = mode;
        this.catalog = catalog;
    }
}
