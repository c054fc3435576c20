/*
 * Derives distance and resizing from the squared length, squared distance and scale that each
 * subclass supplies.
 */
package app.math.vector;

public abstract class VectorBase<T extends VectorBase> {
    public abstract float lengthSquared();

    public abstract T scale(float factor);

    public abstract float distanceSquared(T other);

    public float distance(T other) {
        return (float) Math.sqrt((double) distanceSquared(other));
    }

    public T setLength(float length) {
        // The factor is sqrt(length²/lengthSquared). For example, (3,4) set to length 10 gives
        // sqrt(100/25) = 2, so the result is (6,8).
        return scale((float) Math.sqrt((double) ((length * length) / lengthSquared())));
    }
}
