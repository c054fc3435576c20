/*
 * Controller that owns scene resources and a queue of deferred work. attachFlooring must come
 * first, because it stores the layout controller that reset reads. onUpdate runs at most one
 * queued runnable per call, which spreads the work over frames. reset turns off crop effects on
 * flooring furniture and clears the terrain and tracked object. It then shares releaseResources
 * with clear, which drops queued runnables, removes every stored renderable holder, empties the
 * texture map and disposes the pending material source.
 */
package app.scene.base.controller;

import com.badlogic.gdx.utils.Array;

import app.scene.base.RenderableHolder;
import app.poi.map.MapController;
import app.render.shape.primitive.ColorQuad3D;
import app.scene.objects.FurnitureObj;
import scene.MaterialSource;
import app.render.scene2.SceneComponent;
import app.render.scene.overlay.OverlayOption;

import java.util.HashMap;
import java.util.Stack;

/// Composite pattern with reset and clear. Can also be executed.
public
class SceneController extends Controller
{
    /**
     * Layout-side controller, a different class with the same simple name. It is null until
     * attachFlooring runs, and reset dereferences it.
     */
    public    app.layout.arranger.SceneController                               layoutController;
    public    RunnableStack                                  runnableStack     = new RunnableStack();
    public    HashMap<String, RenderableHolder<ColorQuad3D>> renderablesByKey  = new HashMap<>();
    public    HashMap<String, SceneComponent>                texturesByKey     = new HashMap<>();
    public    MaterialSource                                 pendingDisposable = null;

    @Override
    public
    void attachFlooring(final app.layout.arranger.SceneController pLayoutController)
    {
        super.attachFlooring( pLayoutController );
        this.layoutController = pLayoutController;
    }

    @Override
    public
    void onUpdate()
    {
        runnableStack.run();
    }

    public final
    void releaseResources()
    {
        // Queued runnables are discarded without being run.
        runnableStack.runnables.clear();

        for (final String key : this.renderablesByKey.keySet())
        {
            // remove() is called on each holder before the map is emptied.
            this.renderablesByKey.get( key ).remove();
        }
        this.renderablesByKey.clear();

        this.texturesByKey.clear();

        if (this.pendingDisposable != null)
        {
            this.pendingDisposable.dispose();
            // Nulling after dispose means a second release does not dispose the same source again.
            this.pendingDisposable = null;
        }
    }

    // Called when the scene is reinitialized
    @Override
    public
    void reset()
    {
        final app.layout.arranger.SceneController    layoutController  = this.layoutController;
        final Array<FurnitureObj> allRootFurnitures = layoutController.arranger.objects;
        for (final FurnitureObj furniture : allRootFurnitures)
        {
            // Null slots in the arranger's object array are skipped.
            if (furniture != null)
            {
                if (furniture.type.isFlooring)
                {
                    furniture.setCropEffect( false );
                }
            }
        }

        if (MapController.getInstance().skyRenderer != null)
        {
            final OverlayOption overlayOption = MapController.getInstance().skyRenderer;
        }
        MapController.setTerrain( (SceneComponent) null );
        layoutController.trackedObj = null;

        this.releaseResources();
    }

    /// Deletes stored data.
    @Override
    public
    void clear()
    {
        this.releaseResources();
    }

    /// Can execute some part each update to avoid having to spawn threads during lags.
    public static
    class RunnableStack implements Runnable
    {
        public final
        Stack<Runnable> runnables = new Stack<>();

        /**
         * Runnables are pushed in argument order, so the last one runs first: RunnableStack(a, b)
         * runs b on the first run(), a on the second, then nothing.
         */
        public
        RunnableStack(final Runnable... pRunnables)
        {
            for (final Runnable runnable : pRunnables)
            {
                this.runnables.push( runnable );
            }
        }

        /// Run the next item executable, if there is one.
        @Override
        public
        void run()
        {
            // An empty stack makes run() a no-op.
            if (!this.runnables.empty())
            {
                final Runnable runnable = this.runnables.pop();
                runnable.run();
            }
        }
    }
}
