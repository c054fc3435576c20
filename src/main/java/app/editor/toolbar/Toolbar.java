/*
 * Builds the editor toolbar as a Table that fills its parent and holds one row of five square
 * image buttons: undo, redo, explode, reset camera and test. Each button gets its own listener,
 * given the toolbar and the left mouse button. Icons come from the asset manager and the button
 * style from the skin's "toolbar" ButtonStyle. ToolbarTweenAccessor moves the whole table.
 */
package app.editor.toolbar;

import app.render.texture.GdxTexture;
import render.shader.texture.util.Closeables;
import d.a.e.a.asset.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class Toolbar
    extends Table {

  public boolean enabled = true;

  public Assets assets = null;

  public Skin skin = null;

  // ------------------------------------------------------------------------------------------------
  // Costruttore
  // ------------------------------------------------------------------------------------------------
  public Toolbar(Assets assets, Skin skin) {
    // Buttons are square, each a tenth of the screen width; on a 1080-pixel screen that is 108.
    int w = (int) Closeables.getScreenMetrics().getWidth();
    this.assets = assets;
    this.skin = skin;
    // This is integer division, so a 1085-pixel width still gives 108.
    int size = w / 10;
    this.setFillParent(true);
    this.center().top();
    // These cell defaults apply to every button added after them: 2 pixels above and below and 5
    // between buttons, so five 108-pixel buttons span 5×108 + 4×5 = 560.
    this.row().pad(2, 0, 2, 0).space(5).height(size).width(size);

    // The asset must be a GdxTexture or the cast throws ClassCastException; the same holds for
    // each icon below.
    Texture texture = ((GdxTexture) assets.get("3d/icons/undo.png")).texture;
    TextureRegion tempTexture = new TextureRegion(texture);
    Image img = new Image(tempTexture);
    // Skin.get throws when the skin has no ButtonStyle named "toolbar".
    Button button = new Button(img, skin.get("toolbar", Button.ButtonStyle.class));
    button.addListener(new UndoListener(this, Input.Buttons.LEFT));
    // Buttons line up left to right in the order they are added.
    this.add(button);

    texture = ((GdxTexture) assets.get("3d/icons/redo.png")).texture;
    tempTexture = new TextureRegion(texture);
    img = new Image(tempTexture);
    button = new Button(img, skin.get("toolbar", Button.ButtonStyle.class));
    button.addListener(new RedoListener(this, Input.Buttons.LEFT));
    this.add(button);

    texture = ((GdxTexture) assets.get("3d/icons/eclatement.png")).texture;
    tempTexture = new TextureRegion(texture);
    img = new Image(tempTexture);
    button = new Button(img, skin.get("toolbar", Button.ButtonStyle.class));
    button.addListener(new ExplodeListener(this, Input.Buttons.LEFT));
    this.add(button);

    texture = ((GdxTexture) assets.get("3d/icons/resetcamera.png")).texture;
    tempTexture = new TextureRegion(texture);
    img = new Image(tempTexture);
    button = new Button(img, skin.get("toolbar", Button.ButtonStyle.class));
    button.addListener(new ResetCameraListener(this, Input.Buttons.LEFT));
    this.add(button);

    texture = ((GdxTexture) assets.get("3d/icons/test.png")).texture;
    tempTexture = new TextureRegion(texture);
    img = new Image(tempTexture);
    button = new Button(img, skin.get("toolbar", Button.ButtonStyle.class));
    button.addListener(new TestToggleListener(this, Input.Buttons.LEFT));
    this.add(button);

    // Starts one screen width to the right, off screen, until the slide menu tweens it in.
    this.setX(this.getX() + Gdx.graphics.getWidth());
  }

}
