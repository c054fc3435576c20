/*
 * Moves a SliderItem's cached selection one step down (index 0) or up (index 1), clamped to the
 * slider's minimum or maximum. It then passes the slider and the new value to the slider's raw
 * change listener. Other index values throw.
 */
package unnamed;

import android.view.View;

import app.settings.item.SliderItem;

public final class StepClickListener implements View.OnClickListener {
    // 0 steps down, 1 steps up.
    public final int index;
    public final Object slider;

    public StepClickListener(int index, Object slider) {
        this.index = index;
        this.slider = slider;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            SliderItem sliderItem = (SliderItem) this.slider;
            // Example: minimum 0, selection 3 and step 5 give max(0, -2) = 0. The listener is
            // still called when clamping leaves the value unchanged.
            sliderItem.cachedSelection = Math.max(sliderItem.minimumValue, sliderItem.cachedSelection - sliderItem.stepSize);
            sliderItem.rawChangeListener.invoke(sliderItem, Integer.valueOf(sliderItem.cachedSelection));
        } else if (i == 1) {
            SliderItem sliderItem = (SliderItem) this.slider;
            sliderItem.cachedSelection = Math.min(sliderItem.maximumValue, sliderItem.cachedSelection + sliderItem.stepSize);
            sliderItem.rawChangeListener.invoke(sliderItem, Integer.valueOf(sliderItem.cachedSelection));
        } else {
            throw null;
        }
    }
}
