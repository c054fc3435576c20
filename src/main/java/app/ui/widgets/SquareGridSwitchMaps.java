/*
 * Maps SquareGridView.Alignment ordinals to case numbers for one switch, END 1 and START 2; any
 * other alignment reads 0.
 */
package app.ui.widgets;

import com.talrerel.osmose.android.util.views.SquareGridView;

public final class SquareGridSwitchMaps {
    public static final int[] EDGE = new int[SquareGridView.Alignment.values().length];

    static {
        EDGE[SquareGridView.Alignment.END.ordinal()] = 1;
        EDGE[SquareGridView.Alignment.START.ordinal()] = 2;
    }
}
