package scene.component.type;

import model.config.Settings;
import scene.MaterialSource;

/**
 * Builds quad meshes; the type is also the key the builder is registered under in the component registry.
 */
public interface TextureComponent
{
	MaterialSource buildQuad(String name, Settings settings);

	MaterialSource buildQuads(String name, Iterable<Settings> settings);
}
