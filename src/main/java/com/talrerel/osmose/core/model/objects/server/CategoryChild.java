/*
 * Abstract base for the children of a category, each tagged with a ChildType and built from a
 * CategoryChildTempData subclass. Subclasses supply the display name, main photo and which order
 * from the catalog's ItemSorting applies to them; compareTo caches that order on first use.
 * Equality needs the same runtime class, the same id and a true equalsInternal. Ordering runs
 * through id, type, the two children's sorting orders and the parent's childrenSorting.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.CommonUtils;

import java.io.Serializable;

public abstract class CategoryChild implements Serializable, Comparable<CategoryChild>, ItemSorting.Sortable {
    public final long id;
    public final String name;
    public final long position;
    public final Optional<Category> parent;
    public final ChildType type;
    public final Catalog catalog;
    /**
     * Set on the first comparison from sortingOrder(catalog.sorting()); stays null while the
     * subclass returns null.
     */
    public SortingOrder cachedSorting;
    /**
     * Set by disableParentSorting(); when true, compareTo ignores the parent's childrenSorting.
     */
    public boolean disableParentSorting;

    public CategoryChild(final ChildType type, final CategoryChildTempData data) {
        this.type = type;
        id = data.id;
        name = data.name;
        position = data.position;
        catalog = data.catalog;
        parent = data.parent;
    }

    /**
     * Returns NAME_ASC without caching when the subclass gives null, so the subclass is asked
     * again on the next call.
     */
    private SortingOrder sortingOrderInternal() {
        if (cachedSorting == null) {
            cachedSorting = sortingOrder(catalog.sorting());
        }
        return cachedSorting != null ? cachedSorting : SortingOrder.NAME_ASC;
    }

    public abstract Optional<String> mainPhoto();

    public abstract String name();

    public abstract SortingOrder sortingOrder(final ItemSorting sorting);

    public final Catalog catalog() {
        return catalog;
    }

    public final void disableParentSorting() {
        disableParentSorting = true;
    }

    /**
     * Extra equality check for subclasses, called once classes and ids match.
     */
    public boolean equalsInternal(final CategoryChild another) {
        return true;
    }

    /**
     * Final, so subclasses refine equality only through equalsInternal, which runs only after
     * runtime class and id match.
     */
    @Override final public boolean equals(final Object another) {
        if (another == null) {
            return false;
        }

        if (another.getClass() != this.getClass()) {
            return false;
        }

        CategoryChild anotherChild = (CategoryChild) another;

        if (!CommonUtils.equalsNullSafe(this.id, anotherChild.id)) {
            return false;
        }

        return equalsInternal(anotherChild);
    }

    @Override public final int hashCode() {
        // Combines type and then id.
        int result = CommonUtils.hashCombine(0, this.type);
        result = CommonUtils.hashCombine(result, this.id);
        return result;
    }

    public final long id() {
        return this.id;
    }

    public final Optional<Category> parent() {
        return this.parent;
    }

    /**
     * Writes the base fields into data so a copy can be built from it.
     */
    public void prepareForCopy(CategoryChildTempData data) {
        data.id = this.id;
        data.name = this.name;
        data.position = this.position;
        data.parent = parent();
        data.catalog = this.catalog;
    }

    public Optional<String> schematicPhoto() {
        return Optional.<String>absent();
    }

    /**
     * Uses the overridable name() rather than the name field, so a subclass can sort by a
     * different label than toString shows.
     */
    @Override final public String sortingName() {
        return this.name();
    }

    @Override public long sortingPosition() {
        return this.position;
    }

    @Override public String sortingFamily() {
        return "";
    }

    @Override public String toString() {
        return this.name;
    }

    public final ChildType type() {
        return this.type;
    }

    @Override public int compareTo(final CategoryChild other) {
        // compares by id
        int result = CommonUtils.compareNullSafe(this.id, other.id);
        // if ids are the same (and with != types), we compare ChildType enum
        if (result == 0) {
            result = CommonUtils.compareNullSafe(this.type, other.type);
        }
        if (result != 0) {
            SortingOrder order = null;
            // If sorting order are different, sort by ChildType enum
            if (!this.sortingOrderInternal().equals(other.sortingOrderInternal()) && !this.type.equals(other.type)) {
                result = CommonUtils.compareNullSafe(this.type, other.type);
            } else {
                // else sort by parent
                order = this.sortingOrderInternal();
            }
            if (order != null) {
                int compare;
                // Without a parent, or with parent sorting turned off, only this child's order is
                // used.
                if (disableParentSorting || !parent().isPresent()) {
                    compare = ItemSorting.compare(this, other, order);
                } else {
                    compare = ItemSorting.compare(this, other, order, parent().get().childrenSorting());
                }
                if (compare != 0) {
                    return compare;
                }
            }
        }
        // Falls back to the id or type comparison, so children that differ in id or type never
        // compare as 0.
        return result;
    }

    public static abstract class CategoryChildTempData {
        public long id;
        public String name;
        public long position;
        public Optional<Category> parent;
        public Catalog catalog;

        /**
         * Placeholder values: id -1, empty name, position 0, no parent, and a catalog built from
         * an empty CatalogTempData.
         */
        public void initAsEmpty() {
            id = -1;
            name = "";
            position = 0;
            parent = Optional.<Category>absent();

            Catalog.CatalogTempData catalogData = new Catalog.CatalogTempData();
            catalogData.initAsEmpty();
            catalog = new Catalog(catalogData);
        }
    }

}
