package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import engine.asset.parse.EmbeddedParseContext;
import subscription.Provider;

/**
 * Same extraction as ModelDataProvider: the content of the model's EmbeddedParseContext.
 */
public final class ModelInfoProvider implements Provider.Extractor
{

	public static final ModelInfoProvider INSTANCE = new ModelInfoProvider();


	private ModelInfoProvider()
	{
	}

	@Override
	public final Object extractValue(Model3D context)
	{
		return ((EmbeddedParseContext) context.context).content;
	}
}
