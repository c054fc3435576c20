/*
 * Base for a polygon editor screen that sits in the input multiplexer and works only while the
 * render mode equals the subclass's getMode. init builds a CanvasStage, makes this screen its path
 * listener and takes the stage's input processor as the delegate that receives every input event
 * while active. update and render act and draw the stage and then call refresh. Undo and redo act
 * on the canvas's PathController, and the save region loads, clears and restores that controller's
 * model points.
 */
package app.draw.canvas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.draw.canvas.path.PathController;
import app.draw.canvas.path.PathListener;
import app.editor.line.LineEditorResult;
import app.function.Consumer;
import app.layout.arranger.CameraListener;
import app.reactive.PublishSubject;
import app.tracking.config.TrackingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditorScreen implements InputProcessor, ModeChangeListener, CameraListener, HasPolygonActor, PathListener {

    /**
     * Null before init and after disposeStage; setTexture, resize, undo, redo and cancelEdit use
     * it without a null check.
     */
    public CanvasStage stage;
    /**
     * True only while the current render mode equals getMode; set by the constructor and by
     * onModeChange, and it gates update, render and all input.
     */
    public boolean active;
    /**
     * Created by init from the stage; until then every input method returns false.
     */
    public InputProcessor inputDelegate;
    /** The points the last clear took away, for restore. */
    public List<Vector2> cleared;
    /** The polygon's points as the canvas last drew them. */
    public List<Vector2> points = new ArrayList<>();
    /** Told of the lines when the line editor validates them. */
    public Consumer<LineEditorResult> listener;


    @Override public void onShow() {}
    @Override public void onHide() {}
    @Override public void onDispose() {}
    @Override public void onPause() {}
    @Override public void onResume() {}
    public void onReset() {}
    @Override public void beforeModeChange(RenderMode oldMode, RenderMode newMode) {}

    public abstract RenderMode getMode();

    /** Registers as input processor and stores whether the current mode is this editor's mode. */
    public AbstractEditorScreen(InputMultiplexer inputMultiplexer, RenderModeHolder modeHolder) {
        inputMultiplexer.addProcessor(this);
        // getMode runs from this constructor, so a subclass implementation executes before that
        // subclass's own fields are initialised.
        active = modeHolder.mode.equals(getMode());
    }

    public abstract void refresh();


    //region STAGE MANAGEMENT
    public void setTexture(Pixmap pixmap) {
        // Wraps the pixmap in a new Texture on each call.
        stage.setTexture(new Texture(pixmap));
    }


    public void disposeStage() {
        if (stage != null) {
            stage.dispose();
            // Nulled so render and the save methods skip the stage after disposal.
            stage = null;
        }
    }

    @Override public void afterModeChange(RenderMode oldMode, RenderMode newMode) {
        // Only when this editor is not the active mode, the texture is dropped, the stage is
        // rewired to this listener and its stored segments are sent again.
        if (!active && stage != null) {
            stage.setTexture((Texture) null);
            stage.pathListener = this;
            if (stage.segments != null) {
                stage.setSegments(stage.segments);
            }
        }
    }
    //endregion



    //region LOGIC
    @Override public void resize(int width, int height) {
        // Passing true centres the viewport camera before the image is laid out for the new size.
        stage.getViewport().update(width, height, true);
        stage.layoutImage();
    }

    @Override public void init() {
        stage = new CanvasStage(new ScreenViewport(), this);
        stage.pathListener = this;
        // Replays any segments the new stage already holds so they reach the listener.
        if (stage.segments != null) {
            stage.setSegments(stage.segments);
        }
        inputDelegate = stage.createInputProcessor();
    }

    @Override public void update() {
        if (!active) {
            return;
        }

        final float deltaTime = Gdx.graphics.getDeltaTime();
        stage.act(deltaTime);
    }

    @Override public void render(boolean wip) {
        if (!active) {
            return;
        }

        if (stage != null) {
            stage.draw();
            // refresh runs after the stage has drawn, once per active frame.
            refresh();
        }
    }
    //endregion


    //region UNDO-REDO
    public void undo() {
        PolygonActor actor = stage.canvas;
        if (actor.controller.canUndo()) {
            // Any touch in progress is cancelled before the history step; nothing happens when
            // there is nothing to undo.
            actor.touchHandler.cancel();
            actor.controller.undo();
        }
    }

    public void redo() {
        PolygonActor actor = stage.canvas;
        if (actor.controller.canRedo()) {
            actor.touchHandler.cancel();
            actor.controller.redo();
        }
    }

    public void cancelEdit() {
        stage.canvas.controller.cancelDrawing();
    }
    //endregion



    //region INPUT
    @Override public boolean keyDown(int keycode) {
        // Each input method returns false unless this editor is active and has a delegate that
        // handles the event, so the multiplexer passes unhandled events on to its next processor.
        return active && inputDelegate != null && inputDelegate.keyDown(keycode);
    }

    @Override public boolean keyUp(int keycode) {
        return active && inputDelegate != null && inputDelegate.keyUp(keycode);
    }

    @Override public boolean keyTyped(char character) {
        return active && inputDelegate != null && inputDelegate.keyTyped(character);
    }

    @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return active && inputDelegate != null && inputDelegate.touchDown(screenX, screenY, pointer, button);
    }

    @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
        return active && inputDelegate != null && inputDelegate.touchDragged(screenX, screenY, pointer);
    }

    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return active && inputDelegate != null && inputDelegate.touchUp(screenX, screenY, pointer, button);
    }

    @Override public boolean mouseMoved(int screenX, int screenY) {
        return active && inputDelegate != null && inputDelegate.mouseMoved(screenX, screenY);
    }

    @Override public boolean scrolled(float amountX, float amountY) {
        return active && inputDelegate != null && inputDelegate.scrolled(amountX, amountY);
    }
    //endregion



    //region PathListener
    /** Each new drawing history of the canvas. */
    public final PublishSubject<DrawingAction[]> drawingActions = new PublishSubject<>();

    @Override public void onHistoryChanged(DrawingAction... segments) {
        // Republishes the canvas's history unchanged through drawingActions.
        drawingActions.emit(segments);
    }
    @Override public void onPolygonChanged(List<Vector2> points) {
        // Keeps the list reference as passed.
        this.points = points;
    }
    //endregion


    //region SAVE
    public void loadFromString(String code) {
        // Does nothing without a stage or with null or empty code; otherwise the parsed points
        // replace the model's points and the controller redraws.
        if (stage != null && code != null && !code.isEmpty()) {
            final PathController pController = stage.canvas.controller;
            final List<Vector2> points = PathController.parse(code);
            pController.model.setPoints(points);
            pController.refresh();
        }
    }

    /** Empties the polygon; the history of drags no longer applies. */
    public void clear() {
        if (stage != null) {
            final PathController pController = stage.canvas.controller;
            // Copied before the model is emptied so restore can give the same points back; history
            // and undone are emptied too, so after a clear undo and redo have nothing to step.
            cleared = new ArrayList<>(pController.model.points());
            pController.history.clear();
            pController.undone.clear();
            pController.model.setPoints(new ArrayList<Vector2>());
            pController.refresh();
        }
    }

    /** Gives back the points of the last clear. */
    public void restore() {
        if (stage != null && cleared != null) {
            final PathController pController = stage.canvas.controller;
            // cleared is handed over as is and kept, so a later restore uses the same list again.
            pController.model.setPoints(cleared);
            pController.refresh();
        }
    }
    //endregion

    @Override public void onModeChange(RenderModeHolder.RenderMode oldMode, RenderModeHolder.RenderMode newMode, TrackingListener listener) {
        // Runs on every mode change; active is true only when the new mode is this editor's.
        active = newMode.equals(getMode());
    }
}
