/*
 * Chooses and draws the background behind the scene for the current render mode: a gradient quad
 * in viewer mode, a live camera quad in the AR states, or a frozen camera frame in the freeze and
 * editing states. The constructor and setMode map each mode to a BackgroundState and release the
 * GPU data of the state being left. render then draws whatever that state owns each frame and, on
 * request, publishes a screen-sized capture texture. The background objects and pendingTexture are
 * owned here and freed in dispose.
 */
package app.background;

import app.background.variant.Background3D;
import app.background.variant.BackgroundLayer;
import app.capture.CaptureResult;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec4.Color2;
import app.ar.camera.RenderModeHolder;
import app.reactive.PublishSubject;
import app.render.pass2.RenderPass;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.session.TrackingSession;
import app.tracking.config.PointCloudConfig;
import app.tracking.config.TrackingListener;
import render.shader.texture.util.Closeables;
import d.a.e.a.asset.Disposable2;
import scene.texture.Texture2;

public class BackgroundRenderer extends ModelRenderer.ComponentBase {

    public static final Color2 DEFAULT_COLOR = new Color2(0x212121FF);
    public static final Color2 TOP_COLOR_TEMPLATE = new Color2(0xfafafaFF);
    public static final Color2 BOTTOM_COLOR_TEMPLATE = new Color2(0xdcdcdcFF);

    /**
     * Read by Background3D when it builds its gradient, so edits show only after its next prepare.
     */
    public final Color2 topColor = TOP_COLOR_TEMPLATE.copy();
    public final Color2 bottomColor = BOTTOM_COLOR_TEMPLATE.copy();

    /**
     * setMode casts this to TrackingSession to register frame listeners, so it must be one.
     */
    public final PointCloudConfig owner;

    public final Background3D background3D;
    public final BackgroundLayer cameraBackground;
    /**
     * May be null; release, resize and dispose skip it then.
     */
    public BackgroundBase.OrientedBackground background;

    public CaptureResult frame;
    public PublishSubject<CaptureResult> frameListeners;
    /**
     * Frozen frame waiting to be handed to cameraBackground; owned here until render moves it into
     * the layer.
     */
    public Texture2 pendingTexture;
    public BackgroundState state;
    /**
     * Set to request one capture: render fills frame with a screen-sized texture, emits it to
     * frameListeners and clears the flag.
     */
    public boolean needsRefresh;
    /**
     * Listener held back while entering BACKGROUND_AR_WAIT instead of being registered with the
     * session at once.
     */
    public TrackingListener pendingFrame;

    public BackgroundRenderer(ModelRenderer renderer, PointCloudConfig owner, RenderModeHolder.RenderMode editMode) {
        super(renderer);

        this.owner = owner;

        this.frameListeners = new PublishSubject<>();

        background3D = new Background3D(this);
        cameraBackground = new BackgroundLayer();

        // The camera must match the current screen before any quad is built against it.
        BackgroundBase.updateOrthoCamera();

        // render modes are grouped into the background state they start in
        switch (editMode) {
            case RENDER_MODE_VIEWER:
                this.state = BackgroundState.BACKGROUND_3D_RENDER;
                // Only viewer mode builds its quad here; the other states prepare nothing in the
                // constructor.
                this.background3D.prepare();
                break;

            case RENDER_MODE_AR:
            case RENDER_MODE_Y_UP_EDITION:
                this.state = BackgroundState.BACKGROUND_AR_WAIT;
                break;

            case RENDER_MODE_FREEZE:
            case RENDER_MODE_EDITOR:
            case RENDER_MODE_CORNER_POINTER:
                this.state = BackgroundState.BACKGROUND_FREEZE_WAIT;
                break;

            case RENDER_MODE_LINE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_VIEWER:
                this.state = BackgroundState.BACKGROUND_FREEZE_EDITION;
                break;

            default:
                break;
        }
    }

    /**
     * Releases whatever the current state holds before entering the state for the new mode;
     * callers must pass a non-null mode and a state that is already set.
     */
    public void setMode(RenderModeHolder.RenderMode mode, TrackingListener pendingFrame) {
        BackgroundBase.updateOrthoCamera();

        // Example: from BACKGROUND_FREEZE_RENDER, RENDER_MODE_AR releases cameraBackground, moves
        // to BACKGROUND_AR_WAIT and stores pendingFrame in the field instead of adding it to the
        // session.
        switch (mode) {
            case RENDER_MODE_VIEWER:
                switch (this.state) {
                    case BACKGROUND_3D_RENDER:
                        break;
                    case BACKGROUND_AR_WAIT:
                    case BACKGROUND_AR_RENDER:
                        if (this.background != null) {
                            this.background.release();
                        }
                        break;
                    case BACKGROUND_FREEZE_WAIT:
                    case BACKGROUND_FREEZE_RENDER:
                    case BACKGROUND_FREEZE_EDITION:
                        this.cameraBackground.release();
                        break;
                }
                this.state = BackgroundState.BACKGROUND_3D_RENDER;
                // Rebuilds the gradient quad. prepare does nothing if the quad still exists, as
                // when the state was already BACKGROUND_3D_RENDER.
                this.background3D.prepare();
                ((TrackingSession) this.owner).listeners.add(pendingFrame);
                break;

            case RENDER_MODE_AR:
            case RENDER_MODE_Y_UP_EDITION:
                switch (this.state) {
                    case BACKGROUND_3D_RENDER:
                        // Leaving the 3D state frees its quad, and the listener is kept in the
                        // field rather than added to the session.
                        this.state = BackgroundState.BACKGROUND_AR_WAIT;
                        this.background3D.release();
                        this.pendingFrame = pendingFrame;
                        break;
                    case BACKGROUND_AR_WAIT:
                    case BACKGROUND_AR_RENDER:
                        ((TrackingSession) this.owner).listeners.add(pendingFrame);
                        break;
                    case BACKGROUND_FREEZE_WAIT:
                    case BACKGROUND_FREEZE_RENDER:
                    case BACKGROUND_FREEZE_EDITION:
                        this.state = BackgroundState.BACKGROUND_AR_WAIT;
                        this.cameraBackground.release();
                        this.pendingFrame = pendingFrame;
                        break;
                }
                break;
            case RENDER_MODE_FREEZE:
            case RENDER_MODE_EDITOR:
            case RENDER_MODE_CORNER_POINTER:
                switch (this.state) {
                    case BACKGROUND_3D_RENDER:
                        this.background3D.release();
                        this.state = BackgroundState.BACKGROUND_FREEZE_WAIT;
                        break;
                    case BACKGROUND_AR_WAIT:
                    case BACKGROUND_AR_RENDER:
                        if (this.background != null) {
                            this.background.release();
                        }
                        this.state = BackgroundState.BACKGROUND_FREEZE_WAIT;
                        break;
                    case BACKGROUND_FREEZE_WAIT:
                    case BACKGROUND_FREEZE_RENDER:
                    case BACKGROUND_FREEZE_EDITION:
                        // Freeze states are left as they are, so FREEZE_EDITION stays
                        // FREEZE_EDITION and a displayed frame keeps showing.
                        break;
                }
                ((TrackingSession) this.owner).listeners.add(pendingFrame);
                break;
            case RENDER_MODE_LINE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_VIEWER:
                switch (this.state) {
                    case BACKGROUND_3D_RENDER:
                        this.background3D.release();
                        break;
                    case BACKGROUND_AR_WAIT:
                    case BACKGROUND_AR_RENDER:
                        if (this.background != null) {
                            this.background.release();
                        }
                        break;
                    case BACKGROUND_FREEZE_WAIT:
                    case BACKGROUND_FREEZE_RENDER:
                    case BACKGROUND_FREEZE_EDITION:
                        break;
                }
                // Every prior state ends here. Freeze states keep cameraBackground without a
                // release, so edition draws the same frozen frame.
                this.state = BackgroundState.BACKGROUND_FREEZE_EDITION;
                ((TrackingSession) this.owner).listeners.add(pendingFrame);
                break;
            default:
                break;
        }
    }

    @Override
    public void dispose() {
        // Frees every owned background whatever the state. background3D and cameraBackground are
        // set in the constructor; background may be null.
        this.background3D.dispose();
        this.cameraBackground.dispose();

        if (this.background != null) {
            this.background.dispose();
        }

        if (this.frameListeners != null) {
            this.frameListeners.dispose();
        }
        this.frameListeners = null;

        // A texture still pending was never handed to the layer, so it is freed here.
        if (this.pendingTexture != null) {
            this.pendingTexture.dispose();
        }
        this.pendingTexture = null;
    }

    @Override
    public void render(InnerArray<SceneComponent> shaderPass, RenderPass pass, boolean isCameraChange) {
        // Draws only what the current state owns; BACKGROUND_AR_WAIT draws nothing.
        switch (this.state) {
            case BACKGROUND_3D_RENDER:
                this.background3D.render(this.shaderBatch);
                break;

            case BACKGROUND_AR_WAIT:
                break;
            case BACKGROUND_AR_RENDER:
                // applyOrientation both orients the shared camera and draws the camera quad.
                background.applyOrientation(this.shaderBatch);
                break;

            case BACKGROUND_FREEZE_WAIT:
                // once a frozen frame texture arrives it replaces the layer's texture
                if (this.pendingTexture != null) {
                    this.state = BackgroundState.BACKGROUND_FREEZE_RENDER;
                    BackgroundLayer layer = this.cameraBackground;
                    // The old texture is freed before being replaced, so the layer holds one
                    // texture at a time.
                    Disposable2 previousTexture = layer.texture;
                    if (previousTexture != null) {
                        previousTexture.dispose();
                    }
                    layer.texture = this.pendingTexture;
                    this.cameraBackground.prepare();
                    // Cleared after the handover, so the layer now owns the texture and dispose
                    // does not free it a second time.
                    this.pendingTexture = null;
                    // Drawn in the same frame the state changes, so no blank frame appears.
                    this.cameraBackground.render(this.shaderBatch);
                }
                break;
            case BACKGROUND_FREEZE_RENDER:
            case BACKGROUND_FREEZE_EDITION:
                this.cameraBackground.render(this.shaderBatch);
                break;
        }

        if (this.needsRefresh) {
            // Screen sizes are truncated to int; for example, 1080.0 by 1920.0 gives a 1080 by
            // 1920 texture. This runs after the background has been drawn.
            this.frame.texture = Closeables.createTexture((int) Closeables.getScreenMetrics().getWidth(),
                    (int) Closeables.getScreenMetrics().getHeight());
            this.frameListeners.emit(this.frame);

            this.needsRefresh = false;
        }
    }

    /**
     * Nothing is drawn after the scene.
     */
    @Override
    public void renderPost(InnerArray<SceneComponent> shaderPass, RenderPass pass, boolean isCameraChange) {

    }

    public void resize(int width, int height) {
        // The camera is updated first so quads rebuilt below use the new screen size. Each
        // background rebuilds only a quad it currently holds.
        BackgroundBase.updateOrthoCamera();

        this.background3D.resize(width, height);
        this.cameraBackground.resize(width, height);

        if (this.background != null) {
            this.background.resize(width, height);
        }
    }

    /**
     * In FREEZE_WAIT nothing is drawn until a texture is pending, RENDER states draw their
     * content, and FREEZE_EDITION draws the frozen frame for editing modes.
     */
    public enum BackgroundState {
        BACKGROUND_3D_RENDER,
        BACKGROUND_AR_WAIT,
        BACKGROUND_AR_RENDER,
        BACKGROUND_FREEZE_WAIT,
        BACKGROUND_FREEZE_RENDER,
        BACKGROUND_FREEZE_EDITION,
    }

}
