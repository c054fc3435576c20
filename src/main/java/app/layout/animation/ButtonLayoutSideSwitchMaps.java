/*
 * Two Position case-number tables, filled once at class initialisation, let a switch branch on
 * SIDE[p.ordinal()] or SIDE_ALT[p.ordinal()]; both give LEFT 1, RIGHT 2, TOP 3, BOTTOM 4.
 */
package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutSideSwitchMaps {
  /**
   * Ordinal-indexed case numbers; all four Position constants are mapped, so no ordinal is left at 0.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Position.values().length];
  public static final int[] SIDE_ALT;

  static {
    SIDE[TalrerelButtonLayout.Position.LEFT.ordinal()] = 1;
    SIDE[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 2;
    SIDE[TalrerelButtonLayout.Position.TOP.ordinal()] = 3;
    SIDE[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
    // Allocated after SIDE is filled, but sized the same way, by Position.values().length.
    SIDE_ALT = new int[TalrerelButtonLayout.Position.values().length];
    SIDE_ALT[TalrerelButtonLayout.Position.LEFT.ordinal()] = 1;
    SIDE_ALT[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 2;
    SIDE_ALT[TalrerelButtonLayout.Position.TOP.ordinal()] = 3;
    SIDE_ALT[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
  }
}
