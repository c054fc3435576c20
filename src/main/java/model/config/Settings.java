/*
 * Groups mutable display settings: a label, flags, a tint and a scale, along with four-slot arrays
 * of tints and scales. ExtendedSettings adds a texture region, four points, alpha and locking. The
 * array slots start out null; only the single tint and scale objects are allocated here, so
 * callers must fill each slot before reading it.
 */
package model.config;

import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import scene.texture.TextureRegion2;

public class Settings {

    /**
     * 标签
     */
    public String label;

    /**
     * 标志
     */
    public boolean flagged;

    /**
     * 着色
     */
    public final Color2[] tints = new Color2[4];

    /**
     * 着色
     */
    public final Color2 tint = new Color2();

    /**
     * 缩放
     */
    public final Vector32[] scales = new Vector32[4];

    /**
     * 缩放
     */
    public final Vector32 scale = new Vector32(0);

    /**
     * 活动
     */
    public boolean enabled = true;

    /**
     * points has four null slots until a caller assigns them, and alpha starts fully opaque at 1.
     */
    public static class ExtendedSettings extends Settings {

        /**
         * 样式
         */
        public TextureRegion2 style;

        /**
         * 点
         */
        public final Vector22[] points = new Vector22[4];

        /**
         * 活动
         */
        public boolean active = true;

        /**
         * 透明度
         */
        public float alpha = 1;

        /**
         * 锁定
         */
        public boolean locked;

    }
}
