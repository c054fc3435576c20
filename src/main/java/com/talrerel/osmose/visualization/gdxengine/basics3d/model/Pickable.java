/*
 * Base for scene objects that can be placed, picked by a ray or a 2D point, and bounded. Local
 * state (position, rotation, scale, reflection) changes through the setters, each of which
 * rebuilds the world matrix mat via updateMatrix and then, except setScale, asks the subclass to
 * refresh its bounding via updateBounding. Subclasses supply the geometry queries: ray
 * intersection, hulls and oriented boxes. Every instance registers itself with Referencer when
 * built and leaves it on finalize or unRef, which is how Referencer finds objects for picking and
 * per-frame update.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.scene.objects.FurnitureObj;
import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.ar.camera.SceneCamera;

import java.util.Map;

public abstract class Pickable {
  /**
   * World transform built by updateMatrix; getMatrix returns this same instance, so changes made
   * through it last only until the next updateMatrix.
   */
  public final Matrix4 mat = new Matrix4();
  public final Vector3 position = new Vector3(0F, 0F, 0F);
  /**
   * Scratch vector that getWorldPosition fills from mat and returns, so a value taken earlier
   * changes on each later call.
   */
  public final Vector3 worldPosition = new Vector3(0F, 0F, 0F);
  public final Vector3 scale = new Vector3(1F, 1F, 1F);
  public final Matrix4 reflection = new Matrix4();
  public final Quaternion rotation = new Quaternion();
  public final Vector3 offsetBasePos = new Vector3();
  /**
   * Offset from position to the object's centre; getCenteredPos rotates it by rotation,
   * getWorldCenteredPos adds it unrotated.
   */
  public final Vector3 posToCn = new Vector3();
  public boolean isARoom;
  public boolean isSelectable = true;
  public String name = "noName";

  {
    // Runs before any constructor body, so every Pickable is listed in Referencer as soon as it
    // exists; Referencer.add ignores an object already listed.
    Referencer.add(this);
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    // Removes this object from the Referencer list when the garbage collector finalizes it.
    unRef();
  }

  public abstract void centerInstanceToPos(Model3D.Orientation orientation);

  public abstract void computePosToCn(Model3D.Orientation orientation);

  public abstract OrientedBoundingBox getObjectBoundingBox();

  public abstract float getRayIntersection(Ray ray);

  public abstract float getRayIntersection(Ray ray, Vector3 intersection);

  public abstract OrientedBoundingBox getExternalModelBB();

  public abstract ConvexHull getObjectHull();

  public abstract ConvexHull getWorldHull();

  public abstract OrientedBoundingBox getWorldBoundingBox();

  public abstract OrientedBoundingBox getWorldBoundingBox(Matrix4 parentMatrix, Vector3 pos);

  public abstract Map<FurnitureObj, OrientedBoundingBox> getInnerOBBs();

  public abstract void hide();

  public abstract boolean isModular();

  public abstract void remove();

  public abstract void resetBounding();

  public abstract void show();

  public abstract void updateBounding(boolean force, boolean asUsual);

  public abstract boolean get2DPick(Vector2 pos);

  public enum Selection {
    SELECTED,
    NOT_SELECTED,
    NORMAL
  }

  public Vector3 getBasePos() {
    // Returns a new vector equal to position plus offsetBasePos; neither field changes.
    return this.position.cpy().add(this.offsetBasePos);
  }

  public Vector3 getCenteredPos() {
    // Rotates a copy of posToCn by rotation before adding it to a copy of position, e.g. posToCn
    // (1,0,0), 90° about Y and position (0,0,0) give (0,0,-1).
    return this.getPosition()
        .cpy()
        .add(this.posToCn.cpy().mul(this.rotation));
  }

  public Matrix4 getMatrix() {
    return this.mat;
  }

  public String getName() {
    return this.name;
  }

  public Vector3 getOffsetBasePos() {
    // Unlike the other getters, returns a copy, so editing it does not move the base offset.
    return this.offsetBasePos.cpy();
  }

  public Vector3 getPosToCn() {
    return this.posToCn;
  }

  public Vector3 getPosition() {
    // Returns the live field; changing it directly skips updateMatrix and updateBounding.
    return this.position;
  }

  public Matrix4 getReflection() {
    return this.reflection;
  }

  public Quaternion getRotation() {
    return this.rotation;
  }

  public Vector3 getScale() {
    return this.scale;
  }

  public Vector3 getWorldCenteredPos() {
    return this.getWorldPosition().cpy().add(this.posToCn);
  }

  public Vector3 getWorldPosition() {
    // Reads the translation of mat, so it reflects the last updateMatrix, not later direct edits
    // to position.
    return this.mat.getTranslation(this.worldPosition);
  }

  public Quaternion getWorldRotation() {
    Quaternion quat = new Quaternion();
    // Extracts the rotation of mat into a fresh quaternion and normalizes it to unit length.
    return this.mat.getRotation(quat).nor();
  }

  public boolean isARoom() {
    return this.isARoom;
  }

  public boolean isSelectable() {
    return this.isSelectable;
  }

  public void ref() {
    Referencer.add(this);
  }

  public void rotateAround(Vector3 axis, float angle, Vector3 center, boolean accumulate) {
    // Rotates the offset from center to position, then adds center back: position (2,0,0), center
    // at the origin, axis Y and 90° give (0,0,-2).
    Vector3 vectorToCenter = new Vector3(this.position).sub(center);
    Quaternion quaternion = new Quaternion(axis, angle);
    vectorToCenter.mul(quaternion);
    Vector3 objectNewPos = center.cpy().add(vectorToCenter);
    // Both branches leave position equal to the new point; accumulate only decides whether the
    // turn is composed with the current rotation or replaces it.
    if (accumulate) {
      this.rotation.mul(quaternion);
      // sub changes objectNewPos into the delta, so adding it moves position exactly onto the new
      // point.
      this.position.add(objectNewPos.sub(this.position));
    } else {
      this.rotation.set(quaternion);
      this.position.set(objectNewPos);
    }
    this.updateMatrix();
    this.updateBounding(true, false);
  }

  public void setAsRoom(boolean asRoom) {
    this.isARoom = asRoom;
  }

  public void setName(String name) {
    // Keeps only the text after the last '/', e.g. "models/chairs/oak" becomes "oak"; a name with
    // no '/' is kept whole.
    String[] dat = name.split("/");
    this.name = dat[dat.length - 1];
  }

  public void setOffsetBasePos(Vector3 pos) {
    this.offsetBasePos.set(pos);
  }

  public void setPosToCn(Vector3 pos) {
    this.posToCn.set(pos);
  }

  public void setPosition(float x, float y, float z, boolean accumulate) {
    if (accumulate) {
      this.position.add(x, y, z);
    } else {
      this.position.set(x, y, z);
    }
    this.updateMatrix();
    // A translation passes force false, while the rotation, reflection and rotateAround setters
    // pass true.
    this.updateBounding(false, false);
  }

  public void setReflection(Matrix4 reflection_) {
    this.reflection.set(reflection_);
    this.updateMatrix();
    // The only caller here that passes asUsual true.
    this.updateBounding(true, true);
  }

  public void setRotation(Vector3 axis, float degRot, boolean accumulate) {
    if (accumulate) {
      Quaternion quaternion = new Quaternion(axis, degRot);
      // Composed as rotation times the new turn, so the new turn acts in the object's local axes.
      this.rotation.mul(quaternion);
    } else {
      this.rotation.set(axis, degRot);
    }
    this.updateMatrix();
    this.updateBounding(true, false);
  }

  public void setScale(final float _scale, boolean accumulate) {
    final Vector3 scale = new Vector3(_scale, _scale, _scale);
    this.setScale(scale, accumulate);
  }

  public void setSelectable(boolean _selectable) {
    this.isSelectable = _selectable;
  }

  public void unRef() {
    Referencer.remove(this);
  }

  public void updateMatrix() {
    // Builds mat as reflection × translate(position) × rotate(rotation) × scale, so a vertex is
    // scaled, rotated, moved to position and finally reflected; changing this order changes where
    // objects land.
    this.mat.set(this.reflection);
    this.mat.translate(this.position);
    this.mat.rotate(this.rotation);
    this.mat.scale(this.scale.x, this.scale.y, this.scale.z);
  }

  public void setScale(Vector3 scale_, boolean accumulate) {
    if (accumulate) {
      // Multiplies per component, e.g. scale (2,2,2) with scale_ (0.5,1,1) and accumulate gives
      // (1,2,2).
      this.scale.scl(scale_);
    } else {
      this.scale.set(scale_);
    }
    // Only the matrix is rebuilt here; no updateBounding call follows.
    this.updateMatrix();
  }

  public void setRotation(Vector3 initialDirection, Vector3 targetDirection,
      boolean accumulate) {
    if (accumulate) {
      Quaternion quaternion = new Quaternion();
      // setFromCross builds the rotation that turns initialDirection onto targetDirection.
      quaternion.setFromCross(initialDirection, targetDirection);
      this.rotation.mul(quaternion);
    } else {
      this.rotation.setFromCross(initialDirection, targetDirection);
    }
    this.updateMatrix();
    this.updateBounding(true, false);
  }

  public void update(SceneCamera cameraProvider) {
    // Does nothing by default; Referencer.updateAllRefObjs calls it on every listed object, so
    // subclasses override it for per-frame work.
    return;
  }

  public void rotateAround(Quaternion rot, Vector3 center, boolean accumulate) {
    Vector3 vectorToCenter =
        new Vector3(this.position).sub(center);
    // Same steps as the axis-angle rotateAround, with the rotation given directly as a quaternion.
    vectorToCenter.mul(rot);
    Vector3 objectNewPos = center.cpy().add(vectorToCenter);
    if (accumulate) {
      this.rotation.mul(rot);
      this.position.add(objectNewPos.sub(this.position));
    } else {
      this.rotation.set(rot);
      this.position.set(objectNewPos);
    }
    this.updateMatrix();
    this.updateBounding(true, false);
  }

  public void setRotation(Quaternion rot, boolean accumulate) {
    if (accumulate) {
      this.rotation.mul(rot);
    } else {
      this.rotation.set(rot);
    }
    this.updateMatrix();
    this.updateBounding(true, false);
  }
}
