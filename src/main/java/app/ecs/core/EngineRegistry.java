/*
 * Holds one ComponentManager per class for a context, creating each on first request from a
 * factory in the shared static list. Services are looked up by type in a static cache. On a miss,
 * the service is made once by the factory that the feature registry holds for that type. The
 * resolver and loader fields are fetched through that lookup at construction. So features must be
 * set, or those services already cached, before any registry is built; otherwise construction
 * throws IllegalStateException.
 */
package app.ecs.core;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;
import app.render.shader4.FeatureRegistry;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;

/**
 * Registry for all {@link ComponentManager}s in a particular context.
 */

public class EngineRegistry {
    public final InnerArray<ComponentManager> engines = new InnerArray<>(16);

    public static final InnerArray<EngineFactory> factories = new InnerArray<>(16);
    public final Resolver componentFactory = get(Resolver.class);
    public final Loader systemFactory = get(Loader.class);

    /**
     * The engine's services by type, made by the host's feature registry on first lookup and
     * shared afterwards.
     */
    public static FeatureRegistry features;
    public static final HashMap<Class, Object> services = new HashMap<>();
    public static final Logger logger = new Logger();

    /**
     * Synchronized on the class so that the check, create and put happen once per type. Later
     * calls return the cached instance, cast unchecked to T.
     */
    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            FeatureRegistry.Factory factory = features == null ? null : features.factories.get(type);
            if (factory == null) {
                throw new IllegalStateException("No engine service registered for " + type.getName());
            }
            service = factory.create();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * The engine's log, written through the libGDX application when there is one.
     */
    public static class Logger {
        public static final String TAG = "Engine";

        public void log(Object message) {
            // Throwables go to the error channel with their stack trace. String.valueOf turns a
            // null message into the text "null" rather than passing null on.
            if (message instanceof Throwable) {
                Throwable error = (Throwable) message;
                if (Gdx.app != null) Gdx.app.error(TAG, String.valueOf(error.getMessage()), error);
                else error.printStackTrace();
            } else if (Gdx.app != null) {
                Gdx.app.log(TAG, String.valueOf(message));
            } else {
                System.out.println(TAG + ": " + message);
            }
        }

        public void warn(String message) {
            log(message);
        }

        public void error(String message) {
            if (Gdx.app != null) Gdx.app.error(TAG, message);
            else System.err.println(TAG + ": " + message);
        }

        public void logError(String message) {
            error(message);
        }
    }

    /**
     * Matches by exact class, so an instance of a subclass does not count. The index is read only
     * when no match is held, and the factory at that index must build the requested class for the
     * cast to hold.
     */
    public <Engine extends ComponentManager> Engine getOrCreateEngine(Class<Engine> engine, int index) {
        for (ComponentManager o : engines) {
            if (o.getClass() == engine) return (Engine) o;
        }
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
        public static int getPriority(ComponentConfig m) { return m.priority; }
    }
}
