package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutSideSwitchMaps {
  /**
   * Ordinal-indexed case numbers; all four Side constants are mapped, so no ordinal is left at 0.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Side.values().length];
  public static final int[] SIDE_ALT;

  static {
    SIDE[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // Holds the same values as SIDE but is a separate array for a second switch.
    SIDE_ALT = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_ALT[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE_ALT[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE_ALT[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE_ALT[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
  }
}
