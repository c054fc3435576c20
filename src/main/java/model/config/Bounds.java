package model.config;

/**
 * 边界
 */
public class Bounds {
    /**
     * x
     */
    public float x;

    /**
     * y
     */
    public float y;

    /**
     * 宽度
     */
    public float width;

    /**
     * 高度
     */
    public float height;

}
