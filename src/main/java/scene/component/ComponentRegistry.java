/*
 * Maps each of the seven component types in componentTypes to a factory. The constructor fills
 * every entry with a placeholder whose create throws NotImplementedException naming that type. An
 * entry gives a working factory only after it is replaced through the public factories map.
 */
package scene.component;

import app.render.shader4.NotImplementedException;
import scene.component.animation.AnimationComponent;
import scene.component.type.MaterialComponent;
import scene.component.type.ModelComponent;
import scene.component.type.ShaderComponent;
import scene.component.type.TextureComponent;
import scene.component.type.TransformComponent;
import scene.component.type.ModelSource;

import java.util.HashMap;

public abstract class ComponentRegistry
{
    public static final Class componentTypes[] = new Class[] {
        ModelComponent.class,
        ShaderComponent.class,
        TransformComponent.class,
        ModelSource.class,
        TextureComponent.class,
        MaterialComponent.class,
        AnimationComponent.class
    };

    /**
     * Initial capacity is the type count, so that many entries are requested up front.
     */
    public final HashMap<Class, Factory> factories = new HashMap<>(componentTypes.length);

    public ComponentRegistry()
    {
        // Default factories throw for every component type
        for (final Class componentType : componentTypes)
        {
            // componentType is final in the loop, which lets each anonymous factory capture its
            // own type for the exception.
            factories.put(componentType, new Factory() {
                @Override
                public Object create()
                {
                    throw new NotImplementedException(componentType);
                }
            });
        }
    }

    public interface Factory <C> {
        public C create();
    }
}
