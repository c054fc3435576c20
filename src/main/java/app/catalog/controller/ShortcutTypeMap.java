/*
 * Assigns each listed HomePageShortcut.ShortcutType a case number from 1 to 7 in an array indexed
 * by ordinal, so a switch reads SHORTCUT_TYPE[type.ordinal()]. The table is filled once when the
 * class initializes.
 */
package app.catalog.controller;

import com.talrerel.osmose.core.model.objects.server.HomePageShortcut;

/** Case indexes for switches over home page shortcut types, looked up by ordinal. */
public final class ShortcutTypeMap {
    /**
     * Sizing the array from values() keeps every ordinal in range, and types not listed read 0.
     */
    public static final int[] SHORTCUT_TYPE = new int[HomePageShortcut.ShortcutType.values().length];

    static {
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.AR.ordinal()] = 1;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.CATEGORY.ordinal()] = 2;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY.ordinal()] = 3;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.FURNITURE.ordinal()] = 4;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.NEXT_PAGE.ordinal()] = 5;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.QR_CODES.ordinal()] = 6;
        SHORTCUT_TYPE[HomePageShortcut.ShortcutType.WHITEPAGE.ordinal()] = 7;
    }
}
