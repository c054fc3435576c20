/*
 * Toggles the slide menu on each click: an open menu gets a half-second tween of its toolbar from
 * the screen width to 0 and is marked closed, and a closed one is opened through slideIn.
 */
package app.editor.toolbar;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class MenuToggleListener
    extends ClickListener {

  public final SlideMenu menu;

  public MenuToggleListener(SlideMenu menu2, int button) {
    super(button);
    this.menu = menu2;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    if (this.menu.open) {
      final float start = Gdx.graphics.getWidth();
      final float end = 0f;
      Tween.to(
          this.menu.toolbar, 1, 0.5f
      ).target(
          start, end
      ).start(this.menu.tweens);
      // open is cleared at once, before the tween plays, so a click during the animation calls
      // slideIn.
      this.menu.open = false;
    } else {
      this.menu.slideIn();
    }
  }
}
