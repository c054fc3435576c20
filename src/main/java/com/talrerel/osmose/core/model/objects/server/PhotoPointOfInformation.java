package com.talrerel.osmose.core.model.objects.server;

import app.geometry.IntPoint;

import java.io.Serializable;

/**
 * Point of information placed on a photo.
 */
public class PhotoPointOfInformation implements Serializable, Comparable<PhotoPointOfInformation> {
  public final int x;
  public final int y;
  public final int id;
  public final int furnitureId;
  public final int trendId;

  /**
   * Constructor.
   *
   * @param id  The id of the Photo Point of Information.
   * @param x  The x position of the Photo Point of Information.
   * @param y  The y position of the Photo Point of Information.
   * @param furnitureId  The furniture id attached to the Photo Point of Information.
   * @param trendId  The trend id attached to the Photo Point of Information.
   */
  public PhotoPointOfInformation(int id, int x, int y, int furnitureId, int trendId) {
    this.id = id;
    this.x = x;
    this.y = y;
    this.furnitureId = furnitureId;
    this.trendId = trendId;
  }

  /**
   * Identity and hashCode use the id only; position and links are ignored.
   */
  @Override
  public boolean equals(Object thatObj) {
    return (thatObj != null) && (thatObj.getClass() == PhotoPointOfInformation.class)
      && ((PhotoPointOfInformation) thatObj)
             .getId() == this.getId();
  }

  public int getFurnitureId() {
    return furnitureId;
  }

  public int getId() {
    return id;
  }

  /**
   * Creates a new point on each call, built from the stored coordinates.
   */
  public IntPoint getLocation() {
    return new IntPoint(x, y);
  }

  public int getTrendId() {
    return trendId;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  @Override
  public int hashCode() {
    return this.getId();
  }

  @Override
  public int compareTo(PhotoPointOfInformation poi) {
    return Integer.valueOf(this.getId()).compareTo(poi.getId());
  }
}
