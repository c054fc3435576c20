package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import subscription.Provider;

/**
 * Returns the model's file field unchanged, which may be null.
 */
public final class ModelFileProvider implements Provider.Extractor
{

	public static final ModelFileProvider INSTANCE = new ModelFileProvider();


	private ModelFileProvider()
	{
	}

	@Override
	public final Object extractValue(Model3D context)
	{
		return context.file;
	}
}
