/*
 * Callback that consumes two values and gives no result, marked as a Procedure.
 */
package app.function;

public interface BiConsumer<T1, T2> extends Procedure {

  void accept(T1 t1, T2 t2);
}
