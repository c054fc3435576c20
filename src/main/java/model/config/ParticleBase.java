package model.config;

import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;

/**
 * 单元
 */
public class ParticleBase {

    /**
     * 名称
     */
    public String name;

    /**
     * 着色
     */
    public final Color2 tint = Colors.TRANSPARENT_BLUE.copy();

    /**
     * 缩放
     */
    public final Vector32 scale = new Vector32(0);

    /**
     * 旋转
     */
    public final Vector32 rotation = new Vector32(0);

}
