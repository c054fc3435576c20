/*
 * Anchors a menu button at the top right of the screen and animates the toolbar with the Universal
 * Tween Engine. The constructor sizes the cell, loads the icon and wires a MenuToggleListener. It
 * then registers the Toolbar tween accessor and creates the TweenManager. The menu starts open.
 * MenuToggleListener reads and writes the open flag and starts its tweens on this menu's manager.
 */
package app.editor.toolbar;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.render.texture.GdxTexture;
import render.shader.texture.util.Closeables;
import d.a.e.a.asset.Assets;

public class SlideMenu
    extends Table {

  public Button menuButton;
  public Toolbar toolbar;
  public Assets assets;
  public Skin skin;
  public TweenManager tweens;
  public boolean open;

  public SlideMenu(Assets assets, Skin skin, Toolbar toolbar) {
    this.assets = assets;
    this.skin = skin;
    this.toolbar = toolbar;
    int w = (int) Closeables.getScreenMetrics().getWidth();
    // The cell is a tenth of the screen width; a 1080-pixel-wide screen gives 108 by 108 cells.
    int size = w / 10;
    this.setFillParent(true);
    this.right().top();
    // Padding of 2 above and below and spacing of 5 apply to the cells of this row.
    this.row().pad(2, 0, 2, 0).space(5).height(size).width(size);

    Texture texture = ((GdxTexture) assets.get("3d/icons/menu.png")).texture;
    TextureRegion tempTexture = new TextureRegion(texture);
    Image img = new Image(tempTexture);

    // The skin must define a ButtonStyle named "toolbarbutton", and the asset at the icon path
    // must be a GdxTexture for the cast above.
    this.menuButton = new Button(img, this.skin.get("toolbarbutton", Button.ButtonStyle.class));
    this.menuButton.addListener(new MenuToggleListener(this, Input.Buttons.LEFT));
    this.add(this.menuButton);

    // Register the Tween accessor
    Tween.registerAccessor(Toolbar.class, new ToolbarTweenAccessor());
    // The manager has to exist before slideIn below, which starts its tween on it.
    this.tweens = new TweenManager();
    this.open = false;
    // Runs last, so a finished constructor leaves open set to true and an opening tween started.
    this.slideIn();
  }

  /**
   * Tweens the toolbar with start and end both 0 over half a second and marks the menu open at
   * once, before the tween plays.
   */
  public final void slideIn() {
    final float start = 0f;
    final float end = 0f;
    Tween.to(
                   this.toolbar, 1, 0.5f
    ).target(
            start, end
    ).start(this.tweens);
    this.open = true;
  }

}
