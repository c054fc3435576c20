package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import app.util.Pair2;

import java.util.List;

/** Trends are a list of points of information. */
public class Trend extends HomeSlide {

  /** Trend points of information. */
  public final List<PhotoPointOfInformation> trendPois;

  /** Constructor. */
  public Trend(final long position, final long id, final List<PhotoPointOfInformation> trendPois) {
    super(position, id);
    this.trendPois = trendPois;
  }

  /**
   * @return A list of {@link PhotoPointOfInformation}.
   */
  public List<PhotoPointOfInformation> getPois() {
    return trendPois;
  }

  @Override
  public HomeSlideType getType() {
    return HomeSlideType.TREND;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("trend", this.id());
  }
}
