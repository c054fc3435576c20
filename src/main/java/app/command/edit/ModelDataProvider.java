/*
 * Content loader that returns the model held by the Model3D's metadata, which must be an
 * EmbeddedParseContext or the cast fails; INSTANCE is the only instance.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import engine.loading.params.EmbeddedParseContext;

public final class ModelDataProvider implements CmdLoadJson.LoaderRegistry.ContentLoader<Object>
{

	public static final ModelDataProvider INSTANCE = new ModelDataProvider();


	private ModelDataProvider()
	{
	}

	@Override
	public final Object load(Model3D<String> context)
	{
		return ((EmbeddedParseContext) context.metadata).model;
	}
}
