package model.config;

/**
 * 粒子配置
 */
public class ParticleConfig extends ParticleBase {

    /**
     * 最小值
     */
    public float minValue;

    /**
     * 最大值
     */
    public float maxValue;

    /**
     * 样本数量
     */
    public int sampleCount = 6;
}
