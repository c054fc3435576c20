package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple;

import app.util.CommonUtils;
import app.util.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Point of information, with its photos.
 */
public class PointOfInformation implements Serializable, Comparable<PointOfInformation>, PhotoableMultiple {
  public final String name;
  public final String description;
  public final int catalogId;
  public final List<String> internalPois;
  /**
   * Starts empty and is returned live by photos(), so callers fill it in place.
   */
  public final List<Photo> photos = new ArrayList<>();
  public final long id;

  /**
   * Constructor.
   *
   * @param id            The POI's id.
   * @param name          The name of the POI.
   * @param description   The description of the POI.
   * @param catalogId     The id of the attached catalog.
   * @param internalPois  The internal POIs identifiers.
   */
  public PointOfInformation(
    long id,
    String name,
    String description,
    int catalogId,
    List<String> internalPois
  ) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.catalogId = catalogId;
    // The caller's list is stored without a defensive copy, so later changes to it are seen here.
    this.internalPois = internalPois;
  }

  @Override
  public boolean equals(Object thatObj) {
    // Requires the exact class and compares ids only.
    return (thatObj != null) && (thatObj.getClass() == PointOfInformation.class) && ((PointOfInformation) thatObj).id == this.id;
  }

  public int getCatalogId() {
    return catalogId;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("pointofinformation", id);
  }

  public List<String> getInternalPois() {
    return internalPois;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.id);
    return hash;
  }

  public long id() {
    return id;
  }

  @Override
  public List<Photo> photos() {
    return this.photos;
  }

  @Override
  public int compareTo(PointOfInformation that) {
    return CommonUtils.compareNullSafe(this.id, that.id);
  }
}
