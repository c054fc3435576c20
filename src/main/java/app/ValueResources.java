/*
 * Re-exports three string resource ids as constants; each must be resolved through a Context
 * before the setting can be compared with either mode.
 */
package app;

import com.talrerel.osmose.android.maga.R;

/**
 * The ecotax mode setting: {@code inn_ecotax_mode_value} refers to one of the two mode values, the
 * one the prices are given with.
 */
public final class ValueResources {
    public static final int inn_ecotax_mode_value = R.string.inn_ecotax_mode_value;
    public static final int inn_ecotax_mode_to_include = R.string.inn_ecotax_mode_to_include;
    public static final int inn_ecotax_mode_already_included = R.string.inn_ecotax_mode_already_included;

    private ValueResources() {
    }
}
