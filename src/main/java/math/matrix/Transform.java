package math.matrix;

/**
 * 2D变换
 */
public abstract class Transform<C extends Transform> implements SelfType<C> {
}
