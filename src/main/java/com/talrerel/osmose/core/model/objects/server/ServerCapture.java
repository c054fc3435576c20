/*
 * Camera capture stored on the server, kept as a category child. The constructor copies the
 * description and nine BigDecimal camera values, turning each null into zero. Callers read them
 * back as a Vector32 position and a Color2 holding the rotation. A photo is attached afterwards
 * through setPhoto, and its path, URL or display file is resolved through Model.files().
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture;

import app.geometry.Color2;
import app.geometry.Vector32;
import app.util.Pair2;

import java.math.BigDecimal;

public class ServerCapture
  extends CategoryChild
  implements Capture, PhotoableSingle {

  public final BigDecimal focalLength;
  public final String description;
  public final BigDecimal sensorHeight;
  public final BigDecimal positionX;
  public final BigDecimal positionY;
  public final BigDecimal positionZ;
  public final BigDecimal rotationW;
  public final BigDecimal rotationX;
  public final BigDecimal rotationY;
  public final BigDecimal rotationZ;
  public Optional<Photo> photo = Optional.absent();

  public ServerCapture(final ServerCaptureTempData data) {
    super(ChildType.SERVER_CAPTURE, data);
    description = data.description;

    // A missing value becomes zero, never null, so position() and rotation() can call floatValue
    // without a null check.
    focalLength = data.focalLength == null ? BigDecimal.ZERO : data.focalLength;
    sensorHeight = data.sensorHeight == null ? BigDecimal.ZERO : data.sensorHeight;
    positionX = data.positionX == null ? BigDecimal.ZERO : data.positionX;
    positionY = data.positionY == null ? BigDecimal.ZERO : data.positionY;
    positionZ = data.positionZ == null ? BigDecimal.ZERO : data.positionZ;
    rotationW = data.rotationW == null ? BigDecimal.ZERO : data.rotationW;
    rotationX = data.rotationX == null ? BigDecimal.ZERO : data.rotationX;
    rotationY = data.rotationY == null ? BigDecimal.ZERO : data.rotationY;
    rotationZ = data.rotationZ == null ? BigDecimal.ZERO : data.rotationZ;
  }

  /**
   * The order is read from the serverCaptures entry of the given ItemSorting.
   */
  @Override
  public SortingOrder sortingOrder(final ItemSorting sorting) {
    return sorting.serverCaptures;
  }

  @Override
  public BigDecimal sortingPrice() {
    // Every capture reports a price of zero, so any ordering by price ties among captures.
    return BigDecimal.ZERO;
  }

  public String description() {
    return description;
  }

  public BigDecimal focalLength() {
    return focalLength;
  }

  public BigDecimal sensorHeight() {
    return sensorHeight;
  }

  public Vector32 position() {
    // Builds a new Vector32 on each call. Converting to float can lose precision: 0.1 becomes the
    // nearest float value.
    return new Vector32(positionX.floatValue(), positionY.floatValue(), positionZ.floatValue());
  }

  public Color2 rotation() {
    // The components go in as x, y, z, w, so w is passed last even though rotationW is declared
    // first.
    return new Color2(rotationX.floatValue(), rotationY.floatValue(), rotationZ.floatValue(), rotationW.floatValue());
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    // Identifies the capture for file storage by the key "capture" and its id.
    return new Pair2<>("capture", id());
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  @Override
  public Optional<String> mainPhoto() {
    // Absent when no photo is attached; otherwise the photo's document is turned into a local path
    // or a URL.
    return photo.isPresent() ? Optional.of(Model.files().filePathOrUrl((photo.get().asDocument()))) : Optional.absent();
  }

  @Override
  public Optional<String> photoToDisplay() {
    // Returns the Optional from Model.files().file directly, so the result may be absent even when
    // a photo is set.
    return photo.isPresent() ? Model.files().file((photo.get().asDocument())) : Optional.absent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPhoto(Optional<Photo> p) {
    // p should be a non-null Optional; passing Optional.absent() detaches the current photo.
    photo = p;
  }

  /**
   * Mutable input for the constructor; any camera value left null ends up as zero.
   */
  public static class ServerCaptureTempData extends CategoryChildTempData {
    public String description;
    public BigDecimal focalLength;
    public BigDecimal sensorHeight;
    public BigDecimal positionX;
    public BigDecimal positionY;
    public BigDecimal positionZ;
    public BigDecimal rotationW;
    public BigDecimal rotationX;
    public BigDecimal rotationY;
    public BigDecimal rotationZ;

    @Override
    public void initAsEmpty() {
      // The parent's defaults are set first, then every camera value is zeroed and the description
      // becomes empty.
      super.initAsEmpty();
      description = "";
      focalLength = BigDecimal.ZERO;
      sensorHeight = BigDecimal.ZERO;
      positionX = BigDecimal.ZERO;
      positionY = BigDecimal.ZERO;
      positionZ = BigDecimal.ZERO;
      rotationW = BigDecimal.ZERO;
      rotationX = BigDecimal.ZERO;
      rotationY = BigDecimal.ZERO;
      rotationZ = BigDecimal.ZERO;
    }
  }
}
