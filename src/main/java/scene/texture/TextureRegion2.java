/*
 * Describes a rectangle of a texture both in pixels and as UV coordinates. setRegion turns a pixel
 * rectangle into normalised UVs and passes them to setUV. setUV recomputes the pixel size, pulls a
 * one-pixel region a quarter texel inward on each side, and stores v flipped as 1 - v. Both
 * methods read the texture's size, so the texture must be set first; the no-argument constructor
 * leaves it null.
 */
package scene.texture;

import app.math.vector.vec2.Vector22;

public class TextureRegion2
{
    public Texture2 texture;

    public int regionWidth;

    public int regionHeight;

    public final Vector22 uvMin = new Vector22();
    public final Vector22 uvMax = new Vector22();

    public TextureRegion2()
    {



    }

    public TextureRegion2(Texture2 texture)
    {
        this.texture = texture;
        setRegion(0, 0, texture.getWidth(), texture.getHeight());
    }

    public TextureRegion2(Texture2 texture, int x, int y, int width, int height)
    {
        this.texture = texture;
        setRegion(x, y, width, height);
    }

    public void setTexture(Texture2 texture)
    {
        this.texture = texture;
        setRegion(0, 0, texture.getWidth(), texture.getHeight());
    }

    public void setRegion(int x, int y, int width, int height)
    {
        float invTexWidth = 1f / texture.getWidth();
        float invTexHeight = 1f / texture.getHeight();
        // Example: for a texture 256 wide, x = 64 and width = 64 give u = 0.25 and u2 = 0.5.
        setUV(x * invTexWidth, y * invTexHeight, (x + width) * invTexWidth, (y + height) * invTexHeight);
        // This overwrites the rounded size that setUV just computed with the exact absolute pixel
        // size.
        this.regionWidth = Math.abs(width);
        this.regionHeight = Math.abs(height);
    }

    public void setUV(float u, float v, float u2, float v2)
    {
        int texWidth = texture.getWidth();
        int texHeight = texture.getHeight();

        this.regionWidth = Math.round(Math.abs(u2 - u) * texWidth);
        this.regionHeight = Math.round(Math.abs(v2 - v) * texHeight);

        // Example: in a 4x4 texture, a one-pixel region from u 0.25 to 0.5 is moved in by 0.0625
        // on each side, to 0.3125 and 0.4375.
        if (this.regionWidth == 1 && this.regionHeight == 1)
        {
            float adjustX = 0.25f / texWidth;
            u += adjustX;
            u2 -= adjustX;

            float adjustY = 0.25f / texHeight;
            v += adjustY;
            v2 -= adjustY;
        }

        this.uvMin.x = u;
        // v is stored flipped; for example, v = 0.25 and v2 = 0.5 become uvMin.y = 0.75 and
        // uvMax.y = 0.5.
        this.uvMin.y = 1f - v;

        this.uvMax.x = u2;
        this.uvMax.y = 1f - v2;
    }
}
