/*
 * Declares no methods or constants, so it adds only a type.
 */
package app.ui.util;

public interface TrendCache {}
