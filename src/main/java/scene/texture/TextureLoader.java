/*
 * Loads a texture by file name, either as Texture2 or as a requested subtype.
 */
package scene.texture;

public interface TextureLoader
{
    <Texture extends Texture2> Texture loadAs(String fileName, Class<Texture> type);

    Texture2 load(String fileName);
}
