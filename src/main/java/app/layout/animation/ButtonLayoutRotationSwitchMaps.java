package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutRotationSwitchMaps {
  /**
   * Four tables over Side; the name of each later one spells its case order.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Side.values().length];
  public static final int[] SIDE_ALT;
  public static final int[] SIDE_LEFT_TOP_RIGHT_BOTTOM;
  public static final int[] SIDE_BOTTOM_TOP_LEFT_RIGHT;

  static {
    SIDE[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // Same values as SIDE, kept as its own array.
    SIDE_ALT = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_ALT[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE_ALT[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE_ALT[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE_ALT[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // Order left, top, right, bottom: e.g. TOP maps to 2 and RIGHT to 3.
    SIDE_LEFT_TOP_RIGHT_BOTTOM = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Side.TOP.ordinal()] = 2;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 3;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // BOTTOM is 1 and RIGHT is 4, following the order in the field name.
    SIDE_BOTTOM_TOP_LEFT_RIGHT = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 1;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Side.TOP.ordinal()] = 2;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Side.LEFT.ordinal()] = 3;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 4;
  }
}
