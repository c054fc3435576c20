/*
 * Declares a memberless final class; nothing in it holds state or runs logic.
 */
package app.cart.configurator;

public final class ExportSwitchMaps {
}
