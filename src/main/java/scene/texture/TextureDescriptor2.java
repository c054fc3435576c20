/*
 * Plain fields with no logic. UV scale starts at 1 and translation and offset at 0, an identity
 * mapping. Filters, wraps and resolution start null, dpi and both UV indices start at 0, and
 * mipmap and internal start false.
 */
package scene.texture;

import app.math.vector.vec2.Vector22;

/**
 * A material's reference to a texture file: where it is, which UV set and transform it uses, and
 * how it is sampled.
 */
public class TextureDescriptor2 {

    public String name;
    public String path;
    public String rawPath;
    public int uvIndex;
    public int texCoord;
    public Vector22 uvScale = new Vector22(1.0f);
    public Vector22 uvTranslation = new Vector22(0.0f);
    public Vector22 uvOffset = new Vector22(0.0f);
    public Texture2.TextureFilter minFilter;
    public Texture2.TextureFilter magFilter;
    public Texture2.TextureWrap uWrap;
    public Texture2.TextureWrap vWrap;
    public int dpi;
    public Vector22 resolution;
    public boolean mipmap;
    /** Whether the path is of the application's internal files rather than an absolute one. */
    public boolean internal;
}
