/*
 * Callback mapping one argument to a result, marked as a Lambda.
 */
package app.function;

public interface Function2<T, R> extends Lambda {

  R apply(T t);
}
