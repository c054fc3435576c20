/*
 * Builds the catalog's search form from the flags and labels in a CatalogSearchConfigurationTemp.
 * The constructor fills one mutable ProductSheetFieldTempData and passes it to ProductSheetField
 * for seven predefined fields in a fixed order: name, reference, collection, provider, then the X,
 * Y and Z dimensions. Before each field it changes the holder's search type, label, id, position
 * and predefined field. Caller-supplied generic fields are taken as they are. Whether any of these
 * fields is searchable decides the extra simple-search field and the isSearchEnabled flag.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CatalogSearchConfiguration implements Serializable {
    public final ProductSheetField nameItem;
    public final ProductSheetField referenceItem;
    public final ProductSheetField collectionItem;
    public final ProductSheetField providerItem;
    public final ProductSheetField xItem;
    public final ProductSheetField yItem;
    public final ProductSheetField zItem;
    /**
     * Same list object as the temp's genericItems, so later changes to that list show here.
     */
    public final List<ProductSheetField> genericItems;
    /**
     * Text field tagged SIMPLE_SEARCH, with CONTAINS when at least one other field, generic ones
     * included, is searchable, and DISABLED otherwise.
     */
    public final ProductSheetField simpleSearch;

    public final boolean isSearchEnabled;

    public CatalogSearchConfiguration(final CatalogSearchConfigurationTemp data) {
        // One holder is reused for every predefined field, so name, units and icon set here are
        // shared by all of them; type switches to NUMERIC for the dimensions and back to TEXT for
        // the simple search.
        ProductSheetField.ProductSheetFieldTempData tempData = new ProductSheetField.ProductSheetFieldTempData();
        tempData.type = FieldType.TEXT;
        tempData.name = "";
        tempData.units = tempData.icon = Optional.<String>absent();

        boolean hasActiveSearch = false;
        tempData.searchType = data.nameSearchEnabled ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        tempData.searchName = data.nameSearchName;
        // Ids and positions start at -7 and rise by one per field: name -7, reference -6,
        // collection -5, provider -4, X -3, Y -2, Z -1 and the simple search 0.
        tempData.id = tempData.position = -7L;
        tempData.predefinedSearchField = Optional.of(SearchField.NAME);
        // Accumulates with OR, so one enabled field is enough to turn the flag on.
        hasActiveSearch |= tempData.searchType.isEnabled();
        nameItem = new ProductSheetField(tempData);

        tempData.searchType = data.referenceSearchEnabled ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        tempData.searchName = data.referenceSearchName;
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.REFERENCE);
        hasActiveSearch |= tempData.searchType.isEnabled();
        referenceItem = new ProductSheetField(tempData);

        tempData.searchType = data.collectionSearchEnabled ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        tempData.searchName = data.collectionSearchName;
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.COLLECTION);
        hasActiveSearch |= tempData.searchType.isEnabled();
        collectionItem = new ProductSheetField(tempData);

        tempData.searchType = data.providerSearchEnabled ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        tempData.searchName = data.providerSearchName;
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.PROVIDER);
        hasActiveSearch |= tempData.searchType.isEnabled();
        providerItem = new ProductSheetField(tempData);

        // This increment belongs to the X field; because it sits before the type switch, the X
        // block below advances only position.
        tempData.id += 1;

        tempData.type = FieldType.NUMERIC;
        tempData.position++;
        // Dimension fields search on a range (MINMAX) rather than a substring.
        tempData.searchType = data.xSearchEnabled ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        tempData.searchName = data.xSearchName;
        tempData.predefinedSearchField = Optional.of(SearchField.DIMENSION_X);
        hasActiveSearch |= tempData.searchType.isEnabled();
        xItem = new ProductSheetField(tempData);

        tempData.searchType = data.ySearchEnabled ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        tempData.searchName = data.ySearchName;
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.DIMENSION_Y);
        hasActiveSearch |= tempData.searchType.isEnabled();
        yItem = new ProductSheetField(tempData);

        tempData.searchType = data.zSearchEnabled ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        tempData.searchName = data.zSearchName;
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.DIMENSION_Z);
        hasActiveSearch |= tempData.searchType.isEnabled();
        zItem = new ProductSheetField(tempData);

        genericItems = data.genericItems;
        // Generic fields only add their enabled state; an empty list adds nothing.
        for (ProductSheetField field : data.genericItems) {
            hasActiveSearch |= field.searchType().isEnabled();
        }

        // simple search is enabled if any other search is enabled
        tempData.type = FieldType.TEXT;
        tempData.searchType = hasActiveSearch ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        tempData.searchName = Optional.<String>absent();
        tempData.id += 1;
        tempData.position++;
        tempData.predefinedSearchField = Optional.of(SearchField.SIMPLE_SEARCH);
        simpleSearch = new ProductSheetField(tempData);

        // Always equal to whether simpleSearch was enabled.
        isSearchEnabled = hasActiveSearch;

    }

    public final boolean isSearchEnabled() {
        return isSearchEnabled;
    }

    /**
     * Mutable input for the constructor; each flag picks a field's search type and each Optional
     * becomes that field's search label.
     */
    public static final class CatalogSearchConfigurationTemp {
        public Optional<String> nameSearchName;
        public boolean nameSearchEnabled;
        public Optional<String> referenceSearchName;
        public boolean referenceSearchEnabled;
        public Optional<String> collectionSearchName;
        public boolean collectionSearchEnabled;
        public Optional<String> providerSearchName;
        public boolean providerSearchEnabled;
        public Optional<String> xSearchName;
        public boolean xSearchEnabled;
        public Optional<String> ySearchName;
        public boolean ySearchEnabled;
        public Optional<String> zSearchName;
        public boolean zSearchEnabled;
        public List<ProductSheetField> genericItems = new ArrayList<>();

        /**
         * Sets every label to absent; the flags keep Java's default of false and genericItems
         * starts empty, so such a temp yields a configuration with all searches disabled. Without
         * this call the labels are null.
         */
        public final void initAsEmpty() {
            Optional<String> n = Optional.<String>absent();
            nameSearchName = referenceSearchName = collectionSearchName = providerSearchName = xSearchName = ySearchName = zSearchName = n;

        }
    }
}
