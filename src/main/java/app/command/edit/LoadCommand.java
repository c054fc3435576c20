/*
 * Builds scene objects from file-based Model3D entries for the model loader: a root FurnitureObj,
 * child SceneItem cells, a SymmetryIndex and PoiData read as JSON from the secondary file, and a
 * render descriptor from the primary file. Each path is the file's absolute path with the platform
 * separator turned into forward slashes. Composite models get a RoomCompositeObj root with an
 * AnnotatedObj main object; other models get a plain FurnitureObj with a NamedPoint.
 */
package app.command.edit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.layout.arranger.SceneController;
import app.scene.objects.FurnitureObj;
import app.scene.objects.NamedPoint;
import app.scene.objects.SceneItem;
import composite.AnnotatedObj;
import composite.RoomCompositeObj;
import app.serial.anchor.PoiData;
import asset.AssetDescriptor2;
import app.serial.symmetry.SymmetryIndex;

import java.io.File;
import java.util.regex.Matcher;

public class LoadCommand extends AbstractModelLoader<File>
{

	/**
	 * @param manager the {@link SceneController}
	 */
	public LoadCommand(SceneController manager)
	{
		super(manager);
		label = "CmdLoad";
	}

	@Override
	public SceneItem createCell(Model3D<File> model, FurnitureObj parent)
	{
		// Example: on Windows a primary file at C:\models\chair.obj gives the asset path
		// C:/models/chair.obj.
		final String assetPath = model.primary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
		final SceneItem cell = new SceneItem(parent, model.instanceId, model.anchorTarget, model.parentId, model.name);
		final AssetDescriptor2.MaterialDescriptor desc = new AssetDescriptor2.MaterialDescriptor(assetPath, model.metadata);
		// A cell becomes an AnnotatedObj when its root ancestor is a room composite or the model
		// is itself composite, and a NamedPoint otherwise.
		if (parent.getRootParent() instanceof RoomCompositeObj || model.isComposite)
			cell.mainObj = new AnnotatedObj(cell, desc);
		else
			cell.mainObj = new NamedPoint(cell, desc);
		return cell;
	}

	@Override
	public FurnitureObj createObject(Model3D<File> model)
	{
		final String assetPath = model.primary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
		final AssetDescriptor2.MaterialDescriptor desc = new AssetDescriptor2.MaterialDescriptor(assetPath, model.metadata);
		final FurnitureObj root;
		if (model.isComposite)
		{
			root = new RoomCompositeObj(null, model.instanceId, model.name);
			root.mainObj = new AnnotatedObj(root, desc);
		}
		else
		{
			root = new FurnitureObj(null, model.instanceId, model.name);
			root.mainObj = new NamedPoint(root, desc);
		}
		return root;
	}

	@Override
	public SymmetryIndex createDescriptor(Model3D<File> model)
	{
		SymmetryIndex index = null;
		// Without a secondary file, or with an empty absolute path, no JSON is read and null is
		// returned.
		if (model.secondary != null && !model.secondary.getAbsolutePath().isEmpty())
		{
			String assetPath = model.secondary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
			FileHandle file = Gdx.files.absolute(assetPath);
			index = getJson().fromJson(SymmetryIndex.class, file);
		}
		return index;
	}

	@Override
	public PoiData createAttributes(Model3D<File> model)
	{
		PoiData data = null;
		if (model.secondary != null && !model.secondary.getAbsolutePath().isEmpty())
		{
			String assetPath = model.secondary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
			FileHandle file = Gdx.files.absolute(assetPath);
			data = getJson().fromJson(PoiData.class, file);
		}
		return data;
	}

	@Override
	public AssetDescriptor2.RenderResourceDescriptor createShadeInfo(Model3D<File> model)
	{
		// A null primary file yields a null descriptor instead of an exception.
		final String assetPath = (model.primary != null) ? model.primary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/") : null;
		return (model.primary != null) ? new AssetDescriptor2.RenderResourceDescriptor(assetPath, model.metadata) : null;
	}

}
