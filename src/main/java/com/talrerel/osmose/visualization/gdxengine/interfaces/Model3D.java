package com.talrerel.osmose.visualization.gdxengine.interfaces;

import engine.loading.params.AssetParameters;
import app.scene.objects.FurnitureObj;
import app.render.overlay.CollisionType;
import app.scene.poi.PoiSettings;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.Serializable;
import java.util.ArrayList;

public class Model3D <T > {

	/**
	 * Reference
	 */
	public final String reference;
	public T primary;
	public T secondary;
	/**
	 * Object type
	 */
	public Type type;
	public FurnitureObj.FurnitureType loadState;
	/**
	 * Furniture name
	 */
	public String name;
	public boolean animated;
	public boolean reversed;
	public boolean movable;
	/**
	 * Scale
	 */
	public float scale;
	public boolean unitLocked;
	public boolean physical;
	/**
	 * Description text
	 */
	public String description;

	public AssetParameters metadata;

	public PoiSettings attributes;

	public Array<String> labels;
	public ArrayList<String> textureNames;
	public ArrayList<String> materialNames;

	/**
	 * The min and max corners of the bounding box enclosing the furniture
	 */
	public final Vector3 minCorner = new Vector3(), maxCorner = new Vector3();

	/**
	 * Offset from the center of the bounding box to the marker
	 */
	public Vector3 offset = new Vector3();
	public MarkerCenter markerCenter;
	public AxisPosition horizontalAxis, verticalAxis, depthAxis;

	/**
	 * Center of the bounding box
	 */
	public final Vector3 center = new Vector3();
	public Vector3 position;
	public Pose pose;

	public long startTime = -1;
	public long endTime = -1;
	public long timestamp = -1;
	public boolean visibleInScene , enabled = true, selected;
	public Orientation orientation = Orientation.floor;
	public int layer = 7; // TODO : CREATE AN ENUM

	public DimensionUnit unit = DimensionUnit.METRIC;
	public boolean stretchable;
	public boolean mirrored;
	public boolean hidden;
	public boolean locked;
	public boolean grouped;
	public boolean snapping;
	
	public CollisionType physicsMode = CollisionType.NO_PHYSIC;
	public boolean collidable = true;

	/**
	 * Where the model stands in the project: its instance, the instance it is attached to (-1 for
	 * none) and the configuration it belongs to.
	 */
	public long instanceId = -1, parentId = -1, configurationInstanceId = -1;
	/**
	 * The target of the parent the model is anchored to
	 */
	public String anchorTarget;
	public boolean isRoom;
	/**
	 * The model is the origin of its group (it is not inside a container)
	 */
	public boolean isGroupOrigin;
	public boolean isTransparent, isDefaultLayer, isEditable;
	/**
	 * The transformations the user may apply (move, rotate... bits)
	 */
	public int transformationFlag;
	public boolean isShelf, needsShelf;
	/**
	 * Dimensions, overall dimensions and excess of the furniture
	 */
	public final Vector3 size = new Vector3(), overallDimensions = new Vector3(), excess = new Vector3();
	public Vector3 volumeCheckerDimensions;
	public boolean longPressEnabled, showBorders, isComposite, isModular;
	public boolean deletable, rotatable, allowParentRotation, allowShadePanel;
	/**
	 * The targets of the model that accessories and shades may override; null when the furniture
	 * has no assembly (accessories) or no dressing (shades)
	 */
	public ArrayList<String> accessoryTargets, zoneMaterialIds;
	/**
	 * Rotation of a shade's texture, null for none
	 */
	public Float rotationOffset;
	/**
	 * Read by the model loaders: shadow and ambient occlusion of the created object, a root that
	 * goes straight to its sole point of interest when selected, a shade that also reaches the
	 * accessories below its part, a load that may be undone
	 */
	public boolean hasShadow, hasAo, needsRefresh, includeChildren, undoable;

	public Model3D (T primary, T secondary, String reference, Type type, String name,
					long startTime, long endTime, boolean selected, float scale,
					boolean enabled, boolean unitLocked, boolean physical, String description) {
		this.primary = primary;
		this.secondary = secondary;
		this.reference = reference;
		this.type = type;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.selected = selected;
		this.scale = scale;
		this.enabled = enabled;
		this.unitLocked = unitLocked;
		this.physical = physical;
		this.description = description;
	}

	public void setLabels(Array<String> labels) {
		this.labels = labels;
	}

	/**
	 * This constructor leaves name null, scale 0, selected false and all times at -1, while
	 * enabled keeps its initializer value of true.
	 */
	public Model3D (T primary, T secondary, String reference, Type type, String description) {
		this.primary = primary;
		this.secondary = secondary;
		this.reference = reference;
		this.type = type;
		this.description = description;
	}

	public static class Pose implements Serializable {
		public Vector3 position;
		public Quaternion rotation;

		public Pose (Vector3 position, Quaternion rotation) {
			this.position = position;
			this.rotation = rotation;
		}

		@Override
		public boolean equals(final Object obj) {
			// The exact class is compared, so a subclass instance never equals a Pose. A null
			// argument returns false.
			if (obj == null || obj.getClass() != Pose.class) {
				return false;
			} else {
				final Pose o = (Pose) obj;
				if (this.position == null) {
					if (o.position != null) {
						return false;
					}
				} else if (!this.position.equals(o.position)) {
					return false;
				}
				if (this.rotation == null) {
					return o.rotation == null;
				} else {
					return this.rotation.equals(o.rotation);
				}
			}
		}

		@Override
		public int hashCode() {
			// A null field hashes as 0, so a Pose with both fields null hashes to 0. This matches
			// equals, which treats two nulls as equal.
			return ((this.position == null) ? 0 : this.position.hashCode()) * 31 + ((this.rotation == null) ? 0 : this.rotation.hashCode());
		}
	}

	public enum Type {
		furniture, accessory, shade
	}

	public enum Orientation {
		/**
		 * A deprecated constant still takes an ordinal. Removing one shifts the ordinals of every
		 * constant after it.
		 */
		floor, wall, @Deprecated
        ceiling, floor_and_wall, @Deprecated
	   wall_or_ceiling,@Deprecated
	   floor_or_wall_or_ceiling
	}

	public enum AxisPosition {
		BACK, FRONT,CENTER
	}

	public enum MarkerCenter {
		CENTER, NORTH, NORHT_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST
	}

	public enum DimensionUnit {
		METRIC(10, "cm"), //convert to mm
		IMPERIAL(25.4f, "\""), // inch to mm
		REBEL(3275, "LY"),
		;

		public final float conversionToMm;
		public final float conversionFromMm;
		public final String symbol;

		DimensionUnit(float conversionToMm, String symbol) {
			this.conversionToMm = conversionToMm;
			// The reciprocal is computed once here, so METRIC gives 0.1 and IMPERIAL about
			// 0.03937. For example, 50.8 mm times 0.03937 gives 2 inches. Every conversionToMm
			// must stay nonzero.
			this.conversionFromMm = 1f / conversionToMm;
			this.symbol = symbol;
		}
	}
}
