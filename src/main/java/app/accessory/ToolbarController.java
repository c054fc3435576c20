/*
 * Owns the overlay Stage for object editing. init loads every icon texture and builds the UpPanel,
 * StepLabel and ButtonPanel on one skin. It then hands the panels to the TouchController as its
 * cameraController and auxCamera; addPanel adds an AccessoryMenu on request. The CameraListener
 * callbacks drive the stage: update acts, onPostRender draws, and resize refits the viewport and
 * notifies the panels. init must run before update, onPostRender or addPanel, since it creates
 * stage and skin.
 */
package app.accessory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.ar.camera.SceneCamera;
import app.camera.trackball.CameraFocusController;
import app.render.Constants;
import app.layout.arranger.CameraListener;
import app.poi.map.MapController;
import app.report.layout.PoiActor;
import app.scene.objects.BasePoint;
import app.scene.poi.PoiController;
import app.scene.touch.TouchController;
import app.scene.touch.ToolbarHost;
import common.text.build.concat.Strings2;
import app.visualization.toolbar.EditorOverlay;
import d.a.e.a.asset.Assets;
import scene.texture.Texture2;

/**
 * Содержит панели управления перемещением фигур (UpPanel, ButtonPanel)
 * и контекстное меню AccessoryMenu
 */
public class ToolbarController implements CameraListener {
    // выбрали перемещение
    public static final String moveIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "move.png");

    // выбрали поднятие
    public static final String upIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "up.png");

    // выбрали поворот
    public static final String rotateIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "rotate.png");

    // four buttons layout

    public static final String preciseForwardIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_forward.png");

    public static final String preciseLeftIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_left.png");

    public static final String preciseRightIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_right.png");

    // кнопка минус для варианта shift, но не для варианта rotate+
    // там кнопка минус заменяется кнопкой по часовой стрелке
    public static final String preciseBackwardIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_backward.png");

    /**
     * In ROTATE mode ButtonPanel puts this icon on the minus button and the counter-clockwise icon
     * on the plus button.
     */
    public static final String preciseClockwiseIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_clockwise.png");

    public static final String preciseCounterClockwiseIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "precise_counter_clockwise.png");

    public static final String moveSelectedIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "move_selected.png");

    public static final String upSelectedIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "up_selected.png");

    public static final String rotateSelectedIcon = Strings2.concat(new StringBuilder(), Constants.ICON_DIR, "rotate_selected.png");



    /**
     * Null until init, so update and onPostRender need init to have run; resize checks for null.
     */
    public Stage stage;

    /**
     * init inserts the stage at index 0, so the stage gets input before every other processor.
     */
    public final InputMultiplexer inputMultiplexer;

    /**
     * Acts as the StepListener of both panels and receives them back as cameraController and
     * auxCamera.
     */
    public final TouchController editor;

    public Skin skin;

    public UpPanel upPanel;
    public ButtonPanel buttonPanel;
    public StepLabel stepLabel;
    public AccessoryMenu selectionPanel;

    public final SceneCamera screenContext;
    public final Rectangle bounds;
    public final ToolbarHost host;

    /**
     * Only keeps references; the UI is built in init.
     */
    public ToolbarController(InputMultiplexer inputMultiplexer, TouchController editor, SceneCamera screenContext, Rectangle bounds, ToolbarHost host, CameraFocusController focusController) {
        this.inputMultiplexer = inputMultiplexer;
        this.editor = editor;
        this.screenContext = screenContext;
        this.bounds = bounds;
        this.host = host;
    }

    /**
     * Needs the skin and stage from init. Each call builds a new menu and points selectionPanel at
     * it, the menu that resize notifies.
     */
    public AccessoryMenu addPanel(PoiController poiController) {
        selectionPanel = new AccessoryMenu(skin, poiController,  bounds);
        selectionPanel.setTransform(true);
        stage.addActor(selectionPanel);
        return selectionPanel;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void update() {
        // Caps the step at 1/30 s, so a 0.2 s frame advances fades and moves by about 0.033 s
        // instead of finishing them in one jump.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
    }

    @Override
    public void onPostRender() {
        stage.draw();
    }

    public void setActive(boolean active) {

    }

    @Override
    public void init() {
        // Textures come from the shared render-context Assets, the same instance handed to
        // ButtonPanel.
        final Assets assets  = MapController.getRenderContext();
        assets.load(moveIcon, Texture2.class);
        assets.load(upIcon, Texture2.class);
        assets.load(rotateIcon, Texture2.class);
        // for precise moving
        assets.load(preciseForwardIcon, Texture2.class);
        assets.load(preciseBackwardIcon, Texture2.class);
        assets.load(preciseLeftIcon, Texture2.class);
        assets.load(preciseRightIcon, Texture2.class);
        assets.load(preciseClockwiseIcon, Texture2.class);
        assets.load(preciseCounterClockwiseIcon, Texture2.class);

        assets.load(moveSelectedIcon, Texture2.class);
        assets.load(upSelectedIcon, Texture2.class);
        assets.load(rotateSelectedIcon, Texture2.class);

        assets.load(AccessoryMenu.replaceIconPath, Texture2.class);
        assets.load(AccessoryMenu.replaceSelectedIconPath, Texture2.class);

        assets.load(AccessoryMenu.colorIconPath, Texture2.class);
        assets.load(AccessoryMenu.colorSelectedIconPath, Texture2.class);

        assets.load(AccessoryMenu.deleteIconPath, Texture2.class);
        assets.load(AccessoryMenu.deleteSelectedIconPath, Texture2.class);

        assets.load(AccessoryMenu.rotateIconPath, Texture2.class);
        assets.load(AccessoryMenu.rotateSelectedIconPath, Texture2.class);

        assets.load(BasePoint.configIconPath, Texture2.class);
        assets.load(BasePoint.infoIconPath, Texture2.class);

        assets.load(PoiActor.configIconPath, Texture2.class);
        assets.load(PoiActor.colorIconPath, Texture2.class);
        assets.load(PoiActor.selectedIconPath, Texture2.class);

        // Blocks until every queued texture is loaded. ButtonPanel's constructor reads its icons
        // through assets.get right away.
        assets.finishLoading();

        skin = EditorOverlay.createSkin();
        // установим масштабируемость
        // переопределим размеры вью
        stage = new Stage(new ScreenViewport(screenContext.orthoCamera.camera));

        // At index 0 the stage sees touches first, and InputMultiplexer stops at the first
        // processor that handles one.
        inputMultiplexer.addProcessor(0, stage);

        // UpPanel is created first because ButtonPanel's constructor lays itself out from
        // upPanel.position.
        upPanel = new UpPanel(skin, editor,  bounds);
        stepLabel = new StepLabel(skin);

        buttonPanel = new ButtonPanel(assets, skin, editor, upPanel, stepLabel);

        // Actors added later draw on top, so ButtonPanel draws over UpPanel and both draw over the
        // step label.
        stage.addActor(stepLabel);

        stage.addActor(upPanel);

        stage.addActor(buttonPanel);

        upPanel.setTransform(true);

        buttonPanel.setTransform(true);

        // настроим связи
        // для модели
        editor.cameraController = upPanel;
        // The panel starts faded out, with touch disabled, until the editor shows it.
        editor.cameraController.hide(true);
        // для дополнительной камеры
        editor.auxCamera = buttonPanel;
        // The button panel is hidden here only when the editor has an aux camera; its constructor
        // already made it invisible.
        if (editor.hasAux)
        {
            editor.auxCamera.hide(true);
        }

        // host is optional; when present, it receives both panels.
        if (this.host != null)
        {
            this.host.attachPanel(upPanel);
            this.host.attachPanel(buttonPanel);
        }
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            // The final true re-centres the camera so stage (0,0) is the bottom-left corner of the
            // new size.
            stage.getViewport().update(width, height, true);
        }
        if (upPanel != null)
            upPanel.onShow();

        if (buttonPanel != null) {
            buttonPanel.refresh();
        }
        if(selectionPanel != null){
            selectionPanel.onLayoutChanged();
        }
        // сразу установить положение экрана для камеры
        if (editor.active && !editor.suspended) {
            editor.updateTarget(Gdx.input.getX(), Gdx.input.getY());
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {
        // Passes the multiplexer, stage and skin to EditorOverlay.release for teardown.
        EditorOverlay.release(inputMultiplexer, stage, skin);
    }
}
