/*
 * Rejects any edit whose resulting text does not parse as an int or exceeds maxValue.
 */
package app.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class MaxValueInputFilter implements InputFilter {

    public final int maxValue;


    public MaxValueInputFilter(int maxValue, Placeholder placeholder) {
        this.maxValue = maxValue;
    }

    @Override
    @Nullable
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String sourceText = source.subSequence(start, end).toString();
            // Rebuilds the text as it would read after the edit. With maxValue 100, typing "5"
            // after "12" gives "125", so "" is returned and the "5" is dropped.
            int input = Integer.parseInt(dest.toString().substring(0, dstart) + sourceText +
                    dest.toString().substring(dend, dest.toString().length()));

            if (input <= maxValue)
                return null;
        }
        catch (NumberFormatException NF) {
            // the resulting text is not a number, so the change is rejected below
        }
        return "";
    }
}
