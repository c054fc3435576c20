/*
 * Callback mapping two arguments to a result, marked as a Lambda.
 */
package app.function;

public interface BiFunction<T1, T2, R> extends Lambda {

  R apply(T1 t1, T2 t2);
}
