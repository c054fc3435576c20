/*
 * Serves as the base for 3D transforms that report per-axis scale. fillTranslation and fillScale
 * write into the caller's vector and return it. TEMP_QUAT is a single shared quaternion that
 * Matrix42.setToRotation reuses.
 */
package math.matrix;

import app.math.vector.vec3.Vector3Base;
import app.math.vector.vec4.Quaternion2;

/**
 * 3D变换对象
 */
public abstract class Transformable<C extends Transformable> implements SelfType<C> {

    public static final Quaternion2 TEMP_QUAT = new Quaternion2();

    public abstract float getScaleY();

    public abstract float getScaleX();

    public abstract float getScaleZ();

    @SuppressWarnings("CastToConcreteClass")
    public <V extends Vector3Base<V>> V fillTranslation(V vec) {
        // The cast means the receiver has to be a Matrix42. Elements 12–14 form the translation
        // column of its column-major layout.
        float[] values = ((Matrix42) this).values;
        vec.set(values[12], values[13], values[14]);
        return vec;
    }

    public <V extends Vector3Base<V>> V fillScale(V vec) {
        vec.set(getScaleX(), getScaleY(), getScaleZ());
        return vec;
    }
}
