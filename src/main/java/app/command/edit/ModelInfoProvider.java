/*
 * Content loader that returns the model field of the Model3D's metadata cast to
 * EmbeddedParseContext, so other metadata types throw ClassCastException; INSTANCE is the only
 * instance.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import engine.loading.params.EmbeddedParseContext;

public final class ModelInfoProvider implements CmdLoadJson.LoaderRegistry.ContentLoader<Object>
{

	public static final ModelInfoProvider INSTANCE = new ModelInfoProvider();


	private ModelInfoProvider()
	{
	}

	@Override
	public final Object load(Model3D<String> context)
	{
		return ((EmbeddedParseContext) context.metadata).model;
	}
}
