package sdk.toast;

/**
 * Marker type with no members; ToastPresenterHolder keeps one instance of it. While one is set,
 * the SDK's messages are shown by the app's own screens.
 */
public interface ToastPresenter {
}
