/*
 * Holds four Position case-number tables, filled in the static block when the class is first
 * initialised. Each table maps a constant's ordinal to a number from 1 to 4, so a switch can
 * branch on table[position.ordinal()]. A Position that a table does not name reads 0 and reaches
 * no numbered case.
 */
package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutRotationSwitchMaps {
  /**
   * Four tables over Position; the name of each later one spells its case order.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Position.values().length];
  /**
   * Identical numbers to SIDE: LEFT 1, RIGHT 2, TOP 3, BOTTOM 4.
   */
  public static final int[] SIDE_ALT;
  public static final int[] SIDE_LEFT_TOP_RIGHT_BOTTOM;
  public static final int[] SIDE_BOTTOM_TOP_LEFT_RIGHT;

  static {
    SIDE[TalrerelButtonLayout.Position.LEFT.ordinal()] = 1;
    SIDE[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 2;
    SIDE[TalrerelButtonLayout.Position.TOP.ordinal()] = 3;
    SIDE[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
    SIDE_ALT = new int[TalrerelButtonLayout.Position.values().length];
    SIDE_ALT[TalrerelButtonLayout.Position.LEFT.ordinal()] = 1;
    SIDE_ALT[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 2;
    SIDE_ALT[TalrerelButtonLayout.Position.TOP.ordinal()] = 3;
    SIDE_ALT[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
    // For example, TOP.ordinal() reads 2 in this table but 3 in SIDE, so a switch must read the
    // table whose order matches its cases.
    SIDE_LEFT_TOP_RIGHT_BOTTOM = new int[TalrerelButtonLayout.Position.values().length];
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Position.LEFT.ordinal()] = 1;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Position.TOP.ordinal()] = 2;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 3;
    SIDE_LEFT_TOP_RIGHT_BOTTOM[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
    // BOTTOM reads 1 and RIGHT reads 4 here, where SIDE gives 4 and 2.
    SIDE_BOTTOM_TOP_LEFT_RIGHT = new int[TalrerelButtonLayout.Position.values().length];
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 1;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Position.TOP.ordinal()] = 2;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Position.LEFT.ordinal()] = 3;
    SIDE_BOTTOM_TOP_LEFT_RIGHT[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 4;
  }
}
