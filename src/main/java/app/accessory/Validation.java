/*
 * The callback takes no arguments, so the panel must read the new layout itself.
 */
package app.accessory;

/**
 * A panel that lays itself out again when the layout of the screen changes.
 */
public interface Validation {

    void onLayoutChanged();
}
