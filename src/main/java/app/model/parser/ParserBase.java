package app.model.parser;

import app.model.io.material.MaterialLoader;
import engine.loading.params.AssetParameters;
import scene.model.Model2;

/**
 * Holds the asset data, its loader and the raw content of one parse. All three are public and set
 * only by the constructor.
 */
public abstract class ParserBase<P extends AssetParameters, DataContent> {
	/**
	 * Data object relative to an asset that is to be parsed.
	 */
	public P data;

	/**
	 * Loader of the current asset being parsed.
	 */
	public MaterialLoader<P, DataContent> loader;

	/**
	 * Data content object relative to the current data being parsed,
	 * e.g. a JsonValue for JSON-based files.
	 */
	public DataContent dataContent;

	public ParserBase (
		MaterialLoader<P, DataContent> loader,
		P p,
		DataContent dataContent
	) {
		this.loader = loader;
		this.data = p;
		this.dataContent = dataContent;
	}

	/** Reads the model content into the given model. */
	public abstract void parseModel(Model2 model);
}
