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
     * Each table is sized from its own enum's values().length, so ordinals never index past the
     * end even if the enum grows.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$CollisionStatus = new int[CollisionStatus.values().length];
    /**
     * Assigned in the static block in declaration order; each array is created just before its
     * entries are written.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType;
    /**
     * Model3D.Orientation and Placement.Orientation have the same constant names but are distinct
     * enums, so each needs its own table.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation;
    public static final int[] $SwitchMap$app$placement$Placement$Orientation;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier;

    static {
        // Numbering starts at 1; 0 stays for constants that no case handles.
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$CollisionStatus[CollisionStatus.BOX.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$CollisionStatus[CollisionStatus.CONVEX.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$CollisionStatus[CollisionStatus.NO_COLLISION.ordinal()] = 3;
        // Three ModelType constants are mapped; any other constant reads 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType = new int[ModelType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType[ModelType.furniture.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType[ModelType.accessory.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType[ModelType.shade.ordinal()] = 3;
        // Floor, wall and ceiling take 1 to 3, and the combined orientations take 4 to 6.
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation = new int[Model3D.Orientation.values().length];
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.floor.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.wall.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.ceiling.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.floor_and_wall.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.wall_or_ceiling.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$visualization$gdxengine$interfaces$Model3D$Orientation[Model3D.Orientation.floor_or_wall_or_ceiling.ordinal()] = 6;
        // Uses the same index for each name as the Model3D.Orientation table, for example
        // wall_or_ceiling is 5 in both, yet ordinals can differ between the two enums.
        $SwitchMap$app$placement$Placement$Orientation = new int[app.geometry.SurfaceType.values().length];
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.floor.ordinal()] = 1;
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.wall.ordinal()] = 2;
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.ceiling.ordinal()] = 3;
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.floor_and_wall.ordinal()] = 4;
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.wall_or_ceiling.ordinal()] = 5;
        $SwitchMap$app$placement$Placement$Orientation[app.geometry.SurfaceType.floor_or_wall_or_ceiling.ordinal()] = 6;
        // Nine classifier constants map to 1 through 9; any constant not listed reads 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier = new int[FurnitureClassifier.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.DEFAULT.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.ARMCHAIR.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.CARPET.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.CHAIR.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.PARQUET.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.ROOLS.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.SOFA.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.TABLE.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$typing$FurnitureClassifier[FurnitureClassifier.TILES.ordinal()] = 9;
    }
}
