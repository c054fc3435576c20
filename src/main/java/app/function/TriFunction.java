/*
 * Callback mapping three arguments to a result, marked as a Lambda.
 */
package app.function;

public interface TriFunction<T1, T2, T3, R> extends Lambda {

  R apply(T1 t1, T2 t2, T3 t3);
}
