/*
 * Declares PreferenceBridgeC as a ToastPresenter with no members of its own.
 */
package app.preferences

import sdk.toast.ToastPresenter

class PreferenceBridgeC : ToastPresenter
