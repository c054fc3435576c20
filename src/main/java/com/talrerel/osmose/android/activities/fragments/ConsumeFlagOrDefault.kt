package com.talrerel.osmose.android.activities.fragments

object ConsumeFlagOrDefault : (SettingsFragment.FlagState, () -> Boolean) -> Boolean {
    /**
     * Consumes the flag if it is `true`, otherwise applies the default.
     * `true` if the flag is `true`, else `defaultValue()`.
     */
    override fun invoke(
        state: SettingsFragment.FlagState,
        defaultValue: () -> Boolean,
    ): Boolean {
        return if (state.containsFlag) {
            // Clearing the flag makes this a one-shot: the next call with the same state falls
            // through to the default.
            state.setFlag(false)
            true
        } else {
            defaultValue()
        }
    }
}
