/*
 * Abstract 2D drawing surface with a begin and end bracket, colour state, and texture and text
 * drawing. Subclasses supply every operation except drawRect.
 */
package app.render.pass2;

import app.math.vector.vec4.Color2;
import app.render.shader.settings.ShaderSettings;
import scene.texture.Texture2;

public abstract class Renderer
{
    public abstract void begin();

    public abstract void setColor(float a, float r, float g, float b);
    // only sets the current colour from the given colour's components
    public void drawRect(Color2 color){
        // The colour's alpha goes first, matching setColor's a, r, g, b parameter order.
        setColor(color.alpha,color.red,color.green,color.blue);
    }
    public abstract void drawTexture(Texture2 texture, float width, float height, float x, float y);
    public abstract void drawText(ShaderSettings config, String text, float x, float y);

    public abstract void end();

    public abstract void flush();

    public abstract void reset();

    public abstract void finish();
}
