/*
 * Two mutable light records grouped in one holder; both start white and not visible.
 */
package d.a.e.a.asset.component;

import com.badlogic.gdx.graphics.Color;

import app.math.vector.vec3.Vector32;

/**
 * The lights an environment brings to the renderables it lights.
 */
public class Lights {

    /**
     * A light at a point: {@code transform} is its colour, {@code color} its position, and
     * {@code visible} whether it follows the camera.
     */
    public static class PointLight {
        /**
         * Copies white into a new Color, so editing this light never changes the shared
         * Color.WHITE constant.
         */
        public final Color transform = new Color(Color.WHITE);
        /**
         * Final: its value is changed in place, never replaced.
         */
        public final Vector32 color = new Vector32();
        /**
         * False until set.
         */
        public boolean visible;
    }

    /**
     * A light from a direction: {@code transform} is its colour, {@code color} its direction, and
     * {@code visible} whether it follows the camera.
     */
    public static class DirectionalLight {
        /**
         * Same layout and defaults as PointLight.
         */
        public final Color transform = new Color(Color.WHITE);
        public final Vector32 color = new Vector32();
        public boolean visible;
    }
}
