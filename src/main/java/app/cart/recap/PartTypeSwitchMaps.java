/*
 * Declares a memberless final class; being final, no other class can extend it.
 */
package app.cart.recap;

public final class PartTypeSwitchMaps {
}
