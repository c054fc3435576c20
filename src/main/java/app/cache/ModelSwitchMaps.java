/*
 * Holds five tables indexed by ordinal that turn collision status, model type, 3D orientation,
 * surface type and furniture classifier constants into fixed case numbers starting at 1. All five
 * are public final arrays, filled once by the static initializer when the class is first
 * initialized. Readers index a table with constant.ordinal() and get 0 for any constant not
 * assigned here.
 */
package app.cache;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus;
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

/**
 * Lookup tables from enum ordinals to switch case indices for model related enums.
 */
public final class ModelSwitchMaps {
    /**
     * This array is created in its declaration, which runs before the static block, so the block
     * can write into it straight away.
     */
    public static final int[] SWITCH_MAP_COLLISION_STATUS = new int[CollisionStatus.values().length];
    /**
     * The other four are blank finals, so the static block must assign each one exactly once, and
     * must create each array before storing into it.
     */
    public static final int[] SWITCH_MAP_MODEL_TYPE;
    public static final int[] SWITCH_MAP_MODEL_3D_ORIENTATION;
    public static final int[] SWITCH_MAP_PLACEMENT_ORIENTATION;
    public static final int[] SWITCH_MAP_FURNITURE_CLASSIFIER;

    static {
        SWITCH_MAP_COLLISION_STATUS[CollisionStatus.BOX.ordinal()] = 1;
        SWITCH_MAP_COLLISION_STATUS[CollisionStatus.CONVEX.ordinal()] = 2;
        SWITCH_MAP_COLLISION_STATUS[CollisionStatus.NO_COLLISION.ordinal()] = 3;
        // Each length comes from that enum's values().length, so every ordinal of the enum is in
        // range.
        SWITCH_MAP_MODEL_TYPE = new int[ModelType.values().length];
        SWITCH_MAP_MODEL_TYPE[ModelType.furniture.ordinal()] = 1;
        SWITCH_MAP_MODEL_TYPE[ModelType.accessory.ordinal()] = 2;
        SWITCH_MAP_MODEL_TYPE[ModelType.shade.ordinal()] = 3;
        // Model3D.Orientation and SurfaceType get the same numbers for same-named constants. For
        // example, wall gives 2 in both tables and floor_or_wall_or_ceiling gives 6.
        SWITCH_MAP_MODEL_3D_ORIENTATION = new int[Model3D.Orientation.values().length];
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.floor.ordinal()] = 1;
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.wall.ordinal()] = 2;
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.ceiling.ordinal()] = 3;
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.floor_and_wall.ordinal()] = 4;
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.wall_or_ceiling.ordinal()] = 5;
        SWITCH_MAP_MODEL_3D_ORIENTATION[Model3D.Orientation.floor_or_wall_or_ceiling.ordinal()] = 6;
        // SurfaceType is named with its full package here rather than imported.
        SWITCH_MAP_PLACEMENT_ORIENTATION = new int[app.geometry.SurfaceType.values().length];
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.floor.ordinal()] = 1;
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.wall.ordinal()] = 2;
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.ceiling.ordinal()] = 3;
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.floor_and_wall.ordinal()] = 4;
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.wall_or_ceiling.ordinal()] = 5;
        SWITCH_MAP_PLACEMENT_ORIENTATION[app.geometry.SurfaceType.floor_or_wall_or_ceiling.ordinal()] = 6;
        // Worked example: FurnitureClassifier.CHAIR.ordinal() indexes a slot holding 4, while a
        // classifier with no line here would read 0.
        SWITCH_MAP_FURNITURE_CLASSIFIER = new int[FurnitureClassifier.values().length];
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.DEFAULT.ordinal()] = 1;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.ARMCHAIR.ordinal()] = 2;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.CARPET.ordinal()] = 3;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.CHAIR.ordinal()] = 4;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.PARQUET.ordinal()] = 5;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.ROOLS.ordinal()] = 6;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.SOFA.ordinal()] = 7;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.TABLE.ordinal()] = 8;
        SWITCH_MAP_FURNITURE_CLASSIFIER[FurnitureClassifier.TILES.ordinal()] = 9;
    }
}
