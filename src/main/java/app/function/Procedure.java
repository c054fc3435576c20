package app.function;

/**
 * Empty marker narrowing Lambda to the callbacks here that return nothing.
 */
public interface Procedure extends Lambda {
}
