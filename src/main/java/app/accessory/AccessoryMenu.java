/*
 * Builds a small floating toolbar of up to four buttons (delete, replace, color, rotate) for the
 * item selected through the PoiController. show() reads flags, so they must be set before it is
 * called. It rebuilds the table from those flags, picks a vertical, horizontal or arc layout from
 * the selected config's toolbarKind, and fades the menu in. Each button's listener holds this menu
 * and changes mode through setMode, which keeps the checked states in step with the mode.
 * setPosition applies the offsets the layout chose, then clamps the menu inside bounds.
 */
package app.accessory;

import app.render.Constants;
import app.scene.poi.PoiController;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class AccessoryMenu extends Table implements Validation {
	public static final String replaceIconPath = Constants.selectionTool
			+ "acc_replace.png";
	public static final String colorIconPath = Constants.selectionTool
			+ "acc_color.png";
	public static final String rotateIconPath = Constants.selectionTool
			+ "acc_rotate.png";
	public static final String deleteIconPath = Constants.selectionTool
			+ "acc_delete.png";
	public static final String replaceSelectedIconPath = Constants.selectionTool
			+ "acc_replace_selected.png";
	public static final String rotateSelectedIconPath = Constants.selectionTool
			+ "acc_rotate_selected.png";
	public static final String colorSelectedIconPath = Constants.selectionTool
			+ "acc_color_selected.png";
	public static final String deleteSelectedIconPath = Constants.selectionTool
			+ "acc_delete_selected.png";

	/**
	 * Each constant sets at most one of the three flags; setMode turns them into the checked state
	 * of the matching button, and FREE unchecks all of them.
	 */
	public enum Mode {
		DELETE(true, false, false),
		REPLACE(false, true, false),
		SHADE(false, false, true),
		FREE(false, false, false);

		public boolean isDelete, isReplace, isShade;

		private Mode(boolean isDelete, boolean isReplace, boolean isShade) {
			this.isDelete = isDelete;
			this.isReplace = isReplace;
			this.isShade = isShade;
		}
		
	}

	/**
	 * Selects which buttons show() and layoutButtons add; with all four has-flags false, show()
	 * hides the menu instead of laying it out.
	 */
	public static class ButtonFlags {
		public boolean hasDelete;
		public boolean hasReplace;
		public boolean hasColor;
		public boolean hasRotate;
		public boolean enabled;

		/**
		 * Copies only the four has-flags; enabled keeps the receiver's own value.
		 */
		public void copyFrom(ButtonFlags other) {
			hasDelete = other.hasDelete;
			hasReplace = other.hasReplace;
			hasColor = other.hasColor;
			hasRotate = other.hasRotate;
		}
	}

	/**
	 * The constructor replaces this with Constants.accessoryButtonSize, so 60 is never seen by
	 * show() or setPosition().
	 */
	public int buttonSize = 60;
	public final Vector2 anchor;
	public final Rectangle bounds;
	/**
	 * Shift added in setPosition; layoutButtons zeroes both values, while the arc layout sets them
	 * from the last row's padding.
	 */
	public float offsetX, offsetY;
	
	public final Skin skin;
	public final PoiController editor;
	public Mode mode;

	public final ButtonFlags flags;

	public Button deleteButton;
	public Button replaceButton;
	public Button colorButton;
	public Button rotateButton;
	
	/**
	 * Starts hidden in FREE mode, with origin and position at zero; each button gets its skin
	 * style and a listener that keeps this menu, so the listener can change mode and reach editor.
	 */
	public AccessoryMenu(final Skin s, PoiController control,
			Rectangle bounds) {
		skin = s;
		editor = control;
		this.bounds = bounds;
		this.anchor = new Vector2();
		setVisible(false);
		mode = Mode.FREE;
		flags = new ButtonFlags();

		Button deleteBut = new Button(skin, "buttonDeleteSel");
		deleteBut.setName("delete");
		deleteBut.addListener(new DeleteListener(this));
		deleteButton = deleteBut;

		Button replaceBut = new Button(skin, "buttonReplaceSel");
		replaceBut.setName("replace");
		replaceBut.addListener(new ReplaceListener(this));
		replaceButton = replaceBut;

		Button colorBut = new Button(skin, "buttonColorSel");
		colorBut.setName("color");
		colorBut.addListener(new ColorListener(this));
		colorButton = colorBut;

		Button rotateBut = new Button(skin, "buttonRotateAccSel");
		rotateBut.setName("rotate");
		rotateBut.addListener(new RotateListener(this));
		rotateButton = rotateBut;

		buttonSize = Constants.accessoryButtonSize;
		
		setOriginX(0);
		setOriginY(0);
		setX(0);
		setY(0);
	}

	// Left padding that places the button of the given row on a circular arc
	public final float computeArc(float inRadius, float currentIndex, int buttons) {
		// With buttonSize 60 and three buttons, show() passes inRadius 240 and buttons 4: row 1
		// gives sqrt(240² − 225²) − 60 ≈ 23.5, row 2 ≈ 56.2 and row 3 ≈ 79.9, so each later row is
		// pushed further right.
		float area = inRadius * inRadius
				- (inRadius - buttonSize * currentIndex / buttons)
				* (inRadius - buttonSize * (currentIndex) / buttons);
		return (float) Math.sqrt(area) - buttonSize;
	}

	public void show() {
		float ax = anchor.x;
		float ay = anchor.y;
		// With no button there is nothing to lay out, so the menu is hidden at once rather than
		// faded.
		boolean canShow = (flags.hasDelete || flags.hasReplace
				|| flags.hasColor || flags.hasRotate);
		if (canShow) {
			setTouchable(Touchable.childrenOnly);
			// reset() drops the cells from the previous show(), so buttons are added afresh each
			// time; alignment is set again afterwards because reset also clears it.
			reset();
			left().top();
		} else {
			hide(false);
			return;
		}

		int buttons = 0;
		if (flags.hasDelete)
			buttons++;
		if (flags.hasReplace)
			buttons++;
		if (flags.hasColor)
			buttons++;
		if (flags.hasRotate)
			buttons++;

		// ONLY_DELETE shares the vertical layout; in every layout, which buttons appear depends
		// only on flags.
		switch (editor.selectedConfig().toolbarKind) {
		case VERTICAL:
			layoutButtons(buttons, true);
			break;
		case HORIZONTAL:
			layoutButtons(buttons, false);
			break;
		case CIRCLE_ARC:
		{
			// Place the buttons along an arc, one button per row
			float rectHeight = buttonSize * (buttons + 1);
			float rectWidth = buttonSize * (buttons + 1);
			setSize(rectWidth, rectHeight);

			float totalSize = (buttons + 1) * buttonSize;
			float padLeft = (totalSize) / (buttons + 1) - buttonSize;
			float arc = computeArc(totalSize, 1, buttons + 1);
			float row = 1;


			if (flags.hasDelete) {
				add(deleteButton).left().pad(2, arc, padLeft, 0);
				// A row break and a new arc value are produced only when a later button follows,
				// so row counts only the buttons actually present.
				if (flags.hasRotate || flags.hasColor || flags.hasReplace) {
					row();
					row++;
					arc = computeArc(totalSize, row, buttons + 1);
				}
			}
			if (flags.hasReplace) {
				add(replaceButton).left().pad(2, arc, padLeft, 0);
				if (flags.hasRotate || flags.hasColor) {
					row();
					row++;
					arc = computeArc(totalSize, row, buttons + 1);
				}
			}
			if (flags.hasColor) {
				add(colorButton).left().pad(2, arc, padLeft, 0);
				if (flags.hasRotate) {
					row();
					row++;
					arc = computeArc(totalSize, row, buttons + 1);
				}
			}
			if (flags.hasRotate) {
				add(rotateButton).left().pad(2, arc, 0, 0);
			}
			// Both offsets come from the last row's arc, so more buttons shift the menu further
			// left and down in setPosition.
			offsetX = -arc * 0.5f;
			offsetY = -arc * 1.5f;
		}
		break;
		case ONLY_DELETE:
			layoutButtons(buttons, true);
			break;
		}

		// hide(true) only fades alpha and leaves the actor visible, so visibility is set only when
		// needed; fadeIn then brings alpha back to full.
		if(!isVisible()) setVisible(true);
		addAction(Actions.fadeIn(0.3f));
	}

	/**
	 * Adds the flagged buttons in the fixed order delete, replace, color, rotate, with row breaks
	 * between them only when vertical. The size is the count times buttonSize along the main axis,
	 * e.g. three vertical buttons of 60 give 60 by 180.
	 */
	public final void layoutButtons(int buttons, boolean vertical) {
		offsetY = 0;
		offsetX = 0;

		float width = buttonSize;
		float height = buttonSize;

		if (!vertical) {
			width = buttonSize * buttons;
		} else {
			height = buttonSize * buttons;
		}
		setSize(width, height);

		if (flags.hasDelete) {
			add(deleteButton);
			if (vertical && (flags.hasReplace || flags.hasColor || flags.hasRotate))
				row();
		}
		if (flags.hasReplace) {
			add(replaceButton);
			if (vertical && (flags.hasColor || flags.hasRotate)) row();
		}
		if (flags.hasColor) {
			add(colorButton);
			if (vertical && flags.hasRotate) row();
		}
		if (flags.hasRotate) {
			add(rotateButton);
		}
	}

	@Override
	public void onLayoutChanged() {
	}

	@Override
	public void setPosition(float x, float y) {
		// The menu is kept at least half a button from the low edge and at most a button plus its
		// minimum size from the high edge. With bounds 0,0,800,600, buttonSize 60 and minimum
		// width 60, x 790 becomes 680 and x 10 becomes 30.
		float posx = x + offsetX;
		if (posx < bounds.getX() + buttonSize/2) {
			posx = bounds.getX() + buttonSize / 2f;
		} else if (posx > bounds.getWidth() -
				(getMinWidth() + buttonSize)) {
			posx = bounds.getWidth() -
					(getMinWidth() + buttonSize);
		}
		float posy = y + offsetY;
		if (posy < bounds.getY() + buttonSize / 2) {
			posy = bounds.getY() + buttonSize / 2;
		} else if (posy > bounds.getY() + bounds.getHeight() -
				(getMinHeight() + buttonSize)) {
			posy = bounds.getY() + bounds.getHeight() -
					(getMinHeight() + buttonSize);
		}
		super.setPosition(posx, posy);
	}
	
	/**
	 * Touch is disabled at once, so a fading menu takes no input; with animate, the actor stays
	 * visible at zero alpha, which show() handles when it fades back in.
	 */
	public void hide(boolean animate) {
		setTouchable(Touchable.disabled);
		if (animate){
			addAction(Actions.fadeOut(.3f));
		} else setVisible(false);
	}

	/**
	 * Rotate is not a mode, so its button is always cleared here; RotateListener checks it only
	 * while it is pressed.
	 */
	public void setMode(Mode m) {
		mode = m;
		deleteButton.setChecked(mode.isDelete);
		replaceButton.setChecked(mode.isReplace);
		colorButton.setChecked(mode.isShade);
		rotateButton.setChecked(false);
	}

}
