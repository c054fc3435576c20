/*
 * Represents a node in a tree of shade categories tied to a catalog, with an optional parent link
 * upward and a mutable set of children downward. Equality and hashing rest on the id alone, while
 * ordering uses the catalog's shade category sorting once ids differ. Names can be joined along
 * the parent chain, and a whole subtree can be collected recursively through the children sets.
 * Photo and shade count are mutable extras that copy carries over.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.CommonUtils;
import app.util.Pair2;
import app.util.PhotoStyle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Category of shades. Shade category can have a Catalogue or a shade category parent. */
public class ShadeCategory implements Serializable, Comparable<ShadeCategory>, PhotoableSingle,
    ItemSorting.Sortable {

  public static final long CATEGORY_ROOT_ID = -1L;

  public final long id;
  public final String name;
  public final String reference;
  public final Catalog catalog;
  public final Optional<ShadeCategory> parent;
  public final long position;
  public Optional<Photo> photo = Optional.<Photo>absent();
  public final PhotoStyle photoStyle;
  /**
   * Filled through setChildren, which only adds; nothing here removes children.
   */
  public final Set<ShadeCategory> categoryChildren = new HashSet<>();
  /**
   * Absent until setShadeCount is called; copy keeps it absent when the source has none.
   */
  public Optional<Integer> shadeCount = Optional.<Integer>absent();
  /**
   * Lazy cache of the catalog sorting, read by sortingOrder.
   */
  public SortingOrder cachedSorting;

  // region Default

  public ShadeCategory(final ShadeCategoryTempData temp) {
    super();
    this.id = temp.id;
    this.name = temp.name;
    this.reference = temp.reference;
    this.catalog = temp.catalog;
    this.parent = temp.parent;
    this.position = temp.position;
    this.photoStyle = temp.photoStyle;
  }

  public static class ShadeCategoryTempData {
    public long id;
    public Catalog catalog;
    public Optional<ShadeCategory> parent;
    public String name;
    public String reference;
    public long position;
    public PhotoStyle photoStyle;

    /**
     * Resets to an id-0 category with empty name and reference, FIT_CENTER style, no parent and a
     * catalog built from empty catalog data.
     */
    public final void initAsEmpty() {
      id = 0L;
      name = "";
      reference = "";
      photoStyle = PhotoStyle.FIT_CENTER;

      final Catalog.CatalogTempData catalogTempData = new Catalog.CatalogTempData();
      catalogTempData.initAsEmpty();
      catalog = new Catalog(catalogTempData);

      parent = Optional.<ShadeCategory>absent();
      position = 0L;
    }
  }

  // endregion

  // region Functions

  public static void addShadeCategoryChildren(
      final Set<ShadeCategory> all, final ShadeCategory toAdd
  ) {
    // Adds the category, then recurses into every child, so the set ends up holding the whole
    // subtree including toAdd.
    all.add(toAdd);
    for (final ShadeCategory c : toAdd.children()) {
      addShadeCategoryChildren(all, c);
    }
  }

  private Set<ShadeCategory> children() {
    return categoryChildren;
  }

  private SortingOrder sortingOrder() {
    // A null catalog sorting leaves the cache null, so it is read again on each call and NAME_ASC
    // is returned meanwhile.
    if (cachedSorting == null) {
      cachedSorting = catalog.sorting().shadeCategories;
    }

    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  // endregion

  // region Logic

  public Catalog catalog() {
    return catalog;
  }

  public final Set<ShadeCategory> childrenWithAllChildren() {
    final Set<ShadeCategory> all = new HashSet<>();
    addShadeCategoryChildren(all, this);

    return all;
  }

  public final ShadeCategory copy() {
    final ShadeCategory.ShadeCategoryTempData temp = new ShadeCategory.ShadeCategoryTempData();
    temp.id = id;
    temp.name = name;
    temp.reference = reference;
    temp.catalog = catalog;
    temp.parent = parent;
    temp.position = position;
    temp.photoStyle = photoStyle;

    final ShadeCategory copy = new ShadeCategory(temp);
    // The copy shares photo, catalog, parent and child objects with this category but gets its own
    // children set.
    copy.setPhoto(photo);

    if (this.shadeCount.isPresent()) {
      copy.setShadeCount(this.shadeCount.get());
    }

    copy.setChildren(children());

    return copy;
  }

  @Override
  public boolean equals(final Object o) {
    // Equality needs the exact ShadeCategory class and an equal id; hashCode hashes only the id to
    // stay consistent with this.
    return o != null && o.getClass() == ShadeCategory.class && ((ShadeCategory) o).id() == id();
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("shadecategory", id());
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(0, id);
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public final String nameWithParents() {
    final List<String> names = new ArrayList<>();

    // Walks from this category up through its parents, prepending each non-empty name; for
    // example, Matte under Walls under an unnamed root yields "Walls/Matte".
    for (Optional<ShadeCategory> current = Optional.of(this); current.isPresent(); current =
        current.get().parent()) {

      if (!current.get().name().isEmpty()) {
        names.add(0, current.get().name());
      }
    }

    return Joiner.on('/').join(names);
  }

  public final Optional<ShadeCategory> parent() {
    return parent;
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  public PhotoStyle photoStyle(final boolean shouldFallback) {
    final Catalog loadedCatalog = catalog;
    // shouldFallback passes the catalog's shade style instead of its category style to
    // PhotoStyle.from, together with this category's own style.
    return PhotoStyle.from(
        shouldFallback ? loadedCatalog.shadesPhotoStyle() : loadedCatalog.shadeCategoriesPhotoStyle(),
        Optional.of(photoStyle));
  }

  public long position() {
    return position;
  }

  public String reference() {
    return reference;
  }

  public final void setChildren(final Set<ShadeCategory> newChildren) {
    categoryChildren.addAll(newChildren);
  }

  @Override
  public void setPhoto(final Optional<Photo> anPhoto) {
    photo = anPhoto;
  }

  public final void setShadeCount(final Integer theShadeCount) {
    // Null is rejected with NullPointerException, since Optional.of cannot hold it.
    if (theShadeCount == null) {
      throw new NullPointerException();
    }
    this.shadeCount = Optional.of(theShadeCount);
  }

  public final Optional<Integer> shadeCount() {
    return this.shadeCount;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  @Override
  public String sortingName() {
    return name;
  }

  @Override
  public long sortingPosition() {
    return position;
  }

  @Override
  public BigDecimal sortingPrice() {
    return BigDecimal.ZERO;
  }

  public final int subcategoriesCount() {
    return categoryChildren.size();
  }

  @Override
  public int compareTo(final ShadeCategory o) {
    // Equal ids return 0 at once; otherwise the catalog sorting decides, with the ids as tie
    // breaker.
    int comparison = CommonUtils.compareNullSafe(Long.valueOf(id), Long.valueOf(o.id));
    if (comparison != 0) {
      comparison = ItemSorting.compare(this, o, sortingOrder());
      if (comparison == 0) {
        comparison = CommonUtils.compareNullSafe(Long.valueOf(id), Long.valueOf(o.id));
      }
    }

    return comparison;
  }

  // endregion
}
