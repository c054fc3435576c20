package math.matrix;

/**
 * 自身类型标记
 */
public interface SelfType<T extends SelfType> {

}
