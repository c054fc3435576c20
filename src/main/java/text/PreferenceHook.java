package text;

/**
 * Marker type with no members; PreferenceHookHolder keeps one instance of it. While one is set,
 * the app's texts are read through the app's own string lookup.
 */
public interface PreferenceHook {
}
