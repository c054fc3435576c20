/*
 * Base for presenters driven by camera lifecycle callbacks. It holds the current State, a sprite
 * renderer, an optional legend and two publish subjects, one for snapshots and one for visibility.
 * Subclasses take a new State through applyState. onPreRender copies state.visible into the global
 * SceneSettings.stencilEnabled flag and onPostRender clears it, so the flag is on only while a
 * visible state renders. disposeResources releases what the presenter owns and nulls those fields,
 * so a later call finds nothing to release.
 */
package app.render.overlay;

import com.badlogic.gdx.graphics.Pixmap;

import app.camera.trackball.CameraInputHandler;
import app.camera.trackball.CameraState;
import app.camera.trackball.OrbitCameraController.CameraSettings;
import app.layout.arranger.CameraListener;
import app.layout.arranger.SceneController;
import app.reactive.PublishSubject;
import app.render.pass2.Renderer;
import app.render.scene.BitmapFontHolder;
import app.render.scene.SpriteRenderer;
import app.render.scene2.SceneSettings;
import app.report.layout.ReportTextLayout;
import dimension.TextStyle;

public abstract class BasePresenter implements CameraListener {

  public final CameraInputHandler context;

  public SceneController view;

  public Renderer renderer;

  public ReportTextLayout legend;

  public PublishSubject<Pixmap> pixmap;

  public final PublishSubject<Boolean> visibilitySignal;

  /**
   * Visibility last reported on visibilitySignal by ModelPresenter; starting false matches the
   * initial invisible state, so nothing is emitted until it first becomes visible.
   */
  public boolean wasActive;

  /**
   * When set, ModelPresenter grabs the framebuffer into pixmap on the next post-render of a
   * visible state and then clears it.
   */
  public boolean pixmapDirty;

  public CameraState sceneObject;

  public BasePresenter(final CameraInputHandler context) {
    this.renderer = new SpriteRenderer();
    this.context = context;
    this.pixmap = new PublishSubject<>();
    this.visibilitySignal = new PublishSubject<>();
    // Same as State.createDefault(): invisible, with no shape or camera settings, and
    // MONTSERRAT_STYLE with hasStyle false.
    this.state = new State(null, null, false, null);
    this.wasActive = false;
  }

  public InfoPanel listener;

  public static class State {

    public TextSections shape;

    public CameraSettings sceneRoot;

    /** True if a style was given explicitly. */
    public boolean hasStyle;

    public boolean visible;

    public TextStyle style;

    public State(
        final TextSections shape,
        final CameraSettings sceneRoot,
        final boolean active,
        final TextStyle style) {
      this.shape = shape;
      this.sceneRoot = sceneRoot;
      // Recorded before the null fallback below replaces a missing style, so callers can still
      // tell a default style from a chosen one.
      this.hasStyle = style != null;
      this.visible = active;
      this.style = style == null ? TextStyle.MONTSERRAT_STYLE : style;
    }

    public static State createDefault() {
      return new State(null, null, false, null);
    }
  }

  public State state;

  @Override
  public void resize(int w, int h) {}

  @Override
  public void onDispose() {}

  @Override
  public void init() {}

  @Override
  public void onPause() {}

  @Override
  public void onResume() {}

  @Override
  public void onPreRender() {
    SceneSettings.stencilEnabled = this.state.visible;
  }

  @Override
  public void onPostRender() {
    SceneSettings.stencilEnabled = false;
  }

  public abstract void applyState(State state);

  public void disposeResources() {
    if (this.renderer != null) {
      // The cast expects the SpriteRenderer created in the constructor; its sprite batch and shape
      // renderer are both disposed here.
      SpriteRenderer spriteRenderer = (SpriteRenderer) this.renderer;
      spriteRenderer.spriteBatch.dispose();
      spriteRenderer.shapeRenderer.dispose();
    }
    if (this.pixmap != null) this.pixmap.dispose();

    // Each of the four legend fonts must be a BitmapFontHolder at run time for these casts to
    // succeed.
    if (this.legend != null) {
      ((BitmapFontHolder) this.legend.titleFont).resource.dispose();
      ((BitmapFontHolder) this.legend.subtitleFont).resource.dispose();
      ((BitmapFontHolder) this.legend.descriptionFont).resource.dispose();
      ((BitmapFontHolder) this.legend.detailsFont).resource.dispose();
    }

    this.renderer = null;
    this.pixmap = null;
    this.legend = null;
  }

  public abstract void onSizeChanged(int maxScreenAreaPixmap, int minScreenAreaPixmap);

}
