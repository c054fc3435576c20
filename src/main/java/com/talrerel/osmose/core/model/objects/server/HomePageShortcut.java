/*
 * Describes one shortcut tile of a home page, copied field by field from a mutable
 * HomepageShortcutTempData holder. The photo is not in the holder: it starts absent and is
 * attached afterwards through setPhoto. getFileableInfo keys the shortcut by the label "shortcut"
 * and its id. The shortcut's target is read through targetId, which returns categoryId, or through
 * targetReference, which returns itemRef, alongside the ShortcutType returned by type.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.util.Pair2;
import app.util.PhotoStyle;

import java.io.Serializable;

/**
 * Shortcut to be rendered in a {@link com.talrerel.osmose.core.model.objects.server.HomePage}.
 */
public class HomePageShortcut implements Serializable, PhotoableSingle {
  public final long id;
  public final String title;
  public final String subtitle;
  public final PhotoStyle photoStyle;
  public final int homepageId;
  public final ShortcutType shortcutType;
  public final long categoryId;
  public final String itemRef;

  /**
   * Absent until setPhoto replaces it; the field is public, so callers can also assign it
   * directly.
   */
  public Optional<Photo> photo = Optional.absent();

  public HomePageShortcut(HomepageShortcutTempData tempData) {
    this.id = tempData.id;
    this.homepageId = tempData.homepageId;
    this.shortcutType = tempData.shortcutType;
    this.title = tempData.title;
    this.subtitle = tempData.subtitle;
    this.photoStyle = tempData.photoStyle;
    this.categoryId = tempData.categoryId;
    this.itemRef = tempData.itemRef;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("shortcut", this.getId());
  }

  public int getHomepageId() {
    return homepageId;
  }

  public long getId() {
    return id;
  }

  public PhotoStyle getPhotoStyle() {
    return photoStyle;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public Optional<Photo> photo() {
    return this.photo;
  }

  @Override
  public void setPhoto(Optional<Photo> photo) {
    this.photo = photo;
  }

  /**
   * Returns categoryId despite the generic name, and gives zero when the holder left that field
   * unset.
   */
  public long targetId() {
    return categoryId;
  }

  public String targetReference() {
    return itemRef;
  }

  public ShortcutType type() {
    return shortcutType;
  }

  public enum ShortcutType {
    AR,
    CATEGORY,
    EXTERNAL_CATEGORY,
    FURNITURE,
    NEXT_PAGE,
    QR_CODES,
    WHITEPAGE;
  }

  @SuppressWarnings("javadoc")
  public static final class HomepageShortcutTempData {
    public long id;
    public int homepageId;
    public ShortcutType shortcutType;
    public String title;
    public String subtitle;
    public PhotoStyle photoStyle;
    public long categoryId;
    public String itemRef;
  }
}
