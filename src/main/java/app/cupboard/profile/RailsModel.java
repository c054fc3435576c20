/*
 * Builds a cupboard scene object from a CupboardFrame: the constructor turns the frame's
 * dimensions and rail point lists into the main rail mesh, and writes derived sizes back into that
 * same frame. It then lays out one anchor slot and one point of interest per side, adds
 * CupboardPanels and, when a thickness is set, four surrounding panels, and on desktop attaches
 * one CupboardDoor per slot. Because height, totalDepth, width and offset are written here,
 * anything reading the frame later sees values computed by this constructor. applyShadeToMeshes
 * loads a render resource, finds the group matching the wall material id, and shades the doors and
 * cupboard with it.
 */
package app.cupboard.profile;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.scene.objects.FurnitureObj;
import app.scene.objects.Panel;
import app.poi.map.MapController;
import app.math.vector.vec3.Vector32;
import app.serial.symmetry.AnchorSlot;
import app.serial.symmetry.SymmetryIndex;
import app.serial.symmetry.Filter;
import app.serial.anchor.PoiEntry;
import app.placement.errors.AccessoryException;
import app.render.material.MaterialScaler;
import app.render.material.MaterialGroup;
import d.a.e.a.array.InnerArray;
import common.text.build.concat.Strings2;
import asset.AssetDescriptor2;
import scene.mesh.PointCloud;
import scene.shader.RenderResource;

import java.util.ArrayList;

/**
 * Represents the cupboard base rails profile etc...
 * Manages all the 3D entities relative to a cupboard.
 */
public class RailsModel extends FurnitureObj {

  /**
   * Shared with CupboardPanels and every CupboardDoor built here. The constructor writes its
   * height, totalDepth, width, offset and nextId.
   */
  public final CupboardFrame config2;
  public CupboardPanels frameObject;

  /**
   * Creates main modelObj from the essential coordinates.
   *
   * @param parentObj Logical parent.
   * @param config2 Cupboard configuration.
   * @param id Id of the cupboard.
   */
  public RailsModel(
      FurnitureObj parentObj,
      CupboardFrame config2,
      final String id
  ) {
    super(parentObj, config2.baseId, id);

    // Unpacking from workshop.
    final float cupboardLength = config2.length;
    final float cupboardDepth = config2.depth;
    final InnerArray<Vector32> submodel = config2.bottomRailPoints;
    final InnerArray<Vector32> side =
        config2.topRailPoints;
    final Material defaultMaterial = config2.settings.railsMaterial;

    final Vector32 startPoint = new Vector32(18.0f, 0.0f, 0.0f);
    final Vector32 railDimensions = PointCloud.getDimensions(submodel);

    this.mainObj = new AmbientOcclusionObj(
        this,
        cupboardLength,
        cupboardDepth,
        submodel,
        side,
        defaultMaterial,
        false,
        startPoint
    );
    this.config2 = config2;
    // The mesh is raised by half the depth (depth 200 puts it at y = 100), then turned -90 degrees
    // about Y.
    this.mainObj.setPosition(0, cupboardDepth * 0.5f, 0, true);
    this.mainObj.setRotation(Vector3.Y.cpy(), -90f, true);

    // Widget informations.
    slotCount = 5;
    setOrientation(Model3D.Orientation.floor);
    // Door height is the depth minus the bottom rail's height minus 10: for example, depth 250
    // with a rail height of 40 gives 200.
    config2.height = cupboardDepth - railDimensions.y - 10f;

    // A totalDepth of zero or less means no door width was supplied, so one is derived to fill the
    // length. Otherwise the given width is kept and the anchors are respread after the loop.
    boolean considerDoubleModule = (config2.totalDepth <= 0.0f);

    if (considerDoubleModule) {
      final float lengthToFill = config2.length;
      final float backPanelThickness = PointCloud.getDimensions(config2.backPanelPoints).y;
      // Neighbouring doors overlap by one back panel thickness at each of the sideCount - 1 joins.
      // Length 300, 3 sides and thickness 20 give (300 + 40) / 3 = 113.33 per door.
      config2.totalDepth = (lengthToFill + ((config2.sideCount - 1) * backPanelThickness))
          / config2.sideCount;
    }
    // With totalDepth 113.33, panel thickness 20 and a profile y offset of 2, the width is 113.33
    // - (10 - 2) * 2 = 97.33.
    config2.width = config2.totalDepth - ((PointCloud.getDimensions(config2.backPanelPoints).y / 2f)
        - CupboardFrame.profileOffset(config2.profileName).y) * 2f;

    // Rebuild slot.
    final Array<AnchorSlot> slots4 = new Array<>();
    // Same y extent of backPanelPoints that served as the thickness above, used here as the
    // per-door overlap step.
    final float backPanelHeight = PointCloud
        .getDimensions(config2.backPanelPoints).y;

    // Each slot copies the name, id and first filter tag of the first configured anchor entry and
    // appends the door index, so that entry and its tags must exist.
    for (int doorIndex = 0; doorIndex < config2.sideCount; doorIndex++) {
      final String doorNum = String.valueOf(doorIndex);
      final AnchorSlot anchorSlot = new AnchorSlot();
      anchorSlot.name = config2.anchors.entries.first().name + " " + doorNum;
      anchorSlot.id = config2.anchors.entries.first().id + "_" + doorNum;
      final Filter filter = new Filter();
      filter.tags = new Array<>();
      filter.tags.add(config2.anchors.entries.first().filter.tags.first());
      anchorSlot.filter = filter;

      // Alignment
      final float anchorX = (doorIndex * backPanelHeight)
          + ((config2.length * 0.5f) - ((doorIndex + 0.5f) * config2.totalDepth));

      // The door sits on the bottom rail with the 5 unit gap of the 10 taken off its height, so its
      // centre is half the door height above that.
      final float anchorY = (config2.height * 0.5f) + railDimensions.y + 5f;

      // Even doors at the back, odd doors at the front.
      final CupboardDoor.DoorSide doorSide = (doorIndex % 2 == 0)
          ? CupboardDoor.DoorSide.BACK
          : CupboardDoor.DoorSide.FRONT;
      // Only FRONT or BACK can occur, so every slot gets one of two fixed depths, alternating with
      // the door index.
      final float anchorZ =
          (doorSide == CupboardDoor.DoorSide.FRONT)
              ? 39.65f
              : -3.6499996f;
      anchorSlot.position = new Vector3(anchorX, anchorY, anchorZ);
      anchorSlot.rotation = new Quaternion();

      slots4.add(anchorSlot);
    }

    // With a given door width: shift the last door and spread the middle doors along the length.
    if (!considerDoubleModule) {
      // Fixed-width case: the last slot is moved by the overlap total plus the gap between length
      // and filled length, while the first slot keeps its loop value.
      final Vector3 lastAnchor = slots4.get(slots4.size - 1).position;

      final float filledLength = config2.sideCount * config2.totalDepth;
      lastAnchor.x = lastAnchor.x
          - (((config2.sideCount - 1) * backPanelHeight) + (config2.length - filledLength));

      // Middle slots use this evenly spread overlap instead of the panel thickness. For example,
      // length 300 with 3 doors of 120 gives a filled length of 360 and a step of 30, and the
      // slots end up at 90, 0 and -90.
      final float step = (filledLength - config2.length) / (config2.sideCount - 1);

      for (int it = 1; it < slots4.size - 1; it++) {
        final Vector3 anchorPos = slots4.get(it).position;

        final float anchorX = (it * step)
            + ((config2.length * 0.5f) - ((it + 0.5f) * config2.totalDepth));

        anchorPos.x = anchorX;
      }
    }

    /* ANCHOR SLOTS */
    slotConfig.entries.clear();
    // Only the slots built here remain; source is cleared alongside them.
    slotConfig.entries.addAll(slots4);
    slotConfig.source = null;

    final int size = slots4.size;
    // One null per slot, so the list size matches slotConfig.entries and can be indexed by slot
    // position.
    this.slots = new Array<>(size);
    for (int i = 0; i < slots4.size; i++) {
      this.slots.add(null);
    }

    final SymmetryIndex anchorConfig = slotConfig;
    final InnerArray anchorPoints = new InnerArray<>(16);
    final InnerArray<PoiEntry> poiDataEntries = new InnerArray<>(16);
    // The structural POI is added first, so door POIs follow it in slot order.
    final PoiEntry structure = new PoiEntry();
    structure.isStructural = true;
    structure.anchorIds = new ArrayList<>(0);
    structure.position =
        new Vector3(-config2.length * 0.5f, config2.depth / 3f,
            PointCloud.getDimensions(config2.bottomRailPoints).x * 0.5f);
    structure.rotation = new Quaternion();
    structure.id = "POI_config_rails";
    structure.name = "Montants";
    poiDataEntries.add(structure);
    for (int doorIndex = 0; doorIndex < config2.sideCount; doorIndex++) {
      final PoiEntry entry = new PoiEntry();
      final AnchorSlot anchorSlot = anchorConfig.entries.get(doorIndex);
      entry.id = Strings2.concatIndex("POI_door_", doorIndex);
      entry.name = "Personnalisez votre porte";
      entry.rotation = new Quaternion();
      final Vector3 anchor = anchorSlot.position;
      // Each door POI uses its slot's x, half the depth for y, and 20 beyond the slot's z, and it
      // lists only that slot's id.
      entry.position = new Vector3(anchor.x,
          config2.depth * 0.5f,
          anchor.z + 20f);
      entry.anchorIds = new ArrayList<>();
      entry.anchorIds.add(anchorSlot.id);
      entry.isDoor = true;
      poiDataEntries.add(entry);
    }

    // Cleared before refilling so only the entries built here are kept.
    poiData.pois.clear();
    poiData.pois.addAll(poiDataEntries);
    poiData.points.clear();
    poiData.points.addAll(anchorPoints);

    /* Enhanced 3d model building. */

    frameObject = new CupboardPanels(this, config2);

    final float cupboardThickness = config2.thickness;
    // With no thickness, every current child is shifted by a fixed offset stored on the frame.
    if (cupboardThickness <= 0) {
      config2.offset = new Vector3(0f, 0f, -18f);
      setChildrenPosition(config2.offset);
    } else {
      // Four panels with nicheMaterial are built: two rotated about Z at x = plus and minus
      // (length / 2 + 5), one at y = depth + 5, and one rotated -90 degrees about X. Their z
      // values all include half the top rail's x extent.
      final float side2Length = PointCloud.getDimensions(config2.topRailPoints).x;
      float height;
      Panel asideRack; // all the aside parts of the rack
      height = side2Length / 2f;
      asideRack = new Panel(this,
          config2.depth,
          10f,
          config2.thickness + 10f,
          config2.settings.nicheMaterial);
      asideRack.setRotation(Vector3.Z, -90f, true);
      asideRack.setPosition(config2.length * 0.5f + 5f,
          config2.depth * 0.5f,
          -config2.thickness * 0.5f + 18f + height,
          true);
      asideRack = new Panel(this,
          config2.depth,
          10f,
          config2.thickness + 10f,
          config2.settings.nicheMaterial);
      asideRack.setRotation(Vector3.Z, -90f, true);
      asideRack.setPosition(-config2.length * 0.5f - 5f,
          config2.depth * 0.5f,
          -config2.thickness * 0.5f + 18f + height,
          true);
      asideRack = new Panel(this,
          config2.length + 20f,
          10f,
          config2.thickness,
          config2.settings.nicheMaterial);
      asideRack.setPosition(0f,
          config2.depth + 5f,
          -config2.thickness * 0.5f + 18f + height + 5f,
          true);
      asideRack = new Panel(this,
          config2.length + 20f,
          10f,
          config2.depth + 10f,
          config2.settings.nicheMaterial);
      asideRack.setRotation(Vector3.X, -90f, true);
      asideRack.setPosition(0f,
          config2.depth * 0.5f + 5f,
          -config2.thickness + 18f + height,
          true);

      final float height1 = PointCloud.getDimensions(config2.topRailPoints).x / 2f;
      final float height2 = config2.thickness - 105f;
      // The offset's z is (thickness - 105) minus half the top rail's x extent: thickness 300 with
      // an extent of 30 gives 195 - 15 = 180.
      final float height3 = height2 - height1;

      config2.offset = new Vector3(0f, 0f, height3);
      setChildrenPosition(config2.offset);
    }

    // Desktop only.

    final boolean desktop = Gdx.app.getType() == Application.ApplicationType.Desktop;
    // Only desktop builds attach doors here; on other platforms this constructor creates no
    // CupboardDoor.
    if (desktop) {
      // Prepare list of materials ids.
      final Array<String> materials = new Array<>();
      materials.add("Material_A");
      materials.add("Material_B");
      materials.add("Material_C");
      materials.add("Material_D");

      for (int doorIndex = 0; doorIndex < config2.sideCount; doorIndex++) {
        config2.settings.createColorMaterials(materials);
        // Structures cycle through DoorStructure values by doorIndex modulo their count, so the
        // pattern repeats once sideCount exceeds that count.
        final int structureIndex =
            doorIndex % CupboardDoor.DoorStructure.values().length;
        final CupboardDoor.DoorStructure randomStructure =
            CupboardDoor.DoorStructure.values()[structureIndex];
        // Each door takes the current nextId and advances it, so door ids stay distinct within the
        // frame.
        final long id2 = config2.nextId++;
        final InnerArray<Vector32> panelGeo = config2.backPanelPoints;
        final String material = config2.anchors.entries.first().filter.tags.first();
        // Ties each door to the slot built above with the same index.
        final String equivalentSlot = slotConfig.entries.get(doorIndex).id;
        final CupboardDoor door = new CupboardDoor(
            this,
            config2,
            randomStructure,
            id2,
            panelGeo,
            material,
            equivalentSlot,
            -1L,
            "debug"
        );
        // A failed attach is printed and skipped, so the remaining doors are still attached.
        try {
          attachAccessory(door, null, null, true, null);
        } catch (final AccessoryException exception) {
          exception.printStackTrace();
        }
      }

    } // Desktop.
  }

  /**
   * Shifts every child by the same offset, added to its own position, so the children keep their
   * placement relative to each other.
   */
  public final void setChildrenPosition(final Vector3 pos) {
    for (final BasicObj child : getChildren()) {
      child.setPosition(pos.x, pos.y, pos.z, true);
    }
  }

  @Override
  public boolean applyShadeToMeshes(
      AssetDescriptor2.RenderResourceDescriptor desc, InnerArray<String> slotIds,
      final long roomTimestamp,
      final boolean forward
  ) {
    // The lookup key is the wall material's id at call time.
    final String groupId = config2.settings.wallMaterial.id;

    // Make sure the model is loaded.

    if (!MapController.getUiBatch().isLoaded(desc.fileName, RenderResource.class)) {
      MapController.getUiBatch().loadDescriptor(desc);
      MapController.getUiBatch().finishLoading();
    }
    final RenderResource model = MapController.getUiBatch()
        .getTyped(desc.fileName, RenderResource.class);

    // Find the material with the given id.

    MaterialGroup requestedMaterial = null;
    // The cast requires the loaded resource to be a MaterialScaler. The first group whose id
    // equals groupId ignoring case, or whose materialIds contain it, is chosen, and the continue
    // skips the remaining groups.
    for (final MaterialGroup mat : ((MaterialScaler) model).groups) {
      if (requestedMaterial != null) continue;

      final boolean matched = mat.id.equalsIgnoreCase(groupId);
      if (matched) {
        requestedMaterial = mat;
      } else {
        InnerArray<String> materialIds = mat.materialIds;
        if (materialIds == null || materialIds.size <= 0) {
          continue;
        }

        final String subMaterialId = groupId;
        for (String materialId : materialIds) {
          if (materialId.equalsIgnoreCase(subMaterialId)) {
            requestedMaterial = mat;
            break;
          }
        }
      }
    }

    // Apply shade to doors if a corresponding material is found.

    if (requestedMaterial != null) {
      for (final BasicObj child : this.getChildren()) {
        // Only direct children that are CupboardDoor are shaded, each with the same descriptor and
        // slots but its own objectId in the timestamp argument.
        if (child instanceof CupboardDoor) {
          final FurnitureObj door = (CupboardDoor) child;
          door.applyShadeToMeshes(desc, slotIds, door.objectId, forward);
        }
      }

      // Apply shade to the cupboard.
      super.applyShadeToMeshes(desc, slotIds, roomTimestamp, false);

      // Copy the found material into the wall material, keeping the wall material id.
      final String id = config2.settings.wallMaterial.id;
      // The id is saved and written back, so the next call searches for the same groupId even
      // though the wall material now carries the found group's settings.
      config2.settings.wallMaterial = requestedMaterial.copy();
      config2.settings.wallMaterial.id = id;
    } else {
      super.applyShadeToMeshes(desc, slotIds, roomTimestamp, forward);
    }

    // True is returned whether or not a matching group was found.
    return true;
  }
}
