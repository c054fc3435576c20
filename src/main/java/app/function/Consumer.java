/*
 * Callback that consumes one value and gives no result, marked as a Procedure.
 */
package app.function;

public interface Consumer<T> extends Procedure {

  void accept(T value);
}
