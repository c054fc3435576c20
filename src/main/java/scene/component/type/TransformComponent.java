package scene.component.type;

import model.config.EmitterConfig;
import model.config.ParticleBase;
import scene.MaterialSource;

/**
 * Builds line and ellipse meshes; the type is also the key the builder is registered under in the component registry.
 */
public interface TransformComponent
{
	MaterialSource buildLinesAndEllipses(String name, Iterable<ParticleBase> lines, Iterable<EmitterConfig> ellipses);
}
