/*
 * Handles the replace button: a press of pointer 0 enters REPLACE and calls focusParent(true) on
 * the editor, but only when the menu was in another mode; release re-applies REPLACE so the button
 * stays checked.
 */
package app.accessory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ReplaceListener extends InputListener {
	public final AccessoryMenu menu;

	public ReplaceListener(AccessoryMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public boolean touchDown(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			if (menu.mode != AccessoryMenu.Mode.REPLACE) {
				menu.setMode(AccessoryMenu.Mode.REPLACE);
				menu.editor.focusParent(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			menu.setMode(AccessoryMenu.Mode.REPLACE);
		} else {
			event.cancel();
		}
	}
}
