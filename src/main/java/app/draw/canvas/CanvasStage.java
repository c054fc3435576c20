/*
 * Shows a texture as a fitted background image with a polygon-editing actor laid over it at the
 * same on-screen rectangle. setTexture tears down any previous actor and texture, builds the new
 * image and actor, scales the actor's model from texture pixels to actor width, then calls
 * layoutImage to align the two. On desktop, keys and the mouse wheel drive camera reset,
 * undo/redo, deletion, panning and zoom. createInputProcessor puts the stage ahead of a forwarder
 * to the actor's touch handler. Path callbacks are kept or relayed to an optional pathListener.
 */
package app.draw.canvas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.draw.canvas.path.PathListener;

import java.util.List;

public class CanvasStage extends Stage implements PathListener {

    /**
     * Source of the polygon actor; getPolygonActor is called again on every non-null texture.
     */
    public final HasPolygonActor config;

    /**
     * Null until a non-null texture is set and again after it is cleared, which is why every key,
     * wheel and touch path checks it first.
     */
    public PolygonActor canvas;
    public Texture texture;
    public Image backgroundImage;

    public PathListener pathListener;
    /**
     * Holds the array passed to the last setSegments call, the same array reference rather than a
     * copy.
     */
    public DrawingAction[] segments;

    public CanvasStage(Viewport viewport, final HasPolygonActor hasMeshActor) {
        super(viewport);
        this.config = hasMeshActor;
    }

    public void setTexture(final Texture texture) {

        // The old actor is reset, detached from the stage and disposed before the texture is
        // cleared, so a replacement never shares the stage with the previous one.
        if (canvas != null) {
            canvas.resetCamera();
            canvas.remove();
            canvas.dispose();
            canvas = null;
        }
        clearTexture();
        this.texture = texture;
        if (this.texture != null) {
            backgroundImage = new Image();
            backgroundImage.setScaling(Scaling.fit);
            backgroundImage.setDrawable(new TextureRegionDrawable(new TextureRegion(this.texture)));
            // The actor's size vector receives the texture's pixel size, and the model scale is
            // texture width over actor width, e.g. a 2048 px wide texture on a 512 wide actor
            // gives scale 4.
            canvas = config.getPolygonActor();
            Vector2 sourceSize = canvas.size;
            sourceSize.x = this.texture.getWidth();
            sourceSize.y = this.texture.getHeight();
            canvas.model.setScale(sourceSize.x / canvas.getWidth());
            // The image is added first so the canvas is drawn over it and is hit first by scene2d
            // touch tests.
            addActor(backgroundImage);
            addActor(canvas);
            // Gives the image and canvas their bounds now; the actor's width used for the scale
            // above is the one it had before this call.
            layoutImage();
        }
    }

    public final void clearTexture() {
        if (backgroundImage != null) {
            backgroundImage.remove();
            backgroundImage = null;
        }
        if (texture != null) {
            // Releases the pixmap taken from the texture's data, then the GPU texture itself.
            texture.getTextureData().consumePixmap().dispose();
            texture.dispose();
            texture = null;
        }
    }

    /**
     * Stretches the image over the whole stage, lets it compute the fitted picture area, then
     * gives the canvas that same rectangle. For a 1000x600 texture on an 800x800 stage the fit
     * scale is 0.8, so the canvas gets 800x480 at y 160. Bounds come from the stage's current
     * size, so this must run again after a resize.
     */
    public final void layoutImage() {
        final float w = getWidth();
        final float h = getHeight();
        if (backgroundImage != null) {
            backgroundImage.setBounds(0, 0, w, h);
            if (canvas != null) {
                // Forces the image to compute its image x, y, width and height now; without it
                // those getters could still hold values from the previous size.
                backgroundImage.layout();
                canvas.setBounds(backgroundImage.getImageX(), backgroundImage.getImageY(),
                        backgroundImage.getImageWidth(), backgroundImage.getImageHeight());
            }
        }
    }

    @Override
    public void dispose() {
        // Stage disposal removes actors but does not dispose them, so the canvas is disposed here
        // and the texture released after it.
        super.dispose();
        if (canvas != null) {
            canvas.dispose();
        }
        clearTexture();
    }

    @Override
    public boolean keyUp(final int keyCode) {
        // Shortcuts apply only on desktop; other platforms fall straight through to the stage's
        // default key handling.
        switch (Gdx.app.getType()) {
        case Desktop:
            switch (keyCode) {
            case Input.Keys.SPACE:
                if (canvas != null) {
                    canvas.resetCamera();
                }
                break;
            case Input.Keys.ENTER:
                if (canvas != null) {
                    // The pixmap is written as a PNG to a relative path and disposed right after.
                    Pixmap t = canvas.toPixmap(false, false);
                    PixmapIO.writePNG(new FileHandle("testPixmap.png"), t);
                    t.dispose();
                }
                break;
            case Input.Keys.R:
                if (canvas != null && canvas.controller.canRedo()) {
                    // Any gesture in progress is cancelled first, which also clears the actor's
                    // drag state and selection, so a half-finished drag is not carried into the
                    // restored model.
                    canvas.touchHandler.cancel();
                    canvas.controller.redo();
                }
                break;
            case Input.Keys.U:
                if (canvas != null && canvas.controller.canUndo()) {
                    canvas.touchHandler.cancel();
                    canvas.controller.undo();
                }
                break;
            case Input.Keys.FORWARD_DEL:
                if (canvas != null) {
                    canvas.controller.deleteSelected();
                }
                break;
            case Input.Keys.UP:
                if (canvas != null) {
                    // Arrow keys pan in steps of 16 units, with the sign opposite to the arrow's
                    // direction as written.
                    canvas.pan(0, -16);
                }
                break;
            case Input.Keys.DOWN:
                if (canvas != null) {
                    canvas.pan(0, 16);
                }
                break;
            case Input.Keys.LEFT:
                if (canvas != null) {
                    canvas.pan(16, 0);
                }
                break;
            case Input.Keys.RIGHT:
                if (canvas != null) {
                    canvas.pan(-16, 0);
                }
                break;
            }
            break;
        case Android:
            break;
        }
        // The key is always also passed to the stage, whether or not a shortcut ran.
        return super.keyUp(keyCode);
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        switch (Gdx.app.getType()) {
        case Desktop:
            if (canvas != null) {
                // The wheel step is cast to int before multiplying, so 1.0 gives 50 and -1.0 gives
                // -50, while a fractional trackpad step such as 0.5 becomes 0.
                final Vector2 local = canvas.parentToLocalCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                canvas.zoom((int) local.x, (int) local.y, (int) amountY * 50);
            }
            break;
        case Android:
            break;
        }
        return super.scrolled(amountX, amountY);
    }

    /**
     * The stage comes first, so its actors and the keyUp and scrolled overrides above see each
     * event; the forwarder below is reached only when the stage returns false, and every method
     * returns false while there is no canvas.
     */
    public InputProcessor createInputProcessor() {
        return new InputMultiplexer(this, new InputProcessor() {
            @Override
            public boolean keyDown(final int keycode) {
                return canvas != null && canvas.touchHandler.keyDown(keycode);
            }

            @Override
            public boolean keyTyped(final char character) {
                return canvas != null && canvas.touchHandler.keyTyped(character);
            }

            @Override
            public boolean keyUp(final int keycode) {
                return canvas != null && canvas.touchHandler.keyUp(keycode);
            }

            @Override
            public boolean mouseMoved(final int screenX, final int screenY) {
                return canvas != null && canvas.touchHandler.mouseMoved(screenX, screenY);
            }

            @Override
            public boolean scrolled(final float amountX, final float amountY) {
                return canvas != null && canvas.touchHandler.scrolled(amountX, amountY);
            }

            @Override
            public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
                return canvas != null && canvas.touchHandler.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
                return canvas != null && canvas.touchHandler.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
                return canvas != null && canvas.touchHandler.touchUp(screenX, screenY, pointer, button);
            }

        });
    }

    /**
     * The array is stored as well as relayed, so it stays readable after the call.
     */
    @Override
    public void setSegments(DrawingAction... actions) {
        this.segments = actions;
        if (pathListener != null) {
            pathListener.setSegments(actions);
        }
    }

    /**
     * Points are only relayed, not stored.
     */
    @Override
    public void setPoints(List<Vector2> points) {
        if (pathListener != null) {
            pathListener.setPoints(points);
        }
    }
}
