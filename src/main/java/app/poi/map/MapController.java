/*
 * Holds one shared scene controller with an engine registry, its model and widget engines,
 * optional render passes, and the handlers for frame and mode events. Static methods reach the
 * lazily created instance through getInstance, so callers never keep a reference; disposeAll tears
 * it down and the next access builds a fresh one. Mode callbacks set the 2D and AR flags and
 * forward the mode to the background renderer. Frame callbacks publish each capture and hand its
 * image or camera values to that renderer. Reloading in initAll and input dispatch are skipped
 * while the 2D editor mode is on.
 */
package app.poi.map;

import app.ecs.core.Component;
import app.ecs.core.ComponentContainer;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.ecs.core.EntitySystem;
import app.math.vector.vec3.Vector32;
import app.background.BackgroundRenderer;
import app.background.FrameListener;
import app.render.mesh.MeshRenderer;
import app.render.pass.HighlightPass;
import app.render.pass.OutlinePass;
import app.render.pass2.RenderPass;
import app.render.scene.overlay.OverlayOption;
import app.render.scene.overlay.OverlayRenderer;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.scene2.SceneSettings;
import app.render.texture.GdxTexture;
import app.tracking.config.TrackingListener;
import app.ui.widget.WidgetSystem;
import app.capture.CaptureResult;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.ar.geometry.CropRect;
import d.a.e.a.asset.Assets;

import java.util.Iterator;

public final class MapController implements ModeChangeListener, FrameListener {

   public final EngineRegistry sceneContext;
   /**
    * Created on the first getInstance call and cleared by disposeAll.
    */
   public static MapController instance;

   /**
    * Not assigned anywhere in this class, yet the frame and mode callbacks use it without a null
    * check, so it must be set before any of them arrive.
    */
   public BackgroundRenderer overlayRenderer;
   public MeshRenderer meshRenderer = MeshRenderer.getInstance();
   public boolean isArMode;
   public final Vector32 cameraOffset;
   public final Vector32 ambientColor;
   public float tilt;
   public Quality quality;
   public float lowScale;
   public float highScale;
   public boolean paused;
   public final ModelRenderer inputHandler;
   public final WidgetSystem layerManager;
   public OutlinePass glowRenderer;
   public HighlightPass shadowRenderer;
   public OverlayRenderer terrainRenderer;
   public OverlayOption skyRenderer;

   /**
    * Updated on each mode change; while true, initAll and dispatchInput return without doing
    * anything.
    */
   public boolean is2DMode;
   /** Part of the camera image kept in AR, or null for the whole image. */
   public CropRect cropZone;
   /** What the scene publishes to the application: the frames captured by the user. */
   public final Observers observers = new Observers();

   public static class Observers {
      /** Each captured frame, as it is added to the scene. */
      public final app.reactive.PublishSubject<CaptureResult> captureResults = new app.reactive.PublishSubject<>();
   }

   /**
    * Switches the global render mode and builds the pass that belongs to the new mode on the
    * shared model engine.
    */
   public static void setRenderMode(SceneSettings.RenderMode newMode) {
      if (newMode != SceneSettings.renderMode) {

         // Both passes are removed from the engine's listeners when the mode actually changes, so
         // the pass of the old mode is no longer notified.
         EntitySystem system = getInstance().inputHandler;
         HighlightPass highlightPass = getInstance().shadowRenderer;
         system.listeners.remove(highlightPass);

         EntitySystem system2 = getInstance().inputHandler;
         OutlinePass outlinePass = getInstance().glowRenderer;
         system2.listeners.remove(outlinePass);
      }

      // Stored even when unchanged, and the pass below is rebuilt in that case too, replacing the
      // one held in the field.
      SceneSettings.renderMode = newMode;

      // Only the second and third mode create a pass of their own
      switch (newMode.ordinal()) {
         case 1:
            MapController.getInstance().shadowRenderer =
                  new HighlightPass(MapController.getInstance().inputHandler);
            break;
         case 2:
            MapController.getInstance().glowRenderer =
                  new OutlinePass(MapController.getInstance().inputHandler);
            break;
      }
   }

   /**
    * Ambient color starts as a 0.2 grey; applyRenderMode later sets it to white on every mode
    * change.
    */
   public MapController() {
      this.sceneContext = new EngineRegistry();
      this.cameraOffset = new Vector32(0.0F, 1.0F, 0.05F);
      this.ambientColor = new Vector32(0.2F, 0.2F, 0.2F);
      this.quality = Quality.HIGH;
      this.lowScale = 1.12F;
      this.highScale = 1.16F;
      this.paused = false;
      // Both engines live in the same registry that initAll, disposeAll and the dispatch methods
      // iterate over.
      this.inputHandler =
            this.sceneContext.getOrCreateEngine(ModelRenderer.class, ModelRenderer.componentId);
      this.layerManager =
            this.sceneContext.getOrCreateEngine(
                  WidgetSystem.class, WidgetSystem.componentType);
   }

   public static void setCropZone(CropRect zone) {
      getInstance().cropZone = zone;
   }

   public static Assets.Loader getUiBatch() {
      return getInstance().sceneContext.systemFactory;
   }

   public static MapController getInstance() {
      if (instance == null) {
         instance = new MapController();
      }
      return instance;
   }

   public static Assets.Resolver getRenderContext() {
      return getInstance().sceneContext.componentFactory;
   }

   public static Vector32 getAmbientColor() {
      return getInstance().ambientColor;
   }

   public static MeshRenderer getMeshRenderer() {
      return getInstance().meshRenderer;
   }

   public static boolean isPaused() {
      return getInstance().paused;
   }

   /**
    * Reloads both asset factories, then restarts every engine and component, unless the 2D editor
    * mode is on.
    */
   public static void initAll() {
      MapController controller = getInstance();
      if (controller.is2DMode) {
         return;
      }
      EngineRegistry sceneContext = controller.sceneContext;
      sceneContext.componentFactory.reload();
      sceneContext.systemFactory.reload();

      // Three separate passes keep the order: every manager is deactivated before any component
      // resumes, and no manager is activated until all components of all managers have resumed.
      Iterator iterator;
      for (iterator = sceneContext.engines.iterator(); iterator.hasNext(); ) {
         ComponentManager componentManager =
               (ComponentManager) iterator.next();
         componentManager.onDeactivate();
      }
      for (iterator = sceneContext.engines.iterator(); iterator.hasNext(); ) {
         ComponentManager componentManager =
               (ComponentManager) iterator.next();
         Iterator componentIterator = componentManager.components.iterator();
         while (componentIterator.hasNext()) {
            Component component = (Component) componentIterator.next();
            component.onResume();
         }
      }
      for (iterator = sceneContext.engines.iterator(); iterator.hasNext(); ) {
         ComponentManager componentManager =
               (ComponentManager) iterator.next();
         componentManager.onActivate();
      }
   }

   @Override
   public void afterModeChange(RenderMode oldMode, RenderMode newMode) {
      this.applyRenderMode(newMode);
   }

   @Override
   public void onFrameRemoved(CaptureResult result) {
      BackgroundRenderer renderer = this.overlayRenderer;
      renderer.frame = result;
      renderer.needsRefresh = true;
   }

   /**
    * The overlay pass is created once on the model engine; later calls only swap the component it
    * shows.
    */
   public static void setTerrain(SceneComponent component) {
      if (getInstance().terrainRenderer == null) {
         getInstance().terrainRenderer =
               new OverlayRenderer(getInstance().inputHandler);
      }

      getInstance().terrainRenderer.instance = component;
   }

   /**
    * Reads the field directly instead of calling getInstance, so it never builds a controller just
    * to dispose it; with no instance it does nothing.
    */
   public static void disposeAll() {
      MapController controller = instance;
      if (controller != null) {
         EngineRegistry sceneContext = controller.sceneContext;
         sceneContext.componentFactory.dispose();
         sceneContext.systemFactory.dispose();
         Iterator iterator = sceneContext.engines.iterator();
         while (iterator.hasNext()) {
            ComponentManager componentManager =
                  (ComponentManager) iterator.next();
            componentManager.disposeAll();
         }
         // Clearing the field makes the next getInstance build a new controller with a new
         // registry.
         instance = null;
      }
   }

   /**
    * Input is dropped entirely while the 2D editor mode is on.
    */
   public static void dispatchInput(RenderPass input, boolean pan) {
      if (!getInstance().is2DMode) {
         getInstance().inputHandler.processEntity(input, pan);
      }
   }

   /**
    * Adds the component only to managers whose size equals the priority of the given config,
    * possibly none.
    */
   public static void dispatchEventById(
         ComponentContainer entity,
         ComponentConfig<Long> componentType) {
      Iterator iterator = getInstance().sceneContext.engines.iterator();
      while (iterator.hasNext()) {
         ComponentManager componentManager = (ComponentManager) iterator.next();
         if (componentManager.size()
             == ComponentConfig.getPriority(componentType)) {
            componentManager.addComponent(componentType, entity);
         }
      }
   }

   /**
    * Offers the entity to every engine in registry order.
    */
   public static void dispatchEvent(ComponentContainer entity) {
      Iterator iterator = getInstance().sceneContext.engines.iterator();

      while (iterator.hasNext()) {
         ComponentManager componentManager =
               (ComponentManager) iterator.next();
         componentManager.attachTo(entity);
      }
   }

   /**
    * The 2D flag is set before the renderer changes mode, so initAll and input dispatch already
    * see the new state.
    */
   @Override
   public void onModeChange(RenderMode oldMode, RenderMode newMode, TrackingListener listener) {
      this.is2DMode = newMode.is2DEditor();
      this.overlayRenderer.setMode(newMode, listener);
   }

   /**
    * Called after each mode change: tilt returns to 0 and the ambient color becomes full white,
    * replacing the initial 0.2 grey.
    */
   public final void applyRenderMode(RenderMode renderMode) {
      this.isArMode = renderMode == RenderMode.RENDER_MODE_AR;
      this.tilt = 0.0F;
      this.ambientColor.setValues(1.0F, 1.0F, 1.0F);
   }

   @Override
   public void beforeModeChange(RenderMode oldMode, RenderMode newMode) {}

   /**
    * Publishes the capture, then either updates the background renderer's current frame in place
    * or replaces it together with a new pending texture.
    */
   @Override
   public void onFrameAdded(final CaptureResult result) {
      // Observers are told first, even when only camera values change below.
      observers.captureResults.emit(result);
      BackgroundRenderer renderer = this.overlayRenderer;

      CaptureResult existing = renderer.frame;
      // Without a new image only the camera values of the current frame change
      if (existing != null && result.pixmap == null) {
         existing.position.set(result.position);
         existing.target.set(result.target);
         existing.up.set(result.up);
         existing.zoom = result.zoom;
      } else {
         // A new image, or no frame yet, replaces the frame and queues a texture built from its
         // pixmap.
         renderer.frame = result;
         renderer.pendingTexture = new GdxTexture(result.pixmap);
         // The pixmap is disposed once the texture has been built from it, so it cannot be reused
         // from the stored frame.
         if (result.pixmap != null) {
            result.pixmap.dispose();
         }
      }
   }

   /**
    * The controller starts at HIGH.
    */
   public enum Quality {
      LOW,
      MEDIUM,
      HIGH;

      Quality() {}

   }
}
