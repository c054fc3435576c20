/*
 * The field is private, so it is reached only through the two methods. setHook replaces any
 * earlier hook, and passing null clears it.
 */
package text;

/**
 * Process-wide holder; the hook stays null until set.
 */
public final class PreferenceHookHolder {
    private static PreferenceHook hook;

    private PreferenceHookHolder() {
    }

    public static PreferenceHook getHook() {
        return hook;
    }

    public static void setHook(PreferenceHook preferenceHook) {
        hook = preferenceHook;
    }
}
