/*
 * Empty marker supertype that the callback interfaces here extend, directly or through Procedure.
 */
package app.function;

public interface Lambda {
}
