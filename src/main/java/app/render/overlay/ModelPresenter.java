/*
 * Toggles an overlay mode from applyState. Showing it locks camera input, pauses point-of-interest
 * and trackball tweens, applies camera settings and rebuilds the legend. Hiding it resumes the
 * tweens and reloads the camera state saved on show. onPostRender draws the legend on each visible
 * frame, takes a requested snapshot and reports visibility changes.
 */
package app.render.overlay;

import com.badlogic.gdx.graphics.Pixmap;

import app.camera.trackball.CameraInputHandler;
import app.camera.trackball.CameraState;
import app.render.ScreenMetrics;
import app.render.shader.settings.ShaderSettings;
import app.render.shader4.UnexpectedArgumentException;
import app.report.layout.ReportTextLayout;
import render.shader.texture.util.Closeables;

/**
 * Presenter that draws the legend while its state is visible and emits a screen snapshot when one
 * is requested.
 */
public class ModelPresenter extends BasePresenter {

  public ModelPresenter(final CameraInputHandler context) {
    super(context);
  }

  public void onRefresh() {}

  @Override
  public void onSizeChanged(final int w, final int h) {}

  public void onFocusChanged(boolean b) {}

  @Override
  public void applyState(final State state) {
    this.state = state;

    if (this.context.trackballManipulator != null) {
      this.context.setInputLocked(state.visible);
    }

    if (state.visible) {
      view.poiController.tweenManager.pause();
      if (view.cameraController.trackballManipulator != null) {
        view.cameraController.trackballManipulator.tweener.tweens.pause();
      }

      // Cleared first, so that hiding later reloads the state returned by applySettings for this
      // show, or null when no camera settings were given.
      this.sceneObject = null;
      if (state.sceneRoot != null) {
        this.sceneObject =
            this.context.trackballManipulator != null
                ? this.context.trackballManipulator.applySettings(state.sceneRoot)
                : null;
      }
      this.view.applyState(state);
    } else {
      this.view.poiController.tweenManager.resume();
      if (view.cameraController.trackballManipulator != null) {
        view.cameraController.trackballManipulator.tweener.tweens.resume();
      }
      final CameraState sceneRoot = this.sceneObject;
      if (this.context.trackballManipulator != null) {
        this.context.trackballManipulator.loadState(sceneRoot);
      }

      this.view.restoreState(state);
    }

    // The legend is created once, then cleared and refilled on each visible state that carries a
    // shape; otherwise the previous legend stays.
    if (state.shape != null && state.visible) {
      if (this.legend == null) {
        this.legend = new ReportTextLayout(new ShaderSettings.Config2());
      } else {
        this.legend.clear();
      }

      this.legend.getPriority(state.shape);
    }

    if (this.listener != null) {
      this.listener.setVisible(state.visible);
    }
  }

  @Override
  public void onPostRender() {
    if (state.visible) {
      if (this.legend != null) {
        try {
          this.renderer.begin();
          this.legend.drawBackground(this.renderer);

          // The background batch is flushed and ended before the entries are drawn through the
          // same renderer.
          renderer.flush();
          renderer.end();

          this.legend.renderEntries(this.renderer);
          this.renderer.reset();
        } catch (UnexpectedArgumentException ex) {
          ex.printStackTrace();
        }
      }
      // Captured after the legend is drawn, so the snapshot includes it. The presenter then hides
      // itself through applyState, which restores tweens, input and camera.
      if (this.pixmapDirty) {
        final ScreenMetrics engine = Closeables.getScreenMetrics();
        this.pixmap.emit(Pixmap.createFromFrameBuffer(0, 0, (int) engine.width(), (int) engine.height()));
        this.pixmapDirty = false;
        state.visible = false;
        applyState(state);
      }
    }

    // Runs after a snapshot may have hidden the presenter, so that frame reports false.
    if (this.wasActive != state.visible) {
      this.visibilitySignal.emit(state.visible);
      this.wasActive = state.visible;
    }
  }
}
