/*
 * Holds a slider row's label, range, step and current value, and owns the SeekBar listener that
 * turns bar progress into that value. The listener is created once with the item, so every SeekBar
 * it is bound to reports to this same item.
 */
package app.settings.item

import android.widget.SeekBar

/**
 * A settings row with a slider between [minimumValue] and [maximumValue], moved by the bar or by
 * steps of [stepSize]; each new selection goes to the listener given at construction.
 */
class SliderItem(
        position: Int,
        val label: String,
        @JvmField val minimumValue: Int,
        @JvmField val maximumValue: Int,
        @JvmField val stepSize: Int,
        selection: Int,
        @JvmField val rawChangeListener: (SliderItem, Number) -> Unit) : SettingsItem(SettingsItem.ItemType.SLIDER, position) {

    /**
     * Starts at the selection given, without being clamped to the minimum..maximum range.
     */
    @JvmField
    var cachedSelection: Int = selection

    /** The bar runs from 0 to maximumValue - minimumValue; its progress is the selection's offset. */
    @JvmField
    val changeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set by code arrives with fromUser false and is ignored, so restoring the
            // bar's position does not call the listener.
            if (fromUser) {
                // Adds the offset back to the minimum: a minimum of 10 and progress 5 give 15, and
                // progress 0 gives the minimum itself.
                cachedSelection = minimumValue + progress
                // cachedSelection is updated first, so the listener already sees the new value on
                // the item.
                rawChangeListener(this@SliderItem, cachedSelection)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
