package model.config;

import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;

/**
 * 发射器配置
 */
public class EmitterConfig {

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


    /**
     * 速度
     */
    public float velocity;

    /**
     * 加速度
     */
    public float acceleration;

    /**
     * 重力
     */
    public float gravity;

    /**
     * 风
     */
    public float wind;

    /**
     * 角度幅度
     */
    public final Vector22 angleRange = new Vector22(0f, 360f);

    /**
     * 点数量
     */
    public int pointCount = 6;
}
