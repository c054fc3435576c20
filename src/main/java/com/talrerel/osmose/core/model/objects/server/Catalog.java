/*
 * Builds an immutable catalog description from a mutable CatalogTempData holder. The constructor
 * copies the holder's fields, puts localized default text in place of blank dimension names and
 * currency, and switches AR to VIEWER when AR is unavailable. It also parses ten option strings
 * into an OptionConfiguration. OptionConfiguration splits each "operator;content[;extraAction]"
 * value and resolves the parts through the nested enums' case-insensitive fromValue lookups, keyed
 * by option slot 1 to 5. Catalogs compare, hash and test equality by id alone, and only the photo
 * and symbols font can change after construction.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;

import app.util.Pair2;
import app.util.PhotoStyle;
import common.text.build.concat.Strings2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Identity rests only on id: equals, hashCode and compareTo all read getId(), so two instances
 * with the same id but different names or settings are equal and sort together.
 */
public class Catalog implements Serializable, Comparable<Catalog>, PhotoableSingle {

    public final CatalogSearchConfiguration searchConfiguration;
    public final ParametricConfiguration parametricConfiguration;
    public final PhotoStyle catalogThumbnailPhotoStyle;
    public final PhotoStyle categoryPhotoStyle;
    public final PhotoStyle accessoriesPhotoStyle;
    public final PhotoStyle shadesPhotoStyle;
    public final PhotoStyle shadeCategoriesPhotoStyle;
    public final String description;
    public final String xDimensionName;
    public final String yDimensionName;
    public final String zDimensionName;
    public final boolean displayDatasheet;
    public final boolean displayExtendedCells;
    public final List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
    public final OptionConfiguration optionConfiguration;
    public final int companyId;
    public final ItemSorting itemSorting;
    public final long id;
    public final TranslationChoice translationChoice;
    public final String name;
    public final String shortName;
    public final Mode3d visualizationMode;
    public final String currency;
    public final MeasurementSystem measurementSystem;
    /**
     * May be null when the holder left it unset; priceCoefficient() replaces null with one, so
     * read it through that method.
     */
    public final BigDecimal defaultPriceCoefficient;
    /**
     * A value above zero means the catalog is bound to that category; the sentinel -1 from
     * initAsEmpty and the value 0 both mean no binding.
     */
    public final long primaryCategoryId;
    public final long secondaryCategoryId;
    /**
     * Starts absent and is replaced only through setPhoto, the PhotoableSingle hook.
     */
    public Optional<Photo> photo = Optional.<Photo>absent();
    /**
     * Has no initial value and is assigned only by setSymbolsFont.
     */
    public Optional<Document> symbolsFont;


    /**
     * The holder must be fully populated before this call, because every value is read once here
     * and the final fields cannot change afterwards. Example: xDimensionName "" or null becomes
     * the localized CATALOG_DEFAULT_DIMENSION_X text, while "Width" is kept as is.
     */
    public Catalog(final CatalogTempData data) {
        // Must be assigned before the addStringConfiguration and addNumberConfiguration calls
        // below, which write into its maps.
        this.optionConfiguration = new OptionConfiguration();
        this.id = data.id;
        this.translationChoice = data.translationChoice;
        this.name = data.name;
        this.shortName = data.shortName;
        this.description = data.description;
        this.furnitureDescriptionTabs = data.furnitureDescriptionTabs;
        // This writes the downgrade back into the caller's holder as well, so a holder reused for
        // another Catalog already carries VIEWER.
        if (data.visualizationMode == Mode3d.AR && !ModelConfiguration.isARAvailable) {
            data.visualizationMode = Mode3d.VIEWER;
        }
        this.visualizationMode = data.visualizationMode;
        this.companyId = data.companyId;
        this.catalogThumbnailPhotoStyle = data.catalogThumbnailPhotoStyle;
        this.categoryPhotoStyle = data.categoryPhotoStyle;
        this.accessoriesPhotoStyle = data.accessoriesPhotoStyle;
        this.shadesPhotoStyle = data.shadesPhotoStyle;
        this.shadeCategoriesPhotoStyle = data.shadeCategoriesPhotoStyle;
        this.xDimensionName =
            data.xDimensionName == null || data.xDimensionName.isEmpty()
                ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_X)
                : data.xDimensionName;
        this.yDimensionName =
            data.yDimensionName == null || data.yDimensionName.isEmpty()
                ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_Y)
                : data.yDimensionName;
        this.zDimensionName =
            data.zDimensionName == null || data.zDimensionName.isEmpty()
                ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_Z)
                : data.zDimensionName;
        // The default currency text is stored when the server sent none, so safeCurrency() never
        // returns an empty value unless the default text itself is empty.
        this.currency =
            data.currency == null || data.currency.isEmpty() ? Model.instance().text(Strings.CURRENCY_DEFAULT) : data.currency;
        this.primaryCategoryId = data.primaryCategoryId;
        this.secondaryCategoryId = data.secondaryCategoryId;
        this.displayDatasheet = data.displayDatasheet;
        this.displayExtendedCells = data.displayExtendedCells;
        this.defaultPriceCoefficient = data.defaultPriceCoefficient;
        // Each slot number is a map key. String and number options live in separate maps, so slot
        // 1 can hold one entry of each kind. A null, malformed or unrecognized value leaves its
        // slot empty instead of failing construction.
        this.optionConfiguration.addStringConfiguration(data.optionString1, 1);
        this.optionConfiguration.addStringConfiguration(data.optionString2, 2);
        this.optionConfiguration.addStringConfiguration(data.optionString3, 3);
        this.optionConfiguration.addStringConfiguration(data.optionString4, 4);
        this.optionConfiguration.addStringConfiguration(data.optionString5, 5);
        this.optionConfiguration.addNumberConfiguration(data.optionNumber1, 1);
        this.optionConfiguration.addNumberConfiguration(data.optionNumber2, 2);
        this.optionConfiguration.addNumberConfiguration(data.optionNumber3, 3);
        this.optionConfiguration.addNumberConfiguration(data.optionNumber4, 4);
        this.optionConfiguration.addNumberConfiguration(data.optionNumber5, 5);
        this.measurementSystem = data.measurementSystem;
        // The three temp holders are created in CatalogTempData's constructor and are final, so
        // these sub-configurations always get a non-null source.
        this.searchConfiguration = new CatalogSearchConfiguration(data.searchTempData);
        this.parametricConfiguration = new ParametricConfiguration(data.parametricTempData);
        this.itemSorting = new ItemSorting(data.sortingTempData);
    }

    public PhotoStyle accessoriesPhotoStyle() {
        return accessoriesPhotoStyle;
    }

    public PhotoStyle catalogThumbnailPhotoStyle() {
        return catalogThumbnailPhotoStyle;
    }

    public PhotoStyle categoryPhotoStyle() {
        return categoryPhotoStyle;
    }

    /**
     * Unlike safeCurrency(), this asks the Model singleton for a corrected value based on the
     * whole catalog, so the result can differ from the stored currency field.
     */
    public String currency() {
        return Model.instance().correctedCurrency(this);
    }

    public final boolean datasheet() {
        return displayDatasheet;
    }

    @Override
    public boolean equals(final Object o) {
        // The exact class check makes a subclass instance never equal to a Catalog, even with the
        // same id.
        return (o != null) && (o.getClass() == Catalog.class) && (((Catalog) o).getId() == getId());
    }

    public final boolean extendedCells() {
        return displayExtendedCells;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // The pair of the literal "catalog" and the id acts as the key that PhotoableSingle uses
        // for this catalog's files.
        return new Pair2<>("catalog", getId());
    }

    public List<FurnitureDescTabs.ServerTabs> getFurnitureDescriptionTabs() {
        return furnitureDescriptionTabs;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public Mode3d getVisualizationMode() {
        return visualizationMode;
    }

    public final boolean hasPrimaryBinding() {
        return primaryCategoryId > 0;
    }

    public final boolean hasSecondaryBinding() {
        return secondaryCategoryId > 0;
    }

    @Override
    public int hashCode() {
        // Casting keeps only the low 32 bits of the id. Equal ids always hash equally, but ids 1
        // and 4294967297 both hash to 1.
        return (int) getId();
    }

    public final MeasurementSystem measurementSystem() {
        return this.measurementSystem;
    }

    public OptionConfiguration optionConfiguration() {
        return this.optionConfiguration;
    }

    public ParametricConfiguration parametricConfiguration() {
        return this.parametricConfiguration;
    }

    @Override
    public Optional<Photo> photo() {
        return this.photo;
    }

    public BigDecimal priceCoefficient() {
        // A null coefficient yields BigDecimal.ONE, so multiplying a price by the result leaves it
        // unchanged.
        return this.defaultPriceCoefficient == null ? BigDecimal.ONE : this.defaultPriceCoefficient;
    }

    public final long primaryBinding() {
        return primaryCategoryId;
    }

    public String safeCurrency() {
        return currency;
    }

    public CatalogSearchConfiguration searchConfiguration() {
        return searchConfiguration;
    }

    public final long secondaryBinding() {
        return secondaryCategoryId;
    }

    @Override
    public void setPhoto(final Optional<Photo> newVal) {
        this.photo = newVal;
    }

    public void setSymbolsFont(final Optional<Document> newVal) {
        symbolsFont = newVal;
    }

    public PhotoStyle shadeCategoriesPhotoStyle() {
        return shadeCategoriesPhotoStyle;
    }

    public PhotoStyle shadesPhotoStyle() {
        return shadesPhotoStyle;
    }

    public ItemSorting sorting() {
        return itemSorting;
    }

    public Optional<Document> symbolsFont() {
        // Returns the stored Optional when it holds a font and otherwise a fresh absent value.
        return symbolsFont.isPresent() ? symbolsFont : Optional.<Document>absent();
    }

    public String xDimensionName() {
        return xDimensionName;
    }

    public String yDimensionName() {
        return yDimensionName;
    }

    public String zDimensionName() {
        return zDimensionName;
    }

    @Override
    public int compareTo(final Catalog another) {
        // Long.compare orders ids ascending without the overflow that subtracting two longs could
        // cause, and it agrees with equals because both use only the id.
        return Long.compare(getId(), another.getId());
    }

    /**
     * A mutable staging object: callers set its public fields, or call initAsEmpty for defaults,
     * before passing it to the Catalog constructor.
     */
    public static final class CatalogTempData {

        public final CatalogSearchConfiguration.CatalogSearchConfigurationTemp searchTempData;

        public final ParametricConfiguration.ParametricTempData parametricTempData;

        public final ItemSorting.ItemSortingTempData sortingTempData;
        public PhotoStyle catalogThumbnailPhotoStyle;

        public PhotoStyle categoryPhotoStyle;
        public PhotoStyle accessoriesPhotoStyle;
        public PhotoStyle shadesPhotoStyle;
        public PhotoStyle shadeCategoriesPhotoStyle;
        public String yDimensionName;
        public String zDimensionName;
        public String currency;
        public long id;
        public TranslationChoice translationChoice;
        public String name;
        public String shortName;
        public String description;
        public List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
        public Mode3d visualizationMode;

        public int companyId;

        public String xDimensionName;
        public long primaryCategoryId;
        public long secondaryCategoryId;
        public boolean displayDatasheet;
        public boolean displayExtendedCells;
        public String optionString1;
        public String optionString2;
        public String optionString3;
        public String optionString4;
        public String optionString5;
        public String optionNumber1;
        public String optionNumber2;
        public String optionNumber3;
        public String optionNumber4;
        public String optionNumber5;
        public MeasurementSystem measurementSystem;
        public BigDecimal defaultPriceCoefficient;

        /**
         * The three nested temp holders are created eagerly so callers can fill them in place
         * without null checks.
         */
        public CatalogTempData() {
            this.searchTempData = new CatalogSearchConfiguration.CatalogSearchConfigurationTemp();
            this.parametricTempData = new ParametricConfiguration.ParametricTempData();
            this.sortingTempData = new ItemSorting.ItemSortingTempData();
        }

        /**
         * Resets every plain field to a neutral value. The -1 sentinels make hasPrimaryBinding and
         * hasSecondaryBinding false, and the empty dimension and currency strings make the Catalog
         * constructor fall back to localized defaults. Each empty option string splits into a
         * single element and is skipped. The search and sorting holders are reset, and
         * parametricTempData is left as it is.
         */
        public final void initAsEmpty() {
            this.id = -1;
            this.translationChoice = new TranslationChoice(null, null);
            this.name = "";
            this.shortName = "";
            this.description = "";
            this.furnitureDescriptionTabs = new ArrayList<>();
            this.visualizationMode = Mode3d.VIEWER;
            // One FIT_CENTER style is shared by all five photo style fields.
            final PhotoStyle style = PhotoStyle.FIT_CENTER;
            this.accessoriesPhotoStyle = style;
            this.shadesPhotoStyle = style;
            this.shadeCategoriesPhotoStyle = style;
            this.categoryPhotoStyle = style;
            this.catalogThumbnailPhotoStyle = style;
            this.companyId = -1;
            this.xDimensionName = "";
            this.yDimensionName = "";
            this.zDimensionName = "";
            this.currency = "";
            this.primaryCategoryId = -1;
            this.secondaryCategoryId = -1;
            // An empty catalog shows the datasheet but not the extended cells.
            this.displayDatasheet = true;
            this.displayExtendedCells = false;
            this.defaultPriceCoefficient = BigDecimal.ONE;
            this.optionString1 = "";
            this.optionString2 = "";
            this.optionString3 = "";
            this.optionString4 = "";
            this.optionString5 = "";
            this.optionNumber1 = "";
            this.optionNumber2 = "";
            this.optionNumber3 = "";
            this.optionNumber4 = "";
            this.optionNumber5 = "";
            this.measurementSystem = MeasurementSystem.METRIC;
            this.searchTempData.initAsEmpty();
            this.sortingTempData.initAsEmpty();
        }
    }

    /**
     * Holds parsed option rules in two maps keyed by slot number, plus a flat list of every extra
     * action seen across all slots. The add methods are private, so only the enclosing Catalog
     * constructor fills it.
     */
    public static final class OptionConfiguration implements Serializable {

        public final Map<Integer, StringFieldConfiguration> stringConfigurations;
        public final Map<Integer, NumberFieldConfiguration> numberConfigurations;
        public final List<ExtraAction> extraActions;

        public OptionConfiguration() {
            this.stringConfigurations = new HashMap<>();
            this.numberConfigurations = new HashMap<>();
            extraActions = new ArrayList<>();
        }

        // Server value format: "operator;content" with an optional ";extraAction"
        private void addNumberConfiguration(final String serverValue, final int optionNumber) {
            // A null value returns early and leaves the slot without an entry, so
            // numberConfiguration(slot) later returns null.
            if (serverValue == null) {
                return;
            }
            // split drops trailing empty strings, so ">=;door_width;" gives two elements and
            // counts as having no extra action. Example: ">=;door_width" gives MORE_OR_EQUALS and
            // DOOR_WIDTH with an absent extra action.
            final String[] elements = serverValue.split(";");
            // One element, such as "" or "=", is not a usable rule and is skipped without logging.
            if (elements.length < 2) {
                return;
            }
            // All three lookups run before anything is stored, so an unrecognized part leaves both
            // the map and the extra-action list untouched for this slot.
            try {
                final Operator operator = Operator.fromValue(elements[0]);
                final NumberFieldContent numberContent = NumberFieldContent.fromValue(elements[1]);
                com.google.common.base.Optional<ExtraAction> extraAction = Optional.<ExtraAction>absent();
                // Only exactly three elements read an extra action. With four or more elements the
                // extra action is ignored and the first two parts are still used.
                if (elements.length == 3) {
                    extraAction = Optional.of(ExtraAction.fromValue(elements[2]));
                    // The list is not deduplicated, so the same action configured in two slots
                    // appears twice.
                    extraActions.add(extraAction.get());
                }
                numberConfigurations.put(optionNumber, new NumberFieldConfiguration(operator, numberContent, extraAction));
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        private void addStringConfiguration(final String serverValue,
                                            final int optionNumber) {
            // Mirrors addNumberConfiguration, but resolves the second part through
            // StringFieldContent and stores the result in stringConfigurations.
            if (serverValue == null) {
                return;
            }
            // Example: "contains;zone_inclusion" becomes CONTAINS with ZONE_INCLUSION. Surrounding
            // spaces are not trimmed, so " contains" fails the lookup and the slot is skipped.
            final String[] elements = serverValue.split(";");
            if (elements.length < 2) {
                return;
            }
            try {
                final Operator operator = Operator.fromValue(elements[0]);
                final StringFieldContent stringContent = StringFieldContent.fromValue(elements[1]);
                com.google.common.base.Optional<ExtraAction> extraAction = Optional.<ExtraAction>absent();
                if (elements.length == 3) {
                    extraAction = Optional.of(ExtraAction.fromValue(elements[2]));
                    extraActions.add(extraAction.get());
                }
                stringConfigurations.put(optionNumber, new StringFieldConfiguration(operator, stringContent, extraAction));
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the backing list itself, in parse order with string slots before number slots
         * because of the constructor's call order.
         */
        public final List<ExtraAction> allExtraActions() {
            return extraActions;
        }

        /**
         * Returns null for a slot that was never set or whose value failed to parse.
         */
        public NumberFieldConfiguration numberConfiguration(final int fieldNumber) {
            return numberConfigurations.get(fieldNumber);
        }

        /**
         * A live view of the map values. HashMap makes no ordering guarantee, so callers needing
         * slot order should use numberConfiguration(n).
         */
        public Collection<NumberFieldConfiguration> numberConfigurations() {
            return numberConfigurations.values();
        }

        public StringFieldConfiguration stringConfiguration(final int fieldNumber) {
            return stringConfigurations.get(fieldNumber);
        }

        public Collection<StringFieldConfiguration> stringConfigurations() {
            return stringConfigurations.values();
        }

        /**
         * Extra actions that may follow the operator and content in an option value.
         */
        public enum ExtraAction {
            CHATEAUDAX_PRICE_MODIFIER("chateaudax_price_modifier");
            public final String serverValue;

            ExtraAction(final String serverValue) {
                this.serverValue = serverValue;
            }

            /**
             * Matching is case-insensitive because the input is lowercased with Locale.ENGLISH,
             * which avoids locale-specific casing rules. Any other text throws
             * IllegalArgumentException.
             */
            public static ExtraAction fromValue(final String serverValue) {
                final String cleanedServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (final ExtraAction value : values()) {
                    if (value.serverValue.equals(cleanedServerValue)) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized extra action : ", cleanedServerValue));
            }
        }

        /**
         * An immutable triple of operator, content and optional extra action. Its private
         * constructor means only OptionConfiguration creates instances.
         */
        public static final class NumberFieldConfiguration implements Serializable {
            public final Operator operator;
            public final NumberFieldContent numberContent;
            public final com.google.common.base.Optional<ExtraAction> extraAction;

            private NumberFieldConfiguration(final Operator operator, final NumberFieldContent numberContent,
                                             final com.google.common.base.Optional<ExtraAction> extraAction) {
                this.operator = operator;
                this.numberContent = numberContent;
                this.extraAction = extraAction;
            }
        }

        /**
         * The quantities a number option can refer to, matched against the server's lowercase
         * keys.
         */
        public enum NumberFieldContent {
            DOOR_HEIGHT("door_height"), DOOR_WIDTH("door_width");
            public final String serverValue;

            NumberFieldContent(final String serverValue) {
                this.serverValue = serverValue;
            }

            /**
             * Works like ExtraAction.fromValue: "DOOR_HEIGHT" lowercases to "door_height" and
             * matches, and an unknown key throws IllegalArgumentException.
             */
            public static NumberFieldContent fromValue(final String serverValue) {
                final String cleanedServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (final NumberFieldContent value : values()) {
                    if (value.serverValue.equals(cleanedServerValue)) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized number field content : ", cleanedServerValue));
            }
        }

        /**
         * The string-option counterpart of NumberFieldConfiguration, built only by
         * addStringConfiguration.
         */
        public static final class StringFieldConfiguration implements Serializable {
            public final Operator operator;
            public final StringFieldContent stringContent;
            public final com.google.common.base.Optional<ExtraAction> extraAction;

            private StringFieldConfiguration(final Operator operator,
                                             final StringFieldContent stringContent,
                                             final com.google.common.base.Optional<ExtraAction> extraAction) {
                this.operator = operator;
                this.stringContent = stringContent;
                this.extraAction = extraAction;
            }
        }

        /**
         * Server keys do not always follow the constant names; ALL_SHADES_FAMILIES, for example,
         * is "all_shade_family". Lookups must therefore use serverValue and not name().
         * impactedByShades is false only for the accessories, furniture, target and zone entries.
         */
        public enum StringFieldContent {
            ALL_ACCESSORIES_REFERENCES("all_accessories_references", false),
            ALL_SHADES_CATEGORIES("all_shade_categories", true),
            ALL_SHADES_FAMILIES("all_shade_family", true),
            ALL_SHADES_FAMILIES_WITH_EXCLUSION("all_shade_families_with_exclusion", true), ALL_SHADES_FAMILIES_WITH_INCLUSION(
            "all_shade_families_with_inclusion", true), ALL_SHADES_REFERENCES("all_shades_references", true),
            EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES(
                "everything_without_candidates_shade_categories",
                true
            ), FURNITURE_REFERENCE("furniture_reference", false), PARENT_SHADES_CATEGORIES("parent_shade_categories",
                                                                                           true
            ), PARENT_SHADES_FAMILIES("parent_shade_families", true),
            PARENT_SHADES_REFERENCES("parent_shade_references", true),
            STRUCTURE_SHADE_CATEGORIES("structure_shade_categories", true),
            STRUCTURE_SHADE_FAMILIES("structure_shade_families", true),
            STRUCTURE_SHADE_REFERENCES("structure_shade_references", true),
            SHADE_CATEGORIES("shade_categories", true), SHADE_CATEGORIES_WITH_EXCLUSION("shade_categories_with_exclusion",
                                                                                        true
            ), SHADE_CATEGORIES_WITH_INCLUSION("shade_categories_with_inclusion", true),
            TARGET_REFERENCE("target_reference", false), ZONE_EXCLUSION("zone_exclusion", false),
            ZONE_INCLUSION("zone_inclusion", false);
            public final String serverValue;
            public final boolean impactedByShades;

            StringFieldContent(final String serverValue, final boolean impactedByShades) {
                this.serverValue = serverValue;
                this.impactedByShades = impactedByShades;
            }

            /**
             * Linear scan over all constants. The first constant whose key equals the lowercased
             * input wins, and no match throws IllegalArgumentException.
             */
            public static StringFieldContent fromValue(final String serverValue) {
                final String cleanedServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (final StringFieldContent value : values()) {
                    if (value.serverValue.equals(cleanedServerValue)) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(
                    Strings2.concat("Unrecognized string content : ", cleanedServerValue));
            }
        }

        /**
         * Server operators mix symbols and words. isClassic is true only for the three comparison
         * symbols, and chooseHighestPrice is true only for CONTAINS_WITH_HIGHEST_PRICE.
         */
        public enum Operator {
            CONTAINS("contains", false, false),
            CONTAINS_WITH_HIGHEST_PRICE("contains_withhighestprice", false, true),
            EQUALS("=", true, false),
            LESS_OR_EQUALS("<=", true, false),
            MORE_OR_EQUALS(">=", true, false),
            STARTS_WITH("startswith", false, false);
            public final boolean isClassic;
            public final String serverValue;
            public final boolean chooseHighestPrice;

            Operator(final String serverValue, final boolean isClassic, final boolean chooseHighestPrice) {
                this.serverValue = serverValue;
                this.isClassic = isClassic;
                this.chooseHighestPrice = chooseHighestPrice;
            }

            /**
             * Example: "StartsWith" lowercases to "startswith" and returns STARTS_WITH. "!="
             * matches nothing and throws, which the add methods catch and skip.
             */
            public static Operator fromValue(final String serverValue) {
                final String cleanedServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (final Operator value : values()) {
                    if (value.serverValue.equals(cleanedServerValue)) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(Strings2.concat("Unrecognized operator : ", cleanedServerValue));
            }

            public boolean chooseHighestPrice() {
                return chooseHighestPrice;
            }

            public boolean isClassic() {
                return isClassic;
            }
        }
    }
}
