package app.mobile.client.ui.adapters;

import com.talrerel.osmose.android.adapters.CategoryAdapter;

/**
 * Table de correspondance des {@code switch} sur
 * {@code CategoryAdapter.LayoutStyle}.
 */
@SuppressWarnings("ALL")
public final class CategoryLayoutSwitchMaps {
    /**
     * The array is sized to CategoryAdapter.CellStyle.values().length, so every ordinal fits.
     */
    public static final int[] SWITCH_MAP_LAYOUT_STYLE = new int[CategoryAdapter.CellStyle.values().length];

    static {
        // The numbers follow the listed order, from BASIC 1 to NO_PHOTO 5. An unlisted style reads
        // 0 and matches no numbered case.
        SWITCH_MAP_LAYOUT_STYLE[CategoryAdapter.CellStyle.BASIC.ordinal()] = 1;
        SWITCH_MAP_LAYOUT_STYLE[CategoryAdapter.CellStyle.SMALL.ordinal()] = 2;
        SWITCH_MAP_LAYOUT_STYLE[CategoryAdapter.CellStyle.TINY_PHOTO.ordinal()] = 3;
        SWITCH_MAP_LAYOUT_STYLE[CategoryAdapter.CellStyle.TINY_SIDE_PHOTO.ordinal()] = 4;
        SWITCH_MAP_LAYOUT_STYLE[CategoryAdapter.CellStyle.NO_PHOTO.ordinal()] = 5;
    }
}
