/*
 * Holds one lookup table per switch, so a switch on an enum can branch on a fixed small int rather
 * than on the constant's ordinal. Each array is sized from its enum's values().length and filled
 * once in the static initializer, which runs on first access to the class. Every listed constant
 * gets a case number from 1 upward, and any constant not listed keeps Java's default 0, which
 * matches no numbered case and so takes the default branch. Because ordinals are read at class
 * load, reordering enum constants keeps each mapping right; the case numbers themselves must stay
 * in step with the case labels of the switch that reads each array.
 */
package app.enums.switchmaps;

import app.ui.util.AnimationType;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

// Maps enum ordinals to the case indices of the matching switch statements.
public final class ModeSwitchMaps {
    /**
     * Initialized at its declaration, which Java runs before the static block, so the block can
     * write into it directly; the finals declared without an initializer must each be assigned
     * exactly once inside the block.
     */
    public static final int[] ANIMATION_MODE = new int[AnimationType.values().length];
    public static final int[] MENU_TYPE;
    public static final int[] ITEM_STYLE;
    /**
     * The eight Mode3d tables are separate arrays because each switch lists its cases in its own
     * order: for example FIRST gives FREEZE_WHITE_PAGE 4 and FREEZE_PRECOMPUTED 5, while SECOND
     * swaps them to 5 and 4, so a switch must use the table built for it.
     */
    public static final int[] MODE_3D_FIRST;
    public static final int[] MODE_3D_SECOND;
    public static final int[] MODE_3D_THIRD;
    /**
     * Covers only four modes: MODE_3D_FOURTH[Mode3d.ERASER.ordinal()] stays 0, so ERASER and the
     * other unlisted modes fall to the default branch.
     */
    public static final int[] MODE_3D_FOURTH;
    public static final int[] MODE_3D_FIFTH;
    public static final int[] MODE_3D_SIXTH;
    public static final int[] MODE_3D_SEVENTH;
    public static final int[] MODE_3D_EIGHTH;

    static {
        // The values are case labels, not ordinals: INSTANT maps to 1 whatever its position in
        // AnimationType.
        ANIMATION_MODE[AnimationType.INSTANT.ordinal()] = 1;
        ANIMATION_MODE[AnimationType.ANIMATE.ordinal()] = 2;
        // MENU_TYPE and ITEM_STYLE are sized from nested enums of ButtonsManager and MenuItems;
        // only the listed constants get a case number, and a constant added to either enum reads
        // 0.
        MENU_TYPE = new int[ButtonsManager.Buttons.values().length];
        MENU_TYPE[ButtonsManager.Buttons.CAMERA_MODES.ordinal()] = 1;
        MENU_TYPE[ButtonsManager.Buttons.MENU_CONFIGURATOR.ordinal()] = 2;
        MENU_TYPE[ButtonsManager.Buttons.MENU_END_ACTIONS.ordinal()] = 3;
        MENU_TYPE[ButtonsManager.Buttons.MENU_GENERAL.ordinal()] = 4;
        ITEM_STYLE = new int[MenuItems.ItemStyle.values().length];
        ITEM_STYLE[MenuItems.ItemStyle.BASIC.ordinal()] = 1;
        ITEM_STYLE[MenuItems.ItemStyle.BASIC_COUNT.ordinal()] = 2;
        ITEM_STYLE[MenuItems.ItemStyle.ICON.ordinal()] = 3;
        ITEM_STYLE[MenuItems.ItemStyle.ICON_EMPHASIS.ordinal()] = 4;
        ITEM_STYLE[MenuItems.ItemStyle.ICON_FOR_TINT.ordinal()] = 5;
        ITEM_STYLE[MenuItems.ItemStyle.ROUND_BIG_ICON.ordinal()] = 6;
        ITEM_STYLE[MenuItems.ItemStyle.ROUND_COUNTER.ordinal()] = 7;
        // Case numbers within each full table run 1 to 11 with no gaps or repeats, one per listed
        // Mode3d constant; a repeated number would send two modes to the same branch.
        MODE_3D_FIRST = new int[Mode3d.values().length];
        MODE_3D_FIRST[Mode3d.AR.ordinal()] = 1;
        MODE_3D_FIRST[Mode3d.ERASER.ordinal()] = 2;
        MODE_3D_FIRST[Mode3d.FREEZE.ordinal()] = 3;
        MODE_3D_FIRST[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D_FIRST[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 5;
        MODE_3D_FIRST[Mode3d.LINE_EDITOR.ordinal()] = 6;
        MODE_3D_FIRST[Mode3d.MASK_EDITOR.ordinal()] = 7;
        MODE_3D_FIRST[Mode3d.VERTICALITY.ordinal()] = 8;
        MODE_3D_FIRST[Mode3d.VIEWER.ordinal()] = 9;
        MODE_3D_FIRST[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_FIRST[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        MODE_3D_SECOND = new int[Mode3d.values().length];
        MODE_3D_SECOND[Mode3d.AR.ordinal()] = 1;
        MODE_3D_SECOND[Mode3d.ERASER.ordinal()] = 2;
        MODE_3D_SECOND[Mode3d.FREEZE.ordinal()] = 3;
        MODE_3D_SECOND[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 4;
        MODE_3D_SECOND[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 5;
        MODE_3D_SECOND[Mode3d.LINE_EDITOR.ordinal()] = 6;
        MODE_3D_SECOND[Mode3d.MASK_EDITOR.ordinal()] = 7;
        MODE_3D_SECOND[Mode3d.VERTICALITY.ordinal()] = 8;
        MODE_3D_SECOND[Mode3d.VIEWER.ordinal()] = 9;
        MODE_3D_SECOND[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_SECOND[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        MODE_3D_THIRD = new int[Mode3d.values().length];
        MODE_3D_THIRD[Mode3d.AR.ordinal()] = 1;
        MODE_3D_THIRD[Mode3d.FREEZE.ordinal()] = 2;
        MODE_3D_THIRD[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 3;
        MODE_3D_THIRD[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D_THIRD[Mode3d.VIEWER.ordinal()] = 5;
        MODE_3D_THIRD[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D_THIRD[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D_THIRD[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D_THIRD[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D_THIRD[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_THIRD[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        MODE_3D_FOURTH = new int[Mode3d.values().length];
        MODE_3D_FOURTH[Mode3d.AR.ordinal()] = 1;
        MODE_3D_FOURTH[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 2;
        MODE_3D_FOURTH[Mode3d.FREEZE.ordinal()] = 3;
        MODE_3D_FOURTH[Mode3d.VIEWER.ordinal()] = 4;
        // FIFTH assigns exactly the same numbers as THIRD, and EIGHTH the same as SIXTH, yet they
        // stay distinct arrays, so changing one does not change its twin.
        MODE_3D_FIFTH = new int[Mode3d.values().length];
        MODE_3D_FIFTH[Mode3d.AR.ordinal()] = 1;
        MODE_3D_FIFTH[Mode3d.FREEZE.ordinal()] = 2;
        MODE_3D_FIFTH[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 3;
        MODE_3D_FIFTH[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D_FIFTH[Mode3d.VIEWER.ordinal()] = 5;
        MODE_3D_FIFTH[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D_FIFTH[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D_FIFTH[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D_FIFTH[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D_FIFTH[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_FIFTH[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        MODE_3D_SIXTH = new int[Mode3d.values().length];
        MODE_3D_SIXTH[Mode3d.AR.ordinal()] = 1;
        MODE_3D_SIXTH[Mode3d.VIEWER.ordinal()] = 2;
        MODE_3D_SIXTH[Mode3d.FREEZE.ordinal()] = 3;
        MODE_3D_SIXTH[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D_SIXTH[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 5;
        MODE_3D_SIXTH[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D_SIXTH[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D_SIXTH[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D_SIXTH[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D_SIXTH[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_SIXTH[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        // SEVENTH differs from THIRD only in swapping FREEZE_WHITE_PAGE and FREEZE_PRECOMPUTED,
        // which get 3 and 4 here instead of 4 and 3.
        MODE_3D_SEVENTH = new int[Mode3d.values().length];
        MODE_3D_SEVENTH[Mode3d.AR.ordinal()] = 1;
        MODE_3D_SEVENTH[Mode3d.FREEZE.ordinal()] = 2;
        MODE_3D_SEVENTH[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 3;
        MODE_3D_SEVENTH[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 4;
        MODE_3D_SEVENTH[Mode3d.VIEWER.ordinal()] = 5;
        MODE_3D_SEVENTH[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D_SEVENTH[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D_SEVENTH[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D_SEVENTH[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D_SEVENTH[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_SEVENTH[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
        MODE_3D_EIGHTH = new int[Mode3d.values().length];
        MODE_3D_EIGHTH[Mode3d.AR.ordinal()] = 1;
        MODE_3D_EIGHTH[Mode3d.VIEWER.ordinal()] = 2;
        MODE_3D_EIGHTH[Mode3d.FREEZE.ordinal()] = 3;
        MODE_3D_EIGHTH[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 4;
        MODE_3D_EIGHTH[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 5;
        MODE_3D_EIGHTH[Mode3d.ERASER.ordinal()] = 6;
        MODE_3D_EIGHTH[Mode3d.LINE_EDITOR.ordinal()] = 7;
        MODE_3D_EIGHTH[Mode3d.MASK_EDITOR.ordinal()] = 8;
        MODE_3D_EIGHTH[Mode3d.VERTICALITY.ordinal()] = 9;
        MODE_3D_EIGHTH[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 10;
        MODE_3D_EIGHTH[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 11;
    }
}
