/*
 * Drives the 3D view through the libGDX lifecycle. create builds the engine, puts the command
 * queue and core parts ahead of any listeners added earlier, then runs init, resize, start and
 * show in turn. Each frame clears the buffers, then walks the CameraListener list in fixed phases:
 * flush, update, pre-render, render and post-render. The scene and the widgets are drawn between
 * render and post-render; after that, the one-time first-frame callbacks run and the background's
 * waiting tracking listeners are drained. The static fields are process-wide settings that create
 * overwrites from this instance's values, so the view created last sets them. Mode changes go
 * through setRenderMode, which notifies the holder's listeners in three passes and then asks for a
 * frame.
 */
package app.render;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.accessory.ToolbarController;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.ar.camera.SceneCamera;
import app.background.BackgroundRenderer;
import app.camera.trackball.CameraInputHandler;
import app.command.CommandFactory;
import app.command.CommandQueue;
import app.command.edit.ScreenDimensionCommand;
import app.ecs.core.EngineRegistry;
import app.layout.arranger.CameraListener;
import app.layout.arranger.SceneController;
import app.model.loader.GdxModelAssets;
import app.model.loader.ResourceFactory;
import app.model.provider.DefaultProviderRegistry;
import app.poi.map.MapController;
import app.render.overlay.InfoPanel;
import app.render.overlay.ModelPresenter;
import app.render.overlay.ScreenDensity;
import app.render.pass.shader.BackgroundShader;
import app.render.pass.shader.SceneShader;
import app.render.pass2.RenderPass;
import app.render.pass2.Renderer;
import app.render.scene.OrthographicPass;
import app.render.scene.PerspectivePass;
import app.render.scene.SceneRenderer;
import app.render.scene.SpriteRenderer;
import app.render.shader.MaskedTextureLayer;
import app.render.shader.settings.SettingsMarker;
import app.render.shader4.FeatureRegistry;
import app.scene.objects.ViewFinder;
import app.scene.objects.ViewFinderConfig;
import app.scene.poi.PoiController;
import app.scene.rotation.RotationController;
import app.session.TrackingSession;
import app.settings.ApiComponent;
import app.tracking.config.ARInterface;
import app.tracking.config.TrackingListener;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;
import scene.component.ComponentRegistry;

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

    /**
     * ICON_DIR, IMAGES_PATH and selectionTool all alias this one directory string.
     */
    public static final String ASSET_PATH = "3d/icons/";
    public static final String ICON_DIR = ASSET_PATH;
    public static final String IMAGES_PATH = ASSET_PATH;
    public static final String selectionTool = ICON_DIR;

    public static boolean DEBUG = false;
    public static boolean USE_SPRITE_ATLAS = false;
    public static boolean useDefaultModelBatch = false;
    /**
     * Set from the instance flags in create; until then it is 0, so every flag bit reads as off.
     */
    public static int modifiers;
    public static Quality quality = Quality.MEDIUM;
    /**
     * These four are set to the detected density in create and stay DENSITY_1 until then.
     */
    public static ScreenDensity PLATFORM = ScreenDensity.DENSITY_1;
    public static ScreenDensity deviceProfile = ScreenDensity.DENSITY_1;
    public static ScreenDensity textSize = ScreenDensity.DENSITY_1;
    public static ScreenDensity sizeClass = ScreenDensity.DENSITY_1;
    /** Toolbar button side in pixels: 60 density-independent pixels. */
    public static int BUTTON_SIZE = 60;
    /**
     * Follows BUTTON_SIZE after create; for example, a density value of 2 makes both 120.
     */
    public static int accessoryButtonSize = 60;

    /**
     * Owns the current mode and the ModeChangeListener list; setRenderMode is the path that
     * notifies them.
     */
    public final RenderModeHolder renderModeHolder;
    /**
     * Bit set of CONTINUOUS_RENDERING, STAT_NOTIFIER and SCREENSHOT_GENERATOR; for example, 0x21
     * means continuous rendering with screenshot generation.
     */
    public final int flags;
    public final InfoPanel.LabelConfig banner;
    /**
     * Typed as Object; startEngine builds a view finder from it only when it is a
     * ViewFinderConfig, and otherwise passes none.
     */
    public final Object viewFinderConfig;
    public final Object modelSource;
    public final boolean isSmartphone;
    /** Run once, on the render thread, after the first frame is drawn. */
    public final Array<Runnable> listeners = new Array<>();
    /** Engine parts following the frame and the lifecycle, in the order they were added. */
    public final Array<CameraListener> cameraListeners = new Array<>();
    public ARInterface arInterface;
    /** The engine parts made in create: scene camera, camera input, scene and the command queue. */
    public SceneCamera sceneCamera;
    public CameraInputHandler cameraInput;
    public SceneController scene;
    public CommandQueue commands;
    /**
     * Counts render calls; the value 1 is what fires the first-frame listeners.
     */
    public long frameCount;
    /**
     * Last size given to resize, 0 before the first one; addCameraListener uses it to tell whether
     * a size is known yet.
     */
    public int width;
    public int height;
    /** The parts of the screen the 3D view may use, as the application fills them at each resize. */
    public final Rectangle noSpecificUI = new Rectangle();
    public final Rectangle poicOpened = new Rectangle();
    public final Rectangle poiiOpened = new Rectangle();

    /**
     * Only stores settings. Nothing engine-side exists until libGDX calls create, so scene,
     * commands and sceneCamera are null before that.
     */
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

    /**
     * A listener added later catches up with onCreate and, if a size is known, resize; init,
     * onStart and onShow are not replayed here. Listeners added before create are moved behind the
     * core parts in startEngine.
     */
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
        // When the mode is unchanged, no listener is called and no frame is requested.
        if (previous == mode) {
            return;
        }
        // During beforeModeChange the holder still reports the previous mode.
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
        // Without continuous rendering, no frame is drawn until one is requested, so the switch
        // would not show.
        requestRendering();
    }

    public void requestRendering() {
        // Gdx.graphics is null before libGDX starts, so a call made before create does nothing
        // instead of failing.
        if (Gdx.graphics != null) {
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void create() {
        // These statics are shared by the whole process; the create of a second Constants
        // overwrites them.
        modifiers = flags;
        ScreenDensity density = ScreenDensity.getDensityScreen();
        PLATFORM = density;
        deviceProfile = density;
        textSize = density;
        sizeClass = density;
        // A non-positive density value falls back to a scale of 1, which keeps buttons at 60 px; a
        // value of 2.75 gives round(165.0) = 165.
        float scale = ScreenDensity.getDensityValue() > 0 ? ScreenDensity.getDensityValue() : 1f;
        BUTTON_SIZE = Math.round(60 * scale);
        accessoryButtonSize = BUTTON_SIZE;
        // Bit 0x1 of flags decides; when it is clear, libGDX draws frames only on request, as
        // requestRendering does.
        Gdx.graphics.setContinuousRendering((flags & CONTINUOUS_RENDERING) != 0);
        // Must run before the init loop, because it builds the core parts and puts them at the
        // front of cameraListeners.
        startEngine();
        for (CameraListener listener : cameraListeners) {
            listener.init();
        }
        // The camera follows the touches the gizmos, rotator and picker leave; it starts in the
        // state of the initial mode.
        scene.inputMultiplexer.addProcessor(cameraInput);
        // Passing the same mode as both previous and new sets the handler up for the starting mode
        // without a real change; no tracking listener is given.
        cameraInput.onModeChange(renderModeHolder.mode, renderModeHolder.mode, null);
        // Runs before onStart, so every listener already has a size when it starts; it also queues
        // the first ScreenDimensionCommand.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        for (CameraListener listener : cameraListeners) {
            listener.onStart();
            listener.onShow();
        }
    }

    /**
     * Makes the engine: its services, the scene camera and camera input, the scene with its POI
     * controller and toolbar, the background, and the command queue that the app's commands go
     * through (CommandFactory.instance); each part is told of the lifecycle and the mode changes.
     */
    private void startEngine() {
        // An existing registry is kept, so only the first view installs EngineFeatures; dispose
        // clears services but leaves this field.
        if (EngineRegistry.features == null) {
            EngineRegistry.features = new EngineFeatures();
        }
        MapController map = MapController.getInstance();
        RenderModeHolder.RenderMode mode = renderModeHolder.mode;
        map.overlayRenderer = new BackgroundRenderer(map.inputHandler, new TrackingSession(), mode);

        InputMultiplexer input = new InputMultiplexer();
        // Replaces any earlier input processor; the scene and the toolbar get this same
        // multiplexer.
        Gdx.input.setInputProcessor(input);
        sceneCamera = new SceneCamera(renderModeHolder);
        cameraInput = new CameraInputHandler(sceneCamera.perspectiveCamera.camera);
        ModelPresenter presenter = new ModelPresenter(cameraInput);
        RotationController rotation = new RotationController();
        MaskedTextureLayer mask = new MaskedTextureLayer();
        ViewFinder.ViewFinderConfig finder = null;
        if (viewFinderConfig instanceof ViewFinderConfig) {
            ViewFinderConfig config = (ViewFinderConfig) viewFinderConfig;
            // The mode crosses between the two enum types by name, so valueOf throws if
            // ViewFinderMode has no constant of that name; a null mode stays null.
            finder = new ViewFinder.ViewFinderConfig(config.mode == null ? null : ViewFinder.ViewFinderMode.valueOf(config.mode.name()));
            finder.backText = config.backText;
            finder.frontText = config.frontText;
        }
        // No line editor screen, canvas or stroke controller exists in the app: the 2D editor
        // parts stay empty.
        scene = new SceneController(sceneCamera, input, cameraInput, null, renderModeHolder, banner, finder,
                presenter, null, null, null, rotation, mask, isSmartphone);
        // Sized from the current graphics size; the resize that follows in create updates it again
        // as a listener.
        PoiController poi = new PoiController(scene, sceneCamera, mode, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The POI controller is wired into the scene, the scene's observers, the camera input and
        // the wall placer, so each of them can reach it.
        scene.poiController = poi;
        scene.observers.add(poi);
        cameraInput.poiController = poi;
        scene.arranger.wallPlacer.controller = poi;
        ToolbarController toolbar = new ToolbarController(input, scene.gizmoController, sceneCamera,
                poi.activeBounds, poi.debugOverlay, scene.focusController);
        poi.toolbarFactory = toolbar;

        commands = new CommandQueue();
        CommandFactory factory = new CommandFactory(commands);
        factory.manager = scene;
        // Global entry point for commands; the create of a later view replaces it.
        CommandFactory.instance = factory;

        // The order of these additions is the order in which setRenderMode's three passes notify
        // them.
        renderModeHolder.listeners.add(cameraInput);
        renderModeHolder.listeners.add(scene);
        renderModeHolder.listeners.add(map);
        renderModeHolder.listeners.add(rotation);
        // The queued commands run first in each frame, then the parts follow in this order.
        Array<CameraListener> parts = new Array<>(cameraListeners);
        // Earlier listeners are kept but move behind the core parts; for example, [A, B] becomes
        // [commands, sceneCamera, …, mask, A, B].
        cameraListeners.clear();
        cameraListeners.addAll(commands, sceneCamera, cameraInput, scene, toolbar, poi, presenter, mask);
        cameraListeners.addAll(parts);
    }

    @Override
    public void resize(int width, int height) {
        // Stored first, so addCameraListener can later size new listeners to it.
        this.width = width;
        this.height = height;
        for (CameraListener listener : cameraListeners) {
            listener.resize(width, height);
        }
        // The POI controller frames a focused group in the space the part chooser leaves (POIC),
        // another focused point in the one the info popup leaves (POII), else the plain one.
        ApiComponent.getInstance().fillAvailableViewPort(noSpecificUI, poicOpened, poiiOpened);
        // The command is queued, not run, so the new rectangles reach the scene when the queue
        // flushes at the start of a render. It holds the same Rectangle objects that every resize
        // refills in place.
        ScreenDimensionCommand dimensions = new ScreenDimensionCommand(scene);
        dimensions.screenRect = poicOpened;
        dimensions.fullRect = poiiOpened;
        dimensions.poiRect = noSpecificUI;
        commands.enqueue(dimensions);
    }

    @Override
    public void render() {
        Gdx.gl.glViewport(0, 0, width, height);
        // An alpha of 0 clears to fully transparent; colour, depth and stencil are all reset.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        // Read once per frame, so a mode change made during this frame reaches the render calls
        // only on the next frame.
        boolean cameraActive = renderModeHolder.mode.hasBackgroundCapture();
        // Each phase runs over every listener before the next phase starts, so every update sees
        // every flush already done.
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
        if (scene != null) {
            // The scene's models over the background, then the screen widgets.
            MapController.dispatchInput(sceneCamera.perspectiveCamera, true);
            MapController.getInstance().layerManager.processEntity(sceneCamera.orthoCamera, false);
        }
        for (CameraListener listener : cameraListeners) {
            listener.onPostRender();
        }
        frameCount++;
        // Fires only on the first frame: the runnables are never removed, but frameCount equals 1
        // just once.
        if (frameCount == 1) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
        // The listeners the background keeps waiting for a frame (a render mode switch) hear it
        // is drawn, once.
        Array<TrackingListener> waiting = ((TrackingSession) MapController.getInstance().overlayRenderer.owner).listeners;
        // Removing from the front runs the listeners in the order they were queued. Listeners that
        // are not Runnable are still removed, just not called.
        while (waiting.notEmpty()) {
            TrackingListener listener = waiting.removeIndex(0);
            if (listener instanceof Runnable) {
                ((Runnable) listener).run();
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
        // Each listener gets all four teardown calls before the next one starts, in list order, so
        // the command queue and the core parts go first.
        for (CameraListener listener : cameraListeners) {
            listener.onHide();
            listener.onStop();
            listener.onDestroy();
            listener.onDispose();
        }
        // Cleared so the torn-down listeners get no further calls.
        cameraListeners.clear();
        // scene is null only if create never ran, and then there is nothing to release.
        if (scene != null) {
            // The engine made in create goes with the view; the next view makes its own.
            scene.dispose();
            MapController.disposeAll();
            EngineRegistry.services.clear();
        }
    }

    /** The engine's services, each made on its first lookup. */
    static class EngineFeatures extends FeatureRegistry {
        /**
         * Each factory is keyed by the type callers look up; asking for SceneShader, for example,
         * gives a new SceneRenderer.
         */
        EngineFeatures() {
            factories.put(RenderPass.ForwardPass.class, () -> new OrthographicPass(new OrthographicCamera()));
            factories.put(RenderPass.DeferredPass.class, () -> new PerspectivePass(new PerspectiveCamera()));
            factories.put(SceneShader.class, SceneRenderer::new);
            factories.put(BackgroundShader.class, app.render.scene.BackgroundRenderer::new);
            factories.put(Renderer.class, SpriteRenderer::new);
            factories.put(SettingsMarker.class, ResourceFactory::new);
            factories.put(ComponentRegistry.class, DefaultProviderRegistry::new);
            factories.put(Resolver.class, GdxModelAssets.InternalAssetStore::new);
            factories.put(Loader.class, GdxModelAssets.AbsoluteAssetStore::new);
        }

        @Override
        public void onMessage(String name) {
            // Registry messages go to the libGDX log under the engine logger's tag.
            Gdx.app.log(EngineRegistry.Logger.TAG, name);
        }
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
