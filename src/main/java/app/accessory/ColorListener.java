/*
 * Handles the color button: the first press of pointer 0 switches the menu to SHADE and calls
 * focusFirstChild(true) on the editor, and release re-applies SHADE so the button stays checked.
 */
package app.accessory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ColorListener extends InputListener {
	public final AccessoryMenu menu;

	public ColorListener(AccessoryMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public boolean touchDown(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			if (menu.mode != AccessoryMenu.Mode.SHADE) {
				menu.setMode(AccessoryMenu.Mode.SHADE);
				menu.editor.focusFirstChild(true);
			}
			return true;
		}
		return false;

	}

	@Override
	public void touchUp(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			menu.setMode(AccessoryMenu.Mode.SHADE);
		} else {
			event.cancel();
		}
	}
}
