/*
 * Static, non-instantiable check for OpenGL ES 3.0; it reports false before libGDX's graphics
 * exist.
 */
package app.render;

import com.badlogic.gdx.Gdx;

/**
 * What the device's OpenGL supports.
 */
public final class GlSupport {

    private GlSupport() {
    }

    public static boolean isGl30() {
        return Gdx.graphics != null && Gdx.graphics.isGL30Available();
    }
}
