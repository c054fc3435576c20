/*
 * Attaches a settings item's change listener to the matching widget of an ItemViewHolder, packaged
 * as a Runnable so the widget field is read only when run() executes. The index picks the pair: 0
 * is a DecimalEditText with a DecimalSettingsItem, 1 a SeekBar with a SliderItem, 2 a Spinner with
 * a SpinnerItem, and 3 a CompoundButton with a SettingsSwitch. If the widget field is still null
 * at run time, a Kotlin null-pointer exception is thrown.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talrerel.osmose.android.util.views.DecimalEditText;

import app.shared.client.ui.adapters.holders.ItemViewHolder;
import app.settings.item.DecimalSettingsItem;
import app.settings.item.SettingsSwitch;
import app.settings.item.SliderItem;
import app.settings.item.SpinnerItem;
import kotlin.jvm.internal.Intrinsics;

public final class ListenerBinder implements Runnable {
    public final int index;
    public final Object holder;
    /**
     * Cast to the item type named by the index; a mismatched type fails with ClassCastException
     * only when run() executes.
     */
    public final Object listener;

    public ListenerBinder(int index, Object holder, Object listener) {
        this.index = index;
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int i = this.index;
        if (i == 0) {
            DecimalEditText decimalEditText = ((ItemViewHolder) this.holder).decimalEditText;
            if (decimalEditText != null) {
                // The listener is taken from the item at run time, through its getter here and
                // from public fields in the other branches.
                decimalEditText.setListener(((DecimalSettingsItem) this.listener).getChangeListener());
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else if (i == 1) {
            SeekBar seekBar = ((ItemViewHolder) this.holder).seekBar;
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(((SliderItem) this.listener).changeListener);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else if (i == 2) {
            Spinner spinner = ((ItemViewHolder) this.holder).spinner;
            if (spinner != null) {
                spinner.setOnItemSelectedListener(((SpinnerItem) this.listener).changeListener);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else if (i == 3) {
            CompoundButton compoundButton = ((ItemViewHolder) this.holder).checkBox;
            if (compoundButton != null) {
                compoundButton.setOnCheckedChangeListener(((SettingsSwitch) this.listener).listener);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            // Any index above 3 throws NullPointerException.
            throw null;
        }
    }
}
