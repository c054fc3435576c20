package app.render;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;

import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.layout.arranger.CameraListener;
import app.render.overlay.InfoPanel;
import app.render.overlay.ScreenDensity;
import app.tracking.config.ARInterface;
import app.tracking.config.TrackingListener;

/**
 * The libGDX listener of the 3D view, and the engine settings it fixes when it starts: it holds
 * the render mode, passes the frame and lifecycle to the engine parts registered as
 * CameraListeners, and tells its listeners once the first frame is drawn.
 */
public class Constants implements ApplicationListener {

    /** Bit of the flags: draw continuously (AR and freeze modes draw on request). */
    public static final int CONTINUOUS_RENDERING = 0x1;
    /** Bit of the flags: report render statistics. */
    public static final int STAT_NOTIFIER = 0x2;
    /** Bit of the flags: screenshot generation. */
    public static final int SCREENSHOT_GENERATOR = 0x20;

    public static final String ASSET_PATH = "3d/icons/";
    public static final String ICON_DIR = ASSET_PATH;
    public static final String IMAGES_PATH = ASSET_PATH;
    public static final String selectionTool = ICON_DIR;

    public static boolean DEBUG = false;
    public static boolean USE_SPRITE_ATLAS = false;
    public static boolean useDefaultModelBatch = false;
    public static int modifiers;
    public static Quality quality = Quality.MEDIUM;
    public static ScreenDensity PLATFORM = ScreenDensity.DENSITY_1;
    public static ScreenDensity deviceProfile = ScreenDensity.DENSITY_1;
    public static ScreenDensity textSize = ScreenDensity.DENSITY_1;
    public static ScreenDensity sizeClass = ScreenDensity.DENSITY_1;
    /** Toolbar button side in pixels: 60 density-independent pixels. */
    public static int BUTTON_SIZE = 60;
    public static int accessoryButtonSize = 60;

    public final RenderModeHolder renderModeHolder;
    public final int flags;
    public final InfoPanel.LabelConfig banner;
    public final Object viewFinderConfig;
    public final Object modelSource;
    public final boolean isSmartphone;
    /** Run once, on the render thread, after the first frame is drawn. */
    public final Array<Runnable> listeners = new Array<>();
    /** Engine parts following the frame and the lifecycle, in the order they were added. */
    public final Array<CameraListener> cameraListeners = new Array<>();
    public ARInterface arInterface;
    public long frameCount;
    public int width;
    public int height;

    public Constants(RenderModeHolder.RenderMode renderMode, int flags, InfoPanel.LabelConfig banner,
                     Object viewFinderConfig, Object modelSource, boolean isSmartphone) {
        this.renderModeHolder = new RenderModeHolder(renderMode);
        this.flags = flags;
        this.banner = banner;
        this.viewFinderConfig = viewFinderConfig;
        this.modelSource = modelSource;
        this.isSmartphone = isSmartphone;
    }

    public void setArInterface(ARInterface arInterface) {
        this.arInterface = arInterface;
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
        listener.onCreate();
        if (width > 0 && height > 0) {
            listener.resize(width, height);
        }
    }

    /**
     * Switches the render mode: every mode listener hears before, during and after the change,
     * with the new mode already set for the last two.
     */
    public void setRenderMode(RenderModeHolder.RenderMode mode, TrackingListener trackingListener) {
        RenderModeHolder.RenderMode previous = renderModeHolder.mode;
        if (previous == mode) {
            return;
        }
        for (ModeChangeListener listener : renderModeHolder.listeners) {
            listener.beforeModeChange(previous, mode);
        }
        renderModeHolder.mode = mode;
        for (ModeChangeListener listener : renderModeHolder.listeners) {
            listener.onModeChange(previous, mode, trackingListener);
        }
        for (ModeChangeListener listener : renderModeHolder.listeners) {
            listener.afterModeChange(previous, mode);
        }
        requestRendering();
    }

    public void requestRendering() {
        if (Gdx.graphics != null) {
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void create() {
        modifiers = flags;
        ScreenDensity density = ScreenDensity.getDensityScreen();
        PLATFORM = density;
        deviceProfile = density;
        textSize = density;
        sizeClass = density;
        float scale = ScreenDensity.getDensityValue() > 0 ? ScreenDensity.getDensityValue() : 1f;
        BUTTON_SIZE = Math.round(60 * scale);
        accessoryButtonSize = BUTTON_SIZE;
        Gdx.graphics.setContinuousRendering((flags & CONTINUOUS_RENDERING) != 0);
        for (CameraListener listener : cameraListeners) {
            listener.init();
        }
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        for (CameraListener listener : cameraListeners) {
            listener.onStart();
            listener.onShow();
        }
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        for (CameraListener listener : cameraListeners) {
            listener.resize(width, height);
        }
    }

    @Override
    public void render() {
        Gdx.gl.glViewport(0, 0, width, height);
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        boolean cameraActive = renderModeHolder.mode.hasBackgroundCapture();
        for (CameraListener listener : cameraListeners) {
            listener.flush();
        }
        for (CameraListener listener : cameraListeners) {
            listener.update();
        }
        for (CameraListener listener : cameraListeners) {
            listener.onPreRender();
        }
        for (CameraListener listener : cameraListeners) {
            listener.render(cameraActive);
        }
        for (CameraListener listener : cameraListeners) {
            listener.onPostRender();
        }
        frameCount++;
        if (frameCount == 1) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    @Override
    public void pause() {
        for (CameraListener listener : cameraListeners) {
            listener.onPause();
        }
    }

    @Override
    public void resume() {
        for (CameraListener listener : cameraListeners) {
            listener.onResume();
        }
        requestRendering();
    }

    @Override
    public void dispose() {
        for (CameraListener listener : cameraListeners) {
            listener.onHide();
            listener.onStop();
            listener.onDestroy();
            listener.onDispose();
        }
        cameraListeners.clear();
    }

    /** Level of detail of the scene, from the device's capacity. */
    public enum Quality {
        VERY_LOW,
        LOW,
        MEDIUM,
        HIGH,
        VERY_HIGH,
        ULTRA_HIGH,
        ULTRA
    }
}
