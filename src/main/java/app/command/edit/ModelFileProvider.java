/*
 * Content loader that returns the Model3D's primary value unchanged; the private constructor
 * leaves INSTANCE as the only instance.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;


public final class ModelFileProvider implements CmdLoadJson.LoaderRegistry.ContentLoader<Object>
{

	public static final ModelFileProvider INSTANCE = new ModelFileProvider();


	private ModelFileProvider()
	{
	}

	@Override
	public final Object load(Model3D<String> context)
	{
		return context.primary;
	}
}
