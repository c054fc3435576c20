/*
 * Base for slides shown on the home screen, each carrying an id, a display position and an
 * optional photo attached after construction. Subclasses supply getType, which breaks ties when
 * two slides share an id. Equality needs the same concrete class and the same id, and the hash is
 * the id truncated to int.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.util.CommonUtils;

import java.io.Serializable;

/**
 * Base class of home slides, such as {@link HomePage}.
 */
public abstract class HomeSlide
  implements Serializable, Comparable<HomeSlide>, PhotoableSingle {

  public final long position;

  public Optional<Photo> photo = Optional.absent();

  public final long id;

  /**
   * Construct a homepage slide.
   *
   * @param id       Unique identifier.
   * @param position Display position relatively to other slides.
   */
  public HomeSlide(long id, long position) {
    this.id = id;
    this.position = position;
  }

  @Override
  public boolean equals(Object thatObject) {
    return thatObject != null
           && thatObject.getClass() == this.getClass()
           && ((HomeSlide) thatObject).id() == this.id();
  }

  @Override
  public int hashCode() {
    return (int) this.id();
  }

  public long id() {
    return id;
  }

  @Override
  public Optional<Photo> photo() {
    return this.photo;
  }

  @Override
  public void setPhoto(Optional<Photo> photo) {
    this.photo = photo;
  }

  @Override
  public int compareTo(HomeSlide that) {
    // Slides with the same id and type compare as 0. Otherwise position decides first: id 1 at
    // position 5 sorts after id 2 at position 3. Only equal positions fall back to the id or type
    // result.
    int comparisonValue = CommonUtils.compareNullSafe(this.id, that.id);
    if (comparisonValue == 0) {
      comparisonValue = CommonUtils.compareNullSafe(
          this.getType().ordinal(),
          that.getType().ordinal()
      );
    }
    if (comparisonValue != 0) {
      int positionComparison = CommonUtils.compareNullSafe(this.position, that.position);
      if (positionComparison != 0) {
        return positionComparison;
      }
    }
    return comparisonValue;
  }

  public abstract HomeSlideType getType();
}
