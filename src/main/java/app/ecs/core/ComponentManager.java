/*
 * Keeps a list of components together with the resolver and loader passed in at construction, and
 * disposes a component whenever it is taken out through removeComponent or disposeAll. Subclasses
 * decide how components are created from a config and attached to a container. ComponentFactory is
 * the shape a creator takes: it is given the parent manager and the config.
 */
package app.ecs.core;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;

/**
 * Base class for systems that own a set of {@link Component}s and dispose them.
 *
 * @param <Key> The key used to create the components.
 * @param <Value> The component type.
 *
 */
public abstract class ComponentManager<Key, Value extends Component> {

    public final InnerArray<Value> components = new InnerArray<>(16);
    public final Resolver componentFactory;
    public final Loader systemFactory;

    public ComponentManager(Resolver componentFactory, Loader systemFactory) {
        this.componentFactory = componentFactory;
        this.systemFactory = systemFactory;
    }

    public abstract <Option extends EngineRegistry.ComponentConfig<Key>> void addComponent(Option config, ComponentContainer container);

    public abstract int size();

    public abstract ComponentFactory getFactory(Object key);

    public abstract void attachTo(ComponentContainer container);

    /**
     * Dispose runs only when remove reports that the component was held, so a component this
     * manager does not hold, or one already removed, is not disposed again.
     */
    public void removeComponent(Value component) {
        if (components.remove(component)) component.dispose();
    }

    public abstract void onActivate();

    public abstract void onDeactivate();

    public void disposeAll() {
        for (Component component : components) {
            component.dispose();
        }
        components.clear();
    }

    @FunctionalInterface
    public interface ComponentFactory<
            BaseComponent extends Component,
            DataType extends BaseComponent,
            Key,
            Option extends EngineRegistry.ComponentConfig<Key>
            > {
        DataType create(ComponentManager<Key, BaseComponent> parent, Option config);
    }
}
