/*
 * presenter is public, so it can be read directly, and setPresenter(null) clears it again.
 */
package sdk.toast;

/**
 * Process-wide holder; the presenter stays null until set.
 */
public final class ToastPresenterHolder {
    public static ToastPresenter presenter;

    private ToastPresenterHolder() {
    }

    public static void setPresenter(ToastPresenter toastPresenter) {
        presenter = toastPresenter;
    }
}
