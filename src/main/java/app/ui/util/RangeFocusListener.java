package app.ui.util;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

/**
 * An on focus change listener that sets the limits of a range to the edit text it is attached to.
 * If the input value < min value then the input value is set to the minimum value.
 * If the input value > max value then the input value is set to the maximum value.
 */
public class RangeFocusListener implements View.OnFocusChangeListener {
    public final int minValue;
    public final int maxValue;

    /**
     * The placeholder argument is ignored; minValue is assumed not to exceed maxValue.
     */
    public RangeFocusListener(int minValue, int maxValue, Placeholder placeholder) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Clamping happens only when focus is lost, so out-of-range text can stay while the field
        // is being edited.
        if (!hasFocus)
            try {
                // Empty or non-numeric text throws here and falls through to resetting the field
                // to minValue.
                int clampedValue = Integer.valueOf(((EditText) view).getText().toString());
                if (clampedValue < this.minValue)
                    clampedValue = this.minValue;
                else if (clampedValue > this.maxValue)
                    clampedValue = this.maxValue;

                final int finalClampedValue = clampedValue;
                // Posted instead of set directly so the text changes after the focus change
                // finishes; with min 1 and max 10, "25" becomes "10".
                view.post(() -> ((EditText) view).setText(String.format(Locale.getDefault(), "%d", finalClampedValue)));
            } catch (NumberFormatException numberFormatException) {

                view.post(() -> ((EditText) view).setText(String.format(Locale.getDefault(), "%d", minValue)));
            }
    }
}
