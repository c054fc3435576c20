/*
 * Tag with an id, a name and a position. A name containing '/' is read as "category/name".
 * ServerTags groups simple tags that share one category. Both classes extend ServerTagBase, whose
 * equals relies on simpleCompareTo.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.Tag;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Server tags have an unique id.
 */
public class ServerTag extends ServerTagBase implements Tag {
  public final long id;
  public final String name;
  public final int position;

  public ServerTag(final long id, final String name, final Catalog catalog, final int position) {
    super(catalog, ServerTagType.SIMPLE);
    this.id = id;
    this.name = name;
    this.position = position;
  }

  /**
   * @return Just name() if name doesn't contain '/', otherwise, it will
   *         return the category name (the part before the first '/')
   */
  public String categoryOrName() {
    if (isCategorized()) {
      // "Color/Red" gives "Color".
      return name().substring(0, name().indexOf('/'));
    } else {
      // A null name yields "" rather than null.
      return name() == null ? "" : name();
    }
  }

  public String displayableFullName() {
    // replaceAll treats "/" as a regex and replaces every slash: "A/B/C" gives "A : B : C".
    return isCategorized() ? name().replaceAll("/", " : ") : name() == null ? "" : name();
  }

  public boolean isCategorized() {
    return name() != null && name().contains("/");
  }

  public String nameWhenCategorized() {
    if (isCategorized()) {
      // Keeps everything after the first slash: "Color/Red" gives "Red", "A/B/C" gives "B/C", and
      // "Color/" gives "".
      return name().substring(Math.min(name().indexOf('/') + 1, name().length()), name().length());
    } else {
      return name() == null ? "" : name();
    }
  }

  @Override
  public long id() {
    return id;
  }

  public int position() {
    return position;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  @Override
  public long sortingPosition() {
    return position;
  }

  @Override
  public String sortingName() {
    return nameWhenCategorized();
  }

  @Override
  public String toString() {
    // An uncategorized tag with a null name returns null here, unlike the other name helpers.
    return isCategorized() ? nameWhenCategorized() : name();
  }

  @Override
  public int hashCodeInternal() {
    return CommonUtils.hashCombine(0, id);
  }

  @Override
  public int simpleCompareTo(final ServerTagBase o) {
    // A simple tag compared with any other class returns 1, while ServerTags returns -1 against
    // other classes, so groups come before single tags in the simple comparison.
    if (!o.getClass().equals(ServerTag.class)) {
      return 1;
    } else {
      // Only the part after the first slash is compared, so "Color/Red" and "Size/Red" give 0.
      return CommonUtils.compareStrings(sortingName(), o.sortingName());
    }
  }

  public static class ServerTags extends ServerTagBase {
    public final String category;
    public final List<ServerTag> tags = new ArrayList<>();

    /**
     * The group's category is fixed by its first tag, so the tag list is never empty.
     */
    public ServerTags(final ServerTag firstTag) {
      super(firstTag.catalog(), ServerTagType.CATEGORIZED);
      this.category = firstTag.categoryOrName();
      tags.add(firstTag);
    }

    public final void add(final ServerTag tag) {
      // A tag joins only if its category matches exactly. A "Size/L" tag added to a "Color" group
      // throws.
      if (tag.categoryOrName().equals(category)) {
        tags.add(tag);
      } else {
        throw new IllegalArgumentException(
                "Trying to add a tag with a different category ! Category is "
                + tag.categoryOrName()
                + ", should be : "
                + category);
      }
    }

    public final String category() {
      return category;
    }

    public final List<ServerTag> tags() {
      return tags;
    }

    @Override
    public long sortingPosition() {
      // Integer.MIN_VALUE marks "no minimum yet", so the first tag always sets min. Positions 4, 2
      // and 7 yield 2.
      int min = Integer.MIN_VALUE;
      for (final ServerTag t : tags) {
        if (t.position() < min || min == Integer.MIN_VALUE) {
          min = t.position();
        }
      }
      return min;
    }

    @Override
    public String sortingName() {
      return category;
    }

    @Override
    public String sortingFamily() {
      return "";
    }

    @Override
    public int hashCodeInternal() {
      // The hash covers both the category and the full tag list, so adding a tag changes it.
      return CommonUtils.hashCombine(CommonUtils.hashCombine(0, category), tags);
    }

    @Override
    public int simpleCompareTo(final ServerTagBase o) {
      // Groups are compared with each other by category name only.
      if (!o.getClass().equals(ServerTags.class)) {
        return -1;
      } else {
        return CommonUtils.compareStrings(sortingName(), o.sortingName());
      }
    }
  }
}
