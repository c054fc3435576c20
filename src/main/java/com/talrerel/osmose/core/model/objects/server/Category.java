/*
 * A category node of a catalog, filled field by field from CategoryTempData, with child categories
 * and photo attached after construction through addCategoryChildren and setPhoto. Equality and
 * hashing use only the id. Ordering first tells distinct ids apart, then ranks them through
 * ItemSorting using the catalog's category sorting order and, when there is a parent, the parent's
 * childrenSorting. The photo style combines the catalog-wide category style with this category's
 * own.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.CommonUtils;
import app.util.Pair2;
import app.util.PhotoStyle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Category implements Serializable, Comparable<Category>, PhotoableSingle, ItemSorting.Sortable {
    public static final long CATEGORY_ROOT_ID = -1L;
    public final long id;
    public final long parentId;
    public final String name;
    public final boolean hasFurnitures;
    public final boolean hasCaptures;
    public final boolean isMainCategory;
    public final Catalog catalog;
    public final Optional<Category> parent;
    public final long position;
    public final String shortName;
    public final String subtitle;

    public final PhotoStyle photoStyle;
    public final ParametricEntryPoint parametricEntryPoint;
    public final SortingOrder childrenSorting;
    public final Optional<String> url;
    /**
     * A HashSet keyed by Category.equals and hashCode, so adding a child whose id is already
     * present keeps one entry.
     */
    public final Set<Category> categoryChildren = new HashSet<>();
    public Optional<Photo> photo = Optional.<Photo>absent();
    /**
     * Filled lazily by sortingOrder from the catalog; stays null while the catalog gives no
     * category order.
     */
    public SortingOrder cachedSorting;

    public Category(final CategoryTempData data) {
        this.name = data.name;
        this.id = data.id;
        this.parentId = data.parentId;
        this.hasFurnitures = data.hasFurnitures;
        this.hasCaptures = data.hasCaptures;
        this.isMainCategory = data.isMainCategory;
        this.catalog = data.catalog;
        this.parent = data.parent;
        this.position = data.position;
        this.shortName = data.shortName;
        this.subtitle = data.subtitle;
        this.photoStyle = data.photoStyle;
        this.parametricEntryPoint = data.parametricEntryPoint;
        this.childrenSorting = data.childrenSorting;
        this.url = data.url;
    }

    public void addCategoryChildren(final Collection<Category> children) {
        categoryChildren.addAll(children);
    }

    public Catalog catalog() {
        return catalog;
    }

    /**
     * @return variable categoryChildren
     */
    public Set<Category> categoryChildren() {
        return categoryChildren;
    }

    public SortingOrder childrenSorting() {
        return childrenSorting;
    }

    /**
     * Requires the exact Category class, so a subclass instance never equals a Category; only ids
     * are compared, not names or parents.
     */
    @Override public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o.getClass() != Category.class) {
            return false;
        }
        Category otherCategory = (Category) o;
        return otherCategory.id() == id();
    }

    /**
     * Identifies this category as a file owner by the type key "category" and its id.
     */
    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("category", id());
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public long getPosition() {
        return position;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasCaptures() {
        return this.hasCaptures;
    }

    /**
     * True when the category holds furnitures, captures or both.
     */
    public boolean hasChildItems() {
        return this.hasFurnitures || this.hasCaptures;
    }

    public boolean hasFurnitures() {
        return this.hasFurnitures;
    }

    /**
     * url must be a non-null Optional, since it is dereferenced here.
     */
    public boolean hasUrl() {
        // The url must be present before it is passed to AppUtils.isNonBlankUrl.
        return url.isPresent() && AppUtils.isNonBlankUrl(url.get());
    }

    @Override public int hashCode() {
        // Built from the id only, matching equals.
        return CommonUtils.hashCombine(0, this.id);
    }

    public long id() {
        return this.id;
    }

    public boolean isMainCategory() {
        return isMainCategory;
    }

    public ParametricEntryPoint parametricEntryPoint() {
        return parametricEntryPoint;
    }

    public Optional<Category> parent() {
        return this.parent;
    }

    @Override public Optional<Photo> photo() {
        return this.photo;
    }

    public PhotoStyle photoStyle() {
        // Guava's Optional.of rejects null, so photoStyle must be set in the temp data or this
        // throws NullPointerException.
        return PhotoStyle.from(catalog.categoryPhotoStyle(), Optional.of(this.photoStyle));
    }

    @Override public void setPhoto(final Optional<Photo> p) {
        photo = p;
    }

    @Override public String sortingName() {
        return name;
    }

    @Override public long sortingPosition() {
        return this.position;
    }

    /**
     * Every category ties on price and family, so those sort criteria never separate two
     * categories.
     */
    @Override public BigDecimal sortingPrice() {
        return BigDecimal.ZERO;
    }

    @Override public String sortingFamily() {
        return "";
    }

    public Optional<String> url() {
        return url;
    }

    @Override public int compareTo(final Category category) {
        // first, compare by id
        int result = CommonUtils.compareNullSafe(id, category.id);
        // equal ids mean the same category
        if (result != 0) {
            // Because the id result is the fallback below, two categories with different ids never
            // compare as 0; for ids 5 and 9 under one parent that ItemSorting ranks equal, the
            // result is the id comparison, -1.
            int sortResult;
            // different categories are compared by parent first
            if (parent.isPresent()) {
                // When the parents differ, their order decides; compareOptionals also handles the
                // other category having no parent.
                sortResult = CommonUtils.compareOptionals(parent, category.parent);
                // If parents are the same, actually compare...
                if (sortResult == 0) {
                    sortResult = ItemSorting.compare(this, category, sortingOrder(), parent.get().childrenSorting());
                }
            }
            // ... else compare by ItemSorting
            else {
                // Uses this category's sorting order only, with no parent childrenSorting.
                sortResult = ItemSorting.compare(this, category, sortingOrder());
            }
            if (sortResult != 0) {
                return sortResult;
            }
        }
        return result;
    }

    /**
     * Re-reads the catalog on each call until it yields a non-null order, then returns the cached
     * value; NAME_ASC is used while none is set.
     */
    private SortingOrder sortingOrder() {
        if (this.cachedSorting == null) {
            this.cachedSorting = catalog.sorting().categories;
        }
        return this.cachedSorting != null ? this.cachedSorting : SortingOrder.NAME_ASC;
    }

    /**
     * Mutable holder copied field by field into the constructor; url and parent must be non-null
     * Optionals, since hasUrl and compareTo dereference them.
     */
    public static class CategoryTempData {
        public long id;
        public long parentId;
        public String name;
        public boolean hasFurnitures;
        public boolean hasCaptures;
        public boolean isMainCategory;
        public Catalog catalog;
        public Optional<Category> parent;
        public long position;
        public String shortName;
        public String subtitle;
        public PhotoStyle photoStyle;
        public ParametricEntryPoint parametricEntryPoint;
        public SortingOrder childrenSorting;
        public Optional<String> url;
    }


}
