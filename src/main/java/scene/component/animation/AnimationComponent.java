package scene.component.animation;

import scene.MaterialSource;
import scene.material.MaterialWrapper;

/**
 * Merges model instances into one model; also the key of that service in the component registry.
 */
public interface AnimationComponent
{
    MaterialSource buildModel(Iterable<MaterialWrapper> instances);
}
