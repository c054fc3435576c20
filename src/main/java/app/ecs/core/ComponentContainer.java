package app.ecs.core;

import d.a.e.a.array.InnerArray;

/**
 * A class must implement this class to be an owner of an Component or Collection of Component,
 * all children of this class will be able to be removed.
 *
 */
public interface ComponentContainer {
    <Component extends app.ecs.core.Component> void addNewComponent(Component component);
    <Component extends app.ecs.core.Component> InnerArray<Component> getComponent(final int indexer);
    /**
     * Takes the core Component type, unlike the generic add and get methods.
     */
    boolean removeComponent(Component component);
}
