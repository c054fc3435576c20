/*
 * Callback taking no arguments and returning nothing, marked as a Procedure.
 */
package app.function;

public interface Action extends Procedure {

  void call();
}
