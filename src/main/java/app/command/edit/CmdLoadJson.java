/*
 * Model loader for string-referenced models that builds scene objects from a Model3D. It rewrites
 * the reference path to forward slashes, picks a content loader by the path's file extension
 * through the static registry, and wraps the loaded content with the model's metadata in a
 * material descriptor. A composite model becomes a RoomCompositeObj root with an AnnotatedObj main
 * object; any other model becomes a FurnitureObj root with a NamedPoint. Cells follow the same
 * split, and a cell whose furniture's root parent is a room composite is also annotated. Secondary
 * JSON, when present, is parsed into a symmetry index or into POI data.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import composite.AnnotatedObj;
import composite.RoomCompositeObj;
import app.layout.arranger.SceneController;
import app.scene.objects.FurnitureObj;
import app.scene.objects.NamedPoint;
import app.scene.objects.SceneItem;
import app.serial.anchor.PoiData;
import app.serial.symmetry.SymmetryIndex;
import asset.AssetDescriptor2.MaterialDescriptor;
import asset.AssetDescriptor2.RenderResourceDescriptor;
import app.model.data.DataContent;
import engine.loading.params.StreamParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class CmdLoadJson extends AbstractModelLoader <String> {
  /**
   * Shared by every instance and built once at class load with a fixed extension table.
   */
  public static final LoaderRegistry loaders = new LoaderRegistry ();

  public CmdLoadJson (final SceneController manager) {
    super (manager);
    label = "CmdLoadJson";
  }

  @Override
  public SceneItem createCell (final Model3D <String> model, final FurnitureObj p) {
    // quoteReplacement doubles a backslash separator, and that pair used as a regex matches one
    // backslash, so "models\chair.g3dj" becomes "models/chair.g3dj"; where the separator is
    // already '/', the call changes nothing.
    final String path = model.reference.replaceAll (Matcher.quoteReplacement (File.separator), "/");
    final SceneItem instance_ = new SceneItem (p, model.instanceId, model.anchorTarget, model.parentId, model.name);
    final MaterialDescriptor <?> shadeInfo = new MaterialDescriptor <> (path, model.metadata, loaders.load (path, model));
    if ((p.getRootParent () instanceof RoomCompositeObj) || model.isComposite) instance_.mainObj = new AnnotatedObj (instance_, shadeInfo);
    else instance_.mainObj = new NamedPoint (instance_, shadeInfo);
    return instance_;
  }


  @Override
  public FurnitureObj createObject (final Model3D <String> model) {
    final String path = model.reference.replaceAll (Matcher.quoteReplacement (File.separator), "/");
    final MaterialDescriptor <?> shadeInfo = new MaterialDescriptor <> (path, model.metadata, loaders.load (path, model));
    final FurnitureObj rootInstance;
    if (model.isComposite) {
      // Root objects are created with a null parent.
      rootInstance = new RoomCompositeObj (null, model.instanceId, model.name);
      rootInstance.mainObj = new AnnotatedObj (rootInstance, shadeInfo);
    } else {
      rootInstance = new FurnitureObj (null,  model.instanceId, model.name);
      rootInstance.mainObj = new NamedPoint (rootInstance, shadeInfo);
    }
    return rootInstance;
  }


  @Override
  public SymmetryIndex createDescriptor (final Model3D <String> model) {
    // Returns null when there is no secondary JSON; otherwise it parses the JSON with the Json
    // instance returned by getJson.
    return model.secondary != null ? getJson ().fromJson (SymmetryIndex.class, model.secondary) : null;
  }


  @Override
  public PoiData createAttributes (final Model3D <String> model) {
    return model.secondary != null ? getJson ().fromJson (PoiData.class, model.secondary) : null;
  }


  @Override
  public RenderResourceDescriptor <?> createShadeInfo (final Model3D <String> model) {
    // Unlike createCell and createObject, this method accepts a null reference and returns null
    // instead of a descriptor.
    final String path = model.reference != null ? model.reference.replaceAll (Matcher.quoteReplacement (File.separator), "/") : null;
    return path != null ? new RenderResourceDescriptor <> (path, model.metadata) : null;
  }


  /**
   * Maps a file extension to the loader of the file's content.
   */
  public static final class LoaderRegistry {
    /**
     * Keys include the leading dot, matching the substring that load extracts.
     */
    public final HashMap <String, ContentLoader <?>> loaders = new HashMap <> ();


    private LoaderRegistry () {
      loaders.put (".g3dj", ModelFileProvider.INSTANCE);
      loaders.put (".gltf", ModelFileProvider.INSTANCE);
      loaders.put (".obj", ModelFileProvider.INSTANCE);
      // Wraps the stored bytes without copying and reads them as little-endian. Fails with
      // ClassCastException if the content is not a DataContent.
      loaders.put (".glb", (ContentLoader <ByteBuffer>) model -> ByteBuffer.wrap (((DataContent) model.metadata).bytes).order (ByteOrder.LITTLE_ENDIAN));
      loaders.put (".3dx", ModelInfoProvider.INSTANCE);
      loaders.put (".bm3", ModelDataProvider.INSTANCE);
      // Rewinds the ByteArrayInputStream held in the stream params to its mark (the start unless
      // mark was called) before returning it, so repeated loads read from the same position; any
      // other metadata or stream type causes a ClassCastException.
      loaders.put (".i3db", (ContentLoader <Object>) model -> {((ByteArrayInputStream) ((StreamParams) model.metadata).stream).reset (); return ((StreamParams) model.metadata).stream;});
    }



    public Object load (final String path, final Model3D <String> param) {
      // The extension runs from the last dot to the end and is case-sensitive: "a/b.GLB" yields
      // ".GLB", which is not registered. A path with no dot makes lastIndexOf return -1, and
      // substring then throws.
      final String extension = path.substring (path.lastIndexOf ('.'));
      // An unregistered extension makes get return null, and the call here throws a
      // NullPointerException.
      return loaders.get (extension).load (param);
    }



    @FunctionalInterface
    public interface ContentLoader <FileContent> {
      FileContent load (Model3D <String> param);
    }

  }

}
