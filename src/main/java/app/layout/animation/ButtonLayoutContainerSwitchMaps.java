package app.layout.animation;

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

public final class ButtonLayoutContainerSwitchMaps {
  /**
   * Each array serves one switch over Side or Anchor and numbers the constants in that switch's
   * case order.
   */
  public static final int[] SIDE = new int[TalrerelButtonLayout.Side.values().length];
  public static final int[] SIDE_ALT;
  public static final int[] SIDE_RIGHT_FIRST;
  public static final int[] ANCHOR;

  static {
    SIDE[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // Same numbering as SIDE but a distinct array, so each switch keeps its own table.
    SIDE_ALT = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_ALT[TalrerelButtonLayout.Side.LEFT.ordinal()] = 1;
    SIDE_ALT[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 2;
    SIDE_ALT[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE_ALT[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // RIGHT and LEFT swap places compared with SIDE: RIGHT is 1, LEFT is 2.
    SIDE_RIGHT_FIRST = new int[TalrerelButtonLayout.Side.values().length];
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Side.RIGHT.ordinal()] = 1;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Side.LEFT.ordinal()] = 2;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Side.TOP.ordinal()] = 3;
    SIDE_RIGHT_FIRST[TalrerelButtonLayout.Side.BOTTOM.ordinal()] = 4;
    // Sized by Anchor, not Side; BUTTON, BOTTOM, CENTER get 1 to 3 in case order.
    ANCHOR = new int[TalrerelButtonContainer.Anchor.values().length];
    ANCHOR[TalrerelButtonContainer.Anchor.BUTTON.ordinal()] = 1;
    ANCHOR[TalrerelButtonContainer.Anchor.BOTTOM.ordinal()] = 2;
    ANCHOR[TalrerelButtonContainer.Anchor.CENTER.ordinal()] = 3;
  }
}
