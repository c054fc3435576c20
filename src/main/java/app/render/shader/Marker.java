/*
 * Declares an interface with no members, so implementing it adds a type tag and no behaviour.
 */
package app.render.shader;

public interface Marker {
}
