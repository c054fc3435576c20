/*
 * A component manager whose frame step runs each listener's render in list order, then the
 * subclass update, then each renderPost in reverse order, so the listeners nest like brackets
 * around the update. Resize is forwarded to every held component, and disposeAll also disposes and
 * drops the listeners.
 */
package app.ecs.core;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;
import app.render.pass2.RenderPass;

/**
 * {@link ComponentManager} keyed by {@code Long} whose update is wrapped by listeners called before and after it.
 */
public abstract class EntitySystem<C extends EntitySystem.EntityResizeListener> extends ComponentManager<Long, C> {
    public interface EntityListener<Value extends EntitySystem.EntityResizeListener> {
        void render(InnerArray<Value> components, RenderPass pass, boolean more);
        void renderPost(InnerArray<Value> components, RenderPass pass, boolean more);
        void dispose();
    }
    public interface EntityResizeListener extends Component {
        void resize(final int width, final int height);
    }

    public InnerArray<EntityListener<C>> listeners = new InnerArray<>(16);

    public EntitySystem(Resolver componentFactory, Loader systemFactory) {
        super(componentFactory, systemFactory);
    }

    public final void processEntity(RenderPass graphicsPass, boolean isDebugging) {
        for (EntityListener preProcessor : listeners) preProcessor.render(components, graphicsPass, isDebugging);
        this.updateEntity(graphicsPass, isDebugging);
        // Reverse walk: with listeners A then B, the calls are A.render, B.render, updateEntity,
        // B.renderPost, A.renderPost.
        for (int i = listeners.size - 1; i >= 0; i--) listeners.get(i).renderPost(components, graphicsPass, isDebugging);
    }

    public abstract void updateEntity(RenderPass pass, boolean isDebugging);

    public void resize(final int width, final int height) {
        for (EntityResizeListener listener : components) listener.resize(width, height);
    }

    public void onActivate() { }

    public void onDeactivate() { }

    @Override
    public void disposeAll() {
        // Components are disposed and cleared first, then each listener is disposed, so listeners
        // are still alive while the components are disposed.
        super.disposeAll();
        for (EntityListener listener : listeners) listener.dispose();
        listeners.clear();
    }
}
