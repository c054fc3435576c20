/*
 * Load command for parametric cupboards built from FileModel inputs. A root model becomes a
 * RailsModel with a CupboardFrame made from the model's dimensions, side count, total depth,
 * profile type and option and JSON files. A cell becomes a CupboardDoor that reuses the frame of a
 * RailsModel found by configuration instance id. Attaching a child only creates POIs on the
 * parent, accessories are attached with the recovery flag forced to false, and no symmetry index
 * or POI data is produced.
 */
package app.command.edit;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.cupboard.profile.CupboardDoor;
import app.cupboard.profile.CupboardFrame;
import app.cupboard.profile.RailsModel;
import app.model.FileModel;
import app.layout.arranger.SceneController;
import app.placement.errors.AccessoryException;
import app.placement.errors.AccessoryNoRoomException;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import app.serial.anchor.PoiData;
import app.serial.symmetry.SymmetryIndex;

import java.io.File;
import java.util.Map;

public class CmdLoadParam extends LoadCommand {

//-------------
// Constructor
//-------------
  public CmdLoadParam (final SceneController manager) {
    super (manager);
    label = "CmdLoadParam";
  }



//----------------------
// Instances Management
//----------------------
  @Override
  public void attachTo(final FurnitureObj parent, final FurnitureObj child) {
    // The child is ignored; the parent is passed to its own createPois.
    parent.createPois(parent);
  }


  @Override
  public FurnitureObj createObject(final Model3D <File> model) {
    // Any other Model3D type is rejected with a GdxRuntimeException before the cast.
    if (!(model instanceof FileModel)) throw new GdxRuntimeException("Not a valid ModelParam instance");
    final FileModel modelparam = (FileModel) model;
    // options and json are cast to File, so they must hold File values or a ClassCastException
    // follows.
    final CupboardFrame config = new CupboardFrame(modelparam.length, modelparam.depth, modelparam.thickness, modelparam.sideCount, modelparam.totalDepth, modelparam.instanceId, (File) modelparam.options, modelparam.profileType, (File) modelparam.json);
    // The null parent makes the rails model a root.
    return new RailsModel(null, config, model.name);
  }

  @Override
  public SceneItem createCell(final Model3D <File> model, final FurnitureObj p) {
    // The parent is looked up by the model's configuration instance id, not taken from p. It must be a RailsModel,
    // whose frame config the door reuses.
    final FurnitureObj parentInstance = manager.arranger.findById(model.configurationInstanceId);
    // The instanceof test also rejects a null lookup result, so an unknown configuration id throws
    // here.
    if (!(parentInstance instanceof RailsModel)) throw new GdxRuntimeException("Not a valid parentInstanceID : should match a Cupboard instance ID");

    final CupboardFrame config = ((RailsModel) parentInstance).config2;
    // p is also cast to RailsModel, so the direct parent must be a rails model too, though it may
    // be a different instance from the one found by id.
    return new CupboardDoor((RailsModel) p,  config,  model.primary, model.secondary, model.instanceId, model.anchorTarget, model.parentId, model.name);
  }



  //------------------------
// Accessories Managements
//------------------------


  /**
   * Attaches the accessory like the parent loader, always passing false as the recovery flag.
   */
  @Override
  public void attachAccessory(final FurnitureObj furniture, final SceneItem cellInstance, final boolean hasBeenRecovered, final Map<SceneItem, FurnitureObj> notifAdded, final boolean isTrackingOn, final Model3D.Pose callback)
      throws AccessoryException, AccessoryNoRoomException  {
    super.attachAccessory(furniture, cellInstance, false, notifAdded, isTrackingOn, callback);
  }

  @Override
  public SymmetryIndex createDescriptor (final Model3D<File> model) {
    // Always null, whatever the model.
    return null;
  }

  @Override
  public PoiData createAttributes(final Model3D<File> model) {
    return null;
  }

}
