/*
 * Button states; only Hidden reports isButtonDisplayed false, while Enabled and Disabled both
 * report true.
 */
package app.configurator.state

enum class ButtonState(val isButtonDisplayed: Boolean) {
    Hidden(false), Enabled(true), Disabled(true);
}
