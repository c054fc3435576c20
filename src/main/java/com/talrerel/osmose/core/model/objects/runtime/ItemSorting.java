/*
 * Holds one SortingOrder per kind of catalog item and offers static comparison of Sortable items
 * under a chosen order. An instance is copied field by field from a mutable ItemSortingTempData,
 * which initAsEmpty can fill with NAME_ASC. The project sorting is cached in a static field,
 * loaded lazily from Model and cleared by invalidateProjectSorting. Both compare overloads
 * delegate to compareInternal, where a non-DEFAULT default value overrides the project option.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/** Base entry point for item sorting. */
public final class ItemSorting implements Serializable {

    public final SortingOrder accessories;
    public final SortingOrder assemblyLocations;
    public final SortingOrder assemblyThemes;
    public final SortingOrder categories;
    public final SortingOrder dressingThemes;
    public final SortingOrder furnitures;
    public final SortingOrder furnitureVariants;
    public final SortingOrder serverCaptures;
    public final SortingOrder shades;
    public final SortingOrder shadeCategories;
    public final SortingOrder tags;
    public final SortingOrder zones;

    /**
     * A static cache shared by all callers, where null means not loaded yet.
     */
    public static ProjectSorting projectSorting;

    // region Events
    // =============================================================================================

    public ItemSorting(final ItemSorting.ItemSortingTempData data) {
        this.accessories = data.accessories;
        this.assemblyLocations = data.assemblyLocations;
        this.assemblyThemes = data.assemblyThemes;
        this.categories = data.categories;
        this.dressingThemes = data.dressingThemes;
        this.furnitures = data.furnitures;
        this.furnitureVariants = data.furnitureVariants;
        this.serverCaptures = data.serverCaptures;
        this.shades = data.shades;
        this.shadeCategories = data.shadeCategories;
        this.tags = data.tags;
        this.zones = data.zones;
    }

    // endregion
    // region Methods
    // =============================================================================================

    public static void invalidateProjectSorting() {
        ItemSorting.projectSorting = null;
    }

    /**
     * Loads from Model on the first call and after each invalidation. If Model returns null, every
     * call loads again.
     */
    public static ProjectSorting projectSorting() {
        if (ItemSorting.projectSorting == null) {
            ItemSorting.projectSorting = Model.instance().projectSorting();
        }
        return ItemSorting.projectSorting;
    }

    public static int compare(
        final Sortable lhs,
        final Sortable rhs,
        final SortingOrder projectOption
    ) {
        return ItemSorting.compareInternal(lhs, rhs, projectOption, Optional.absent());
    }

    public static int compare(
        final Sortable lhs,
        final Sortable rhs,
        final SortingOrder projectOption,
        final SortingOrder defaultValue
    ) {
        // A null default becomes absent through fromNullable, so it behaves like the
        // three-argument overload.
        return ItemSorting.compareInternal(lhs, rhs, projectOption, Optional.fromNullable(defaultValue));
    }

    public static int compareInternal(
        final Sortable lhs,
        final Sortable rhs,
        SortingOrder projectOption,
        final Optional<SortingOrder> defaultValue
    ) {
        // The default value wins unless it is DEFAULT. For example, projectOption NAME_ASC with
        // default PRICE_DSC sorts by PRICE_DSC, and with default DEFAULT it stays NAME_ASC.
        if (defaultValue.isPresent()) {
            if (!defaultValue.get().equals(SortingOrder.DEFAULT)) {
                projectOption = defaultValue.get();
            }
        }
        // DEFAULT has no case of its own, so if it reaches this switch as the project option it
        // hits the default branch and throws. A null option throws NullPointerException at the
        // switch.
        switch (projectOption) {
            case POSITION:
                return CommonUtils.compareNullSafe(lhs.sortingPosition(), rhs.sortingPosition());
            case NAME_ASC:
                return CommonUtils.compareStrings(lhs.sortingName(), rhs.sortingName());
            // Descending orders just swap the operands of the ascending comparison.
            case NAME_DSC:
                return CommonUtils.compareStrings(rhs.sortingName(), lhs.sortingName());
            case PRICE_ASC:
                return CommonUtils.compareNullSafe(lhs.sortingPrice(), rhs.sortingPrice());
            case PRICE_DSC:
                return CommonUtils.compareNullSafe(rhs.sortingPrice(), lhs.sortingPrice());
            // Sorts by family, and by name within the same family. FAMILY_DSC reverses both keys.
            case FAMILY_ASC:
                int compare1 = CommonUtils.compareStrings(lhs.sortingFamily(), rhs.sortingFamily());
                if (compare1 == 0) {
                    compare1 = CommonUtils.compareStrings(lhs.sortingName(), rhs.sortingName());
                }
                return compare1;
            case FAMILY_DSC:
                int compare2 = CommonUtils.compareStrings(rhs.sortingFamily(), lhs.sortingFamily());
                if (compare2 == 0) {
                    compare2 = CommonUtils.compareStrings(rhs.sortingName(), lhs.sortingName());
                }
                return compare2;
            default:
                throw new IllegalArgumentException("Unsupported sorting : " + projectOption);
        }
    }

    // endregion
    // region Inner types
    // =============================================================================================

    public interface Sortable {

        /**
         * Get the position.
         *
         * @return Value.
         */
        long sortingPosition();

        /**
         * Get the name.
         *
         * @return Value.
         */
        String sortingName();

        /**
         * Get the price.
         *
         * @return Value.
         */
        BigDecimal sortingPrice();

        /**
         * Get the family.
         *
         * @return Value.
         */
        String sortingFamily();
    }

    /**
     * A mutable holder for the constructor. Its fields stay null until set, and the constructor
     * copies them as they are.
     */
    public static final class ItemSortingTempData {

        public SortingOrder accessories;
        public SortingOrder assemblyLocations;
        public SortingOrder assemblyThemes;
        public SortingOrder categories;
        public SortingOrder dressingThemes;
        public SortingOrder furnitures;
        public SortingOrder furnitureVariants;
        public SortingOrder serverCaptures;
        public SortingOrder shades;
        public SortingOrder shadeCategories;
        public SortingOrder tags;
        public SortingOrder zones;

        /**
         * Sets every one of the twelve orders to NAME_ASC.
         */
        public final void initAsEmpty() {
            this.accessories = SortingOrder.NAME_ASC;
            this.assemblyLocations = SortingOrder.NAME_ASC;
            this.assemblyThemes = SortingOrder.NAME_ASC;
            this.categories = SortingOrder.NAME_ASC;
            this.dressingThemes = SortingOrder.NAME_ASC;
            this.furnitures = SortingOrder.NAME_ASC;
            this.furnitureVariants = SortingOrder.NAME_ASC;
            this.serverCaptures = SortingOrder.NAME_ASC;
            this.shades = SortingOrder.NAME_ASC;
            this.shadeCategories = SortingOrder.NAME_ASC;
            this.tags = SortingOrder.NAME_ASC;
            this.zones = SortingOrder.NAME_ASC;
        }
    }

    // endregion
}
