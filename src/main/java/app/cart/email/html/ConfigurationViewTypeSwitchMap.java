/*
 * Declares an empty final class whose only constructor is the implicit public no-argument one.
 */
package app.cart.email.html;

public final class ConfigurationViewTypeSwitchMap {
}
