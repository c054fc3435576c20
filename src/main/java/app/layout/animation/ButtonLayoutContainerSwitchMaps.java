/*
 * Builds four case-number tables once, when the class is first initialised: three indexed by
 * Position ordinal and one by HelpPosition ordinal. A switch elsewhere can read
 * table[constant.ordinal()] and branch on the small int. Each array is sized by its enum's
 * values().length, so every ordinal indexes in range, and a constant left out of a table reads 0,
 * which matches no numbered case.
 */
package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutContainerSwitchMaps {
  /**
   * Each array serves one switch over Position or HelpPosition and numbers the constants in that switch's
   * case order.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Position.values().length];
  /**
   * Same numbering as SIDE, LEFT 1, RIGHT 2, TOP 3, BOTTOM 4, held in a separate array.
   */
  public static final int[] SIDE_ALT;
  /**
   * Swaps the first two entries: RIGHT reads 1 and LEFT reads 2, so a switch on this table lists
   * RIGHT first, while TOP 3 and BOTTOM 4 match SIDE.
   */
  public static final int[] SIDE_RIGHT_FIRST;
  public static final int[] ANCHOR;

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
    SIDE_RIGHT_FIRST = new int[TalrerelButtonLayout.Position.values().length];
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Position.RIGHT.ordinal()] = 1;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Position.LEFT.ordinal()] = 2;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Position.TOP.ordinal()] = 3;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Position.BOTTOM.ordinal()] = 4;
    // Sized by HelpPosition, not Position; BUTTON, BOTTOM, CENTER get 1 to 3 in case order.
    ANCHOR = new int[TalrerelButtonContainer.HelpPosition.values().length];
    ANCHOR[TalrerelButtonContainer.HelpPosition.BUTTON.ordinal()] = 1;
    ANCHOR[TalrerelButtonContainer.HelpPosition.BOTTOM.ordinal()] = 2;
    ANCHOR[TalrerelButtonContainer.HelpPosition.CENTER.ordinal()] = 3;
  }
}
