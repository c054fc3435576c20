package app.ecs.core;

import app.analytics.ServiceLocator;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;

/**
 * Registry for all {@link ComponentManager}s in a particular context.
 */

public class EngineRegistry {
    public final InnerArray<ComponentManager> engines = new InnerArray<>(16);

    public static final InnerArray<EngineFactory> factories = new InnerArray<>(16);
    public final Resolver componentFactory = ServiceLocator.get(Resolver.class);
    public final Loader systemFactory = ServiceLocator.get(Loader.class);

    /**
     * Returns an existing engine of exactly this class, subclasses not matching; index selects the
     * factory only when none exists.
     */
    public <Engine extends ComponentManager> Engine getOrCreateEngine(Class<Engine> engine, int index) {
        for (ComponentManager o : engines) {
            if (o.getClass() == engine) return (Engine) o;
        }
        // index must be valid in the shared static factories list; the created instance is cached
        // for later calls.
        Engine instance = (Engine) factories.get(index).create(componentFactory, systemFactory);
        engines.add(instance);
        return instance;
    }

    public interface EngineFactory {
        ComponentManager create(Resolver componentFactory, Loader systemFactory);
    }

    public static abstract class ComponentConfig<Key> {
        public final Key key;
        public final int priority;

        public ComponentConfig(Key key, int priority) {
            this.key = key;
            this.priority = priority;
        }
        /**
         * Static accessor usable as a comparator key.
         */
        public static int getPriority(ComponentConfig m) { return m.priority; }
    }
}
