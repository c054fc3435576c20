/*
 * Builds and runs a scene2d overlay, with a toolbar and a sliding objects panel, on top of the 3D
 * view through the CameraListener callbacks. init loads the icon textures through the map render
 * context, builds the skin with createSkin, and puts the stage first in the input multiplexer.
 * update and onPostRender then advance and draw it each frame. All three do nothing unless visible
 * is true, and update and onPostRender rely on init having run while it was. onDispose hands the
 * stage and skin to release, which undoes the multiplexer insert and frees the font the skin does
 * not own.
 */
package app.visualization.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.accessory.AccessoryMenu;
import app.accessory.ToolbarController;
import app.editor.toolbar.SlideMenu;
import app.editor.toolbar.Toolbar;
import app.layout.arranger.CameraListener;
import app.model.loader.GdxModelAssets;
import app.poi.map.MapController;
import app.render.texture.GdxTexture;
import scene.texture.Texture2;

public class EditorOverlay implements CameraListener {
	public final InputMultiplexer inputMultiplexer;

	public Stage stage;
	public Skin skin;
	public SlideMenu objectsPanel;

	/**
	 * Must be true before init for anything to be built; it is read again on every update and
	 * draw.
	 */
	public boolean visible;

    public EditorOverlay(InputMultiplexer inputMultiplexer) {
        this.inputMultiplexer = inputMultiplexer;
    }

	@Override
	public void update() {
		if(visible) {
			// The panel's tweens take the raw frame time while the stage's time is capped at 1/30
			// s, so a 0.1 s hitch advances actors by only about 0.033 s.
			objectsPanel.tweens.update(Gdx.graphics.getDeltaTime());
			stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1.0F / 30F));
		}
	}

	@Override
	public void resize(int x, int y) {}

	@Override
	public void onPostRender() {
		if(visible) {
			stage.draw();
		}
	}

	@Override
	public void onShow() {}

	@Override
	public void onVisibilityChanged(boolean _visible) {}

	@Override
	public void onHide() {}

	@Override
	public void onPause() {}

    @Override
	public void onResume() {}

	@Override
	public void init() {
		// If visible is false here, stage, skin and objectsPanel stay null.
		if(visible) {
			// The icons are queued first and finishLoading blocks until all are ready, because
			// createSkin and the toolbar fetch textures from the same context.
			MapController.getRenderContext().load("3d/icons/eclatement.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/resetcamera.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/move.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/resize.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/rotate.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/test.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/add.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/undo.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/redo.png", Texture2.class);
			MapController.getRenderContext().load("3d/icons/menu.png", Texture2.class);

			MapController.getRenderContext().finishLoading();

			skin = createSkin();
			stage = new Stage();
			
			// Index 0 puts the stage ahead of the other processors, so it gets each event first
			// and can consume it before later processors see it.
			inputMultiplexer.addProcessor(0, stage);

			Toolbar toolbar = new Toolbar(MapController.getRenderContext(), skin);
			objectsPanel = new SlideMenu(MapController.getRenderContext(), skin, toolbar);
			stage.addActor(toolbar);
			stage.addActor(objectsPanel);
			
			// The toolbar draws with transforms, which scaling or rotating the group needs; the
			// panel draws without them.
			toolbar.setTransform(true);
			objectsPanel.setTransform(false);
		}
	}

	/**
	 * Needs the render context to be a GdxModelAssets.InternalAssetStore with the toolbar and
	 * accessory icons already loaded, or the cast and the texture lookups fail.
	 */
	public static Skin createSkin() {

		Skin skin = new Skin();
		
		// create a 1x1 white pixmap texture
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		// A 1x1 white texture serves as the base for every tinted drawable below through
		// newDrawable.
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		skin.add("white", new Texture(pixmap));
		// The texture holds its own copy of the pixels, so the pixmap can be freed at once; the
		// texture itself belongs to the skin.
		pixmap.dispose();
		GdxModelAssets.InternalAssetStore rc = (GdxModelAssets.InternalAssetStore) MapController.getRenderContext();
		// The font path goes through rc.resolve before Gdx.files.internal opens it.
		FreeTypeFontGenerator ttfGenerator= new FreeTypeFontGenerator(Gdx.files.internal(rc.resolve("fonts/Montserrat-Regular.ttf")));
		
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		
		// Default generator parameters decide the font size and character set.
		BitmapFont bfont = ttfGenerator.generateFont(parameter);
		skin.add("default",  new Label.LabelStyle(bfont, Color.WHITE));
		// The generated font outlives the generator, but the skin holds it only inside a
		// LabelStyle, so release must dispose it separately.
		ttfGenerator.dispose();

		// Toolbar background: clear when pressed, a light grey tint on hover, translucent grey at
		// rest.
		Button.ButtonStyle toolbarStyle = new Button.ButtonStyle();
		toolbarStyle.down= skin.newDrawable("white", Color.CLEAR);
		toolbarStyle.over= skin.newDrawable("white", new Color(.8f, .8f, .8f, 0.2f));
		toolbarStyle.up= skin.newDrawable("white", new Color(.5f, .5f, .5f, 0.8f));
		skin.add("toolbar", toolbarStyle);

		// Toolbar buttons add a checked tint, so toggled buttons keep a distinct background.
		Button.ButtonStyle toolbarButtonStyle = new Button.ButtonStyle();
		toolbarButtonStyle.up= skin.newDrawable("white", new Color(0.9f, 0.9f, 0.9f, 0.4f));
		toolbarButtonStyle.down= skin.newDrawable("white", new Color(0.521f, 0.521f, 0.498f, 1f));
		toolbarButtonStyle.checked = skin.newDrawable("white", new Color(0.705f, 0.721f, 0.733f, 0.8f));
		toolbarButtonStyle.over= skin.newDrawable("white", new Color(.8f, .8f, .8f, 0.2f));
		skin.add("toolbarbutton", toolbarButtonStyle);

		Button.ButtonStyle moveStyle = new Button.ButtonStyle();
		// Icon styles show the plain icon at rest and the selected icon both while pressed and
		// while checked; the casts expect the context to return a GdxTexture for these paths.
		moveStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.moveIcon)).texture)));
		moveStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.moveSelectedIcon)).texture)));
		moveStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.moveSelectedIcon)).texture)));
		skin.add("buttonMoveSel", moveStyle);

		Button.ButtonStyle upStyle = new Button.ButtonStyle();
		upStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.upIcon)).texture)));
		upStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.upSelectedIcon)).texture)));
		upStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.upSelectedIcon)).texture)));
		skin.add("buttonUpSel", upStyle);

		Button.ButtonStyle rotateStyle = new Button.ButtonStyle();
		rotateStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.rotateIcon)).texture)));
		rotateStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.rotateSelectedIcon)).texture)));
		rotateStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(ToolbarController.rotateSelectedIcon)).texture)));
		skin.add("buttonRotateSel", rotateStyle);

		// Accessory icons follow the same pattern, with paths from AccessoryMenu.
		Button.ButtonStyle replaceStyle = new Button.ButtonStyle();
		replaceStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.replaceIconPath)).texture)));
		replaceStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.replaceSelectedIconPath)).texture)));
		replaceStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.replaceSelectedIconPath)).texture)));
		skin.add("buttonReplaceSel", replaceStyle);

		Button.ButtonStyle deleteStyle = new Button.ButtonStyle();
		deleteStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.deleteIconPath)).texture)));
		deleteStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.deleteSelectedIconPath)).texture)));
		deleteStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.deleteSelectedIconPath)).texture)));
		skin.add("buttonDeleteSel", deleteStyle);

		Button.ButtonStyle colorStyle = new Button.ButtonStyle();
		colorStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.colorIconPath)).texture)));
		colorStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.colorSelectedIconPath)).texture)));
		colorStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.colorSelectedIconPath)).texture)));
		skin.add("buttonColorSel", colorStyle);

		Button.ButtonStyle rotateAccessoryStyle = new Button.ButtonStyle();
		rotateAccessoryStyle.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.rotateIconPath)).texture)));
		rotateAccessoryStyle.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.rotateSelectedIconPath)).texture)));
		rotateAccessoryStyle.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((GdxTexture) MapController.getRenderContext().get(AccessoryMenu.rotateSelectedIconPath)).texture)));
		skin.add("buttonRotateAccSel", rotateAccessoryStyle);

		return skin;
	}

    @Override
    public void onDispose() {
        // Works before init, or when init built nothing, because release checks for null.
        release(inputMultiplexer, stage, skin);
    }

    /** Releases a toolbar's stage and a skin made by createSkin, with the skin's font. */
    public static void release(InputMultiplexer inputMultiplexer, Stage stage, Skin skin) {
        if(stage != null) {
            // The stage is removed from the multiplexer before disposal, so no input reaches a
            // disposed stage.
            inputMultiplexer.removeProcessor(stage);
            stage.dispose();
        }
        if(skin != null) {
            // Expects a default LabelStyle like the one createSkin adds, and frees its font first
            // because skin.dispose does not reach it.
            skin.get("default", Label.LabelStyle.class).font.dispose();
            skin.dispose();
        }
    }
}
