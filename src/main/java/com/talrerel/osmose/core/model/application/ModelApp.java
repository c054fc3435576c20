package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;

/**
 * What the model asks of the running application: its texts, text formats and price settings.
 */
public interface ModelApp {
    /** Returns the currency to display for the given catalog. */
    String correctedCurrency(Catalog catalog);

    /** Returns the coefficient applied to the prices of the given catalog. */
    BigDecimal correctedPriceCoefficient(Catalog catalog);

    /** Returns whether the prices of the given catalog are displayed. */
    boolean correctedPriceDisplay(Catalog catalog);

    /** Stores whether the prices of the given catalog are displayed. */
    void setPriceDisplay(Catalog catalog, boolean enabled);

    /** Returns how the ecotax is counted in prices. */
    EcotaxMode ecotaxMode();

    /** Returns the given text wrapped in the given format. */
    String formatText(FormatType formatType, String toFormat);

    /** Returns the sorting of the project lists. */
    ProjectSorting projectSorting();

    /** Returns how references are displayed. */
    ReferencesMode referencesMode();

    /** Returns the user-facing text for the given key. */
    String text(Strings stringType);
}
