/*
 * Turns a tap on a product button into a configurator input sent to the ServiceLocator's input
 * listener. Mode 0 sends ADD_TO_CART, mode 1 sends DIRECT_SEND_BUTTON_MAIN, and mode 2 sends
 * DIRECT_SEND_BUTTON_SECONDARY. The three shared instances are created once in static fields, so
 * callers can reuse them instead of constructing new ones.
 */
package unnamed;

import android.view.View;

import ui.listeners.ConfiguratorInputsListener;
import app.analytics.ServiceLocator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProductButtonAction extends Lambda implements Function1 {
    public static final ProductButtonAction addToCartHandler = new ProductButtonAction(0);
    public static final ProductButtonAction sendMainHandler = new ProductButtonAction(1);
    public static final ProductButtonAction sendSecondaryHandler = new ProductButtonAction(2);
    public final int mode;

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        if (i == 0) {
            View view = (View) obj;
            // The tapped view is only checked for null, which throws with the name "it"; it is not
            // otherwise used.
            if (view == null) {
                Intrinsics.throwJavaNpe("it");
                throw null;
            }
            // The input listener is fetched on every call, so whichever listener the locator holds
            // at tap time receives the input.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.ADD_TO_CART);
            return Unit.INSTANCE;
        } else if (i == 1) {
            View view = (View) obj;
            if (view == null) {
                Intrinsics.throwJavaNpe("it");
                throw null;
            }
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN);
            return Unit.INSTANCE;
        } else if (i == 2) {
            View view = (View) obj;
            if (view == null) {
                Intrinsics.throwJavaNpe("it");
                throw null;
            }
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY);
            return Unit.INSTANCE;
        } else {
            // Modes other than 0, 1 and 2 throw a NullPointerException.
            throw null;
        }
    }

    public ProductButtonAction(int mode) {
        // super(1) declares the arity: the tapped View.
        super(1);
        this.mode = mode;
    }
}
