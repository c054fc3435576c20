package scene.component.type;

/**
 * Marker type; used as a key in the component registry.
 */
public interface TextureComponent
{



}
