package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import engine.asset.parse.EmbeddedParseContext;
import subscription.Provider;

/**
 * Shared stateless extractor; it assumes the model's context is an EmbeddedParseContext, else the
 * cast throws.
 */
public final class ModelDataProvider implements Provider.Extractor
{

	public static final ModelDataProvider INSTANCE = new ModelDataProvider();


	private ModelDataProvider()
	{
	}

	@Override
	public final Object extractValue(Model3D context)
	{
		return ((EmbeddedParseContext) context.context).content;
	}
}
