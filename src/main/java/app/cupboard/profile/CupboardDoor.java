/*
 * Builds one sliding cupboard door as a scene item from a CupboardFrame's point loops. Each
 * constructor first creates the back panel wall, then calls setSlots and placeParts. setSlots may
 * resize the frame and rebuild the wall for the atelier type. placeParts then positions the wall,
 * adds the horizontal rail, lays out traverses and wheels through ProfileLayout, and for the
 * atelier type recolours the partitions. The frame is shared and changed in place: setSlots writes
 * totalDepth and width on it, and the later geometry reads those new values.
 */
package app.cupboard.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.command.edit.AbstractModelLoader;
import d.a.e.a.array.InnerArray;
import app.model.loader.scene.SceneModel;
import app.poi.map.MapController;
import app.render.scene2.SceneComponent;
import app.scene.objects.SceneItem;
import app.serial.symmetry.Filter;
import app.serial.symmetry.SymmetryIndex;
import gltf.converter.source.MaterialLibrary;
import scene.mesh.PointCloud;

import java.io.File;
import java.util.regex.Matcher;

public class CupboardDoor extends SceneItem {

    /**
     * Construct from a single anchor name
     */
    @Deprecated
    public CupboardDoor(final RailsModel parent, final CupboardFrame profile, final DoorStructure doorType,
                        final long sceneItemId, final InnerArray backPanel, final String name,
                        final String label, final long dbId, String shaderName) {
        // The wall is built from the doorType argument's frame before doorType is stored, so
        // setSlots, which reads doorType, must run only after the assignment below.
        super(parent, sceneItemId, label, dbId, shaderName);

        this.ambientOcclusion = new AmbientOcclusionObj(
                this, profile.height, profile.width, backPanel, PointCloud.mirror(backPanel, PointCloud.MirrorMode.MIRROR_MODE_X), profile.settings.wallMaterial,
                false, null
        );
        this.profile = profile;
        this.doorType = doorType;

        setSlots(profile);
        placeParts(singleAnchorStructure(name));
    }

    /** Adjusts the frame dimensions and rebuilds the wall for the atelier structure */
    public final void setSlots(CupboardFrame profile) {
        // Only the atelier structure changes the frame; for every other type this method does
        // nothing.
        if(doorType == DoorStructure.STRUCT_ATELIER){

            float yDelta;

            // Clamp the total depth to 600 or 900 depending on the width
            if (profile.width < 750f) {
                // The width test uses the width before it changes. Whatever depth is removed is
                // added to the width, so depth plus width stays the same. Example: width 700 and
                // totalDepth 650 give yDelta 50, so totalDepth becomes 600 and width becomes 650.
                // Width 800 and totalDepth 850 give yDelta -50, so width grows to 850.
                yDelta = profile.totalDepth - 600;
                profile.totalDepth = 600f;
                profile.width -= yDelta;
            } else {
                yDelta = profile.totalDepth - 900;
                profile.totalDepth = 900f;
                profile.width -= yDelta;
            }

            // The old wall is detached, and a new one is built from the changed height and width
            // and the frame's own back panel loop.
            this.removeChild(ambientOcclusion);
            this.ambientOcclusion = new AmbientOcclusionObj(
                    this, profile.height, profile.width, profile.backPanelPoints, PointCloud.mirror(profile.backPanelPoints, PointCloud.MirrorMode.MIRROR_MODE_X),
                    profile.settings.wallMaterial, false, null
            );
        }
    }

    /** Generate parts and assemble CupboardDoor scene item, according to anchorage */
    public final void placeParts(SymmetryIndex anchors){

        this.setSlots(singleAnchorStructure(anchors.source.tags.first()));

        // The wall is turned 90° about Y and then -90° about X. Swapping the two rotation calls
        // would give a different orientation.
        ambientOcclusion.setPosition(0f, 0f, 0f, false);
        ambientOcclusion.setRotation(Vector3.Y, 90f, true);
        ambientOcclusion.setRotation(Vector3.X, -90f, true);
        // The item is first placed at half the width and minus half the height. The frame offset
        // is then applied with the flag set to true.
        this.setPosition(profile.width * 0.5f, -profile.height * 0.5f, 0f, false);
        this.setPosition(profile.offset.x, profile.offset.y, profile.offset.z, true);

        float wallMirrorXOffset = PointCloud.getDimensions(profile.backPanelPoints).y * 0.5f;


        // Compute horizontal door traverse vertical offset
        float centeredYOffset = CupboardFrame.profileOffset(profile.profileName).y;
        float pv = PointCloud.getDimensions(profile.backPanelPoints).y;
        // The wall's half height plus the profile's Y offset. profileOffset returns the table
        // value with its sign flipped: for a stored y of -5 and a wall 30 high, the result is 15 +
        // 5 = 20.
        float horizontalDoorYOffset = wallMirrorXOffset + centeredYOffset;

        // Horizontal door traverse generation
        AmbientOcclusionObj horizontalDoorRail = new AmbientOcclusionObj(
                this, profile.totalDepth - 2*pv, profile.height, profile.horizontalRailPoints,
                PointCloud.mirror(profile.horizontalRailPoints, PointCloud.MirrorMode.MIRROR_MODE_X),
                profile.settings.wallMaterial, false, null
        );
        horizontalDoorRail.setPosition(-profile.width * 0.5f, profile.height * 0.5f, 0f, true);
        horizontalDoorRail.setRotation(Vector3.Y.cpy(), -90f, true);


        // ProfileLayout receives horizontalDoorYOffset. Its parts and wheels are then shifted by
        // the same corner offset as the rail.
        ProfileLayout layout = new ProfileLayout(
                this, profile, profile.width, profile.height, doorType,
                profile.traversePoints, horizontalDoorYOffset
        );

        for(SimpleObj traverse : layout.parts)
            traverse.setPosition(-profile.width * 0.5f, profile.height * 0.5f, 0f, true);

        for(SimpleObj traverse : layout.wheels) {
            traverse.setPosition(-profile.width * 0.5f, profile.height * 0.5f, 0f, true);
        }

        // Atélier : change material for partition
        if(doorType == DoorStructure.STRUCT_ATELIER){

            // Every AmbientOcclusionObj child is recoloured, including the wall and the horizontal
            // rail. All of them take the first colour material, so colorMaterials must hold at
            // least one entry by this point.
            for(BasicObj child : this.getChildren()) {
                if (child instanceof AmbientOcclusionObj) {

                    AmbientOcclusionObj ao = (AmbientOcclusionObj) child;

                    Material material = profile.settings.colorMaterials.get(0);

                    for(SceneComponent sc : ao.modelRepresentations){
                        for(Material mat : ((SceneModel) sc.modelInstance).instance.materials) {
                            // Each material is cleared, then given the colour material's
                            // attributes and its id, so no attribute from the earlier material is
                            // left.
                            mat.clear();
                            mat.set(material);
                            mat.id = material.id;
                        }
                    }
                    // Runs after the swap, once for each recoloured child.
                    ao.backupMaterials();
                }
            }
        }
    }

    /** Generate parts and assemble CupboardDoor scene item, from source structure file and anchor file */
    public CupboardDoor(
            final RailsModel parent, final CupboardFrame profile, final File structureFile, final File anchorFile,
            final long sceneItemId, final String label, final long dbId, final String shaderName
    ) {
        super(parent, sceneItemId, label, dbId, shaderName);

        this.ambientOcclusion = new AmbientOcclusionObj(
                this, profile.height, profile.width, profile.backPanelPoints, PointCloud.mirror(profile.backPanelPoints, PointCloud.MirrorMode.MIRROR_MODE_X), profile.settings.wallMaterial,
                false, null
        );
        this.profile = profile;

        // Separators are turned into forward slashes so that the same key string is used for load
        // and for get on the loader.
        final String structPath = structureFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
        final String anchorPath = anchorFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");


        if (structPath == null || structPath.isEmpty()) throw new CupboardFrame.ProfileException("Cupboard door structure file empty or null");
        if (anchorPath == null || anchorPath.isEmpty()) throw new CupboardFrame.ProfileException("Cupboard door anchor file empty or null");


        // finishLoading blocks until the structure library is loaded, so the get call that follows
        // returns it.
        MapController.getUiBatch().load(structPath, MaterialLibrary.class);
        MapController.getUiBatch().finishLoading();
        final MaterialLibrary structureIndex = (MaterialLibrary) MapController.getUiBatch().get(structPath);
        // The library must have a path, which names the door type, and at least one fallback,
        // which the colour materials are made from.
        if(structureIndex == null || structureIndex.path == null || structureIndex.fallbacks.size == 0) throw new CupboardFrame.ProfileException("Cupboard door structure file not confrom");

        final SymmetryIndex anchors = AbstractModelLoader.createJson().fromJson(SymmetryIndex.class, Gdx.files.absolute(anchorPath));

        // The anchor file must hold exactly one source tag; zero or several tags are rejected.
        if(anchors == null || anchors.source == null || anchors.source.tags.size != 1)
            throw new CupboardFrame.ProfileException("Cupboard door anchor file not conform : no male anchor");

        // Colour materials are created before placeParts, because the atelier branch reads
        // colorMaterials.get(0).
        profile.settings.createColorMaterials(structureIndex.fallbacks);
        // The library path is upper-cased and looked up as an enum constant, so "struct_atelier"
        // gives STRUCT_ATELIER. A name that is not a constant makes valueOf throw
        // IllegalArgumentException.
        this.doorType = DoorStructure.valueOf(structureIndex.path.toUpperCase());

        setSlots(profile);
        placeParts(anchors);
    }

    /** Create a single anchor structure */
    public final SymmetryIndex singleAnchorStructure(String name){

        // The result carries only a source filter with one tag; every other field keeps its
        // default.
        SymmetryIndex singleAnchorStruct = new SymmetryIndex();
        Filter source = new Filter();
        source.tags = new Array<>();
        source.tags.add(name);
        singleAnchorStruct.source = source;

        return singleAnchorStruct;
    }

    /** frame to which is linked the item */
    public final CupboardFrame profile;
    /** The back panel wall of the door. */
    public AmbientOcclusionObj ambientOcclusion;

    /** side of the door */
    public enum DoorSide { FRONT, BACK; }

    /** door type, prefixed by "STRUCT_" */
    @SuppressWarnings("unused")
    public enum DoorStructure {
        STRUCT_PLEIN,
        STRUCT_2H,
        STRUCT_3H,
        STRUCT_TEMPO,
        STRUCT_PIANO,
        STRUCT_MEZZO,
        STRUCT_ATELIER,
        STRUCT_MELI,
        STRUCT_MELO,
        STRUCT_MEDIO
    }

    /** door type computed during construction */
    public final DoorStructure doorType;
}
