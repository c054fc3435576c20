/*
 * Callback that receives a clicked label's text together with its position.
 */
package app.ui.callbacks

interface LabelListener {
    fun onLabelClicked(label: String, position: Int)
}
