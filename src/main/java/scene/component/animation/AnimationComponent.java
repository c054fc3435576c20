package scene.component.animation;

/**
 * Marker type; used as a key in the component registry.
 */
public interface AnimationComponent
{




}
