/*
 * Numbers SIMPLE as 1 and WITH_PHOTO as 2 in an array indexed by CategoryAdapter.HeaderStyle
 * ordinal, so a switch can branch on the number; any other HeaderStyle constant reads 0.
 */
package app.mobile.client.ui.adapters;

import com.talrerel.osmose.android.adapters.CategoryAdapter;

/**
 * Table de correspondance des {@code switch} sur
 * {@code CategoryAdapter.PhotoMode}.
 */
@SuppressWarnings("ALL")
public final class CategoryPhotoModeSwitchMaps {
    public static final int[] SWITCH_MAP_PHOTO_MODE = new int[CategoryAdapter.HeaderStyle.values().length];

    static {
        SWITCH_MAP_PHOTO_MODE[CategoryAdapter.HeaderStyle.SIMPLE.ordinal()] = 1;
        SWITCH_MAP_PHOTO_MODE[CategoryAdapter.HeaderStyle.WITH_PHOTO.ordinal()] = 2;
    }
}
