/*
 * Creates a view-finder component from the static clock model and attaches a rotation animation to
 * it. When the engine creates a component for a ClockFinderType config, ClockFinderLoader queues
 * six textures and the model, then finishes loading. It takes the model's material and builds an
 * animation named rotate, with identical Y-axis keys for five node names. The loader binds that
 * animation to the model and passes the material to the constructor, which adds nothing beyond the
 * base SceneComponent.
 */
package app.scene.finder;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import app.model.loader.scene.SceneModel;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;
import scene.material.MaterialWrapper;
import scene.model.SceneData;
import scene.texture.Texture2;

public final class ClockViewFinder3D extends SceneComponent
{
    //**********************************************************************************************
    // Loader
    //**********************************************************************************************
    
    public final static class ClockFinderType extends EngineRegistry.ComponentConfig<Long>
    {
        public ClockFinderType()
        {
            // clockFinderId, registered below with ClockFinderLoader, routes this config to that
            // loader.
            super(clockFinderId, ModelRenderer.componentId);
        }
    }
    
    private final static class ClockFinderLoader implements ModelRenderer.ComponentType
    {
        @Override
        public Component create(ComponentManager registry, EngineRegistry.ComponentConfig config)
        {
            final ClockFinderType clockType = (ClockFinderType) config;
            
            // Every asset is queued before the single finishLoading call, and get is called only
            // after it.
            registry.componentFactory.load("3d/finder/alarm_ao.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/bureau01.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/bureau01_blur_06.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/grundge02.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/shadow.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/time.jpg", Texture2.class);
            registry.componentFactory.load("3d/finder/alarmclock_static.g3dj", MaterialSource.class);
            registry.componentFactory.finishLoading();
            
            final MaterialWrapper modelInstance = registry.componentFactory.get("3d/finder/alarmclock_static.g3dj", MaterialSource.class).getMaterial();
            
            final SceneData sceneData = new SceneData();
            sceneData.name = "rotate";
            
            // Each name becomes one animation entry, and all five entries get the same key set.
            final String[] subRotations = new String[] {"Sphere", "Timer.cadran", "Glass", "Cylinder.001", "Cube"};
            for (String subRotation : subRotations)
            {
                final SceneData.SceneEntry animationEntry = new SceneData.SceneEntry();
                animationEntry.name = subRotation;
                animationEntry.textureKeys = new InnerArray<>(16);
                // Keys every 0.5 time units step the Y-axis angle by 90 degrees, from -180 at 0.0
                // to 180 at 2.0, which is one full turn across the key range. Each key gets its
                // own copy of UNIT_Y rather than sharing the constant.
                animationEntry.textureKeys.add(new SceneData.TimedValue(0.0f, new Quaternion2(Vector32.UNIT_Y.copy(), -180.0f)));
                animationEntry.textureKeys.add(new SceneData.TimedValue(0.5f, new Quaternion2(Vector32.UNIT_Y.copy(), -90.0f)));
                animationEntry.textureKeys.add(new SceneData.TimedValue(1.0f, new Quaternion2(Vector32.UNIT_Y.copy(), 0.0f)));
                animationEntry.textureKeys.add(new SceneData.TimedValue(1.5f, new Quaternion2(Vector32.UNIT_Y.copy(), 90.0f)));
                animationEntry.textureKeys.add(new SceneData.TimedValue(2.0f, new Quaternion2(Vector32.UNIT_Y.copy(), 180.0f)));
                // Entries are added in the order of subRotations.
                sceneData.entries.add(animationEntry);
            }
            
            // The cast relies on the material of the .g3dj MaterialSource being a SceneModel; any
            // other type throws ClassCastException.
            final SceneModel model = (SceneModel)modelInstance;
            // The animation is bound first, and setUniformInt is then called with the same name,
            // rotate, and -1. Renaming sceneData.name therefore changes both calls together.
            model.bindings.bindState(sceneData);
            model.bindings.setUniformInt(sceneData.name, -1);
            
            return new ClockViewFinder3D(modelInstance, registry);
        }
    }
    
    //**********************************************************************************************
    // IDs
    //**********************************************************************************************
    
    public final static long clockFinderId = registerOption("ViewFinderClock3D", new ClockFinderLoader());

    private ClockViewFinder3D(MaterialWrapper modelInstance, ComponentManager registry)
    {
        super(modelInstance, registry);
    }
}
