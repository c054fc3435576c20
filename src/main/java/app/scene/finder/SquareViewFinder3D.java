/*
 * Creates a view-finder component directly from the square.g3dj model asset. SquareFinderLoader
 * queues the model, finishes loading, takes the model's material and passes it to the private
 * constructor. The constructor adds nothing beyond the base SceneComponent.
 */
package app.scene.finder;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;
import scene.material.MaterialWrapper;

public final class SquareViewFinder3D extends SceneComponent
{
    //**********************************************************************************************
    // Loader
    //**********************************************************************************************
    
    public final static class SquareFinderType extends EngineRegistry.ComponentConfig<Long>
    {
        public SquareFinderType()
        {
            // squareFinderId ties this config to SquareFinderLoader through the registerOption
            // call below.
            super(squareFinderId, ModelRenderer.componentId);
        }
    }
    
    private final static class SquareFinderLoader implements ModelRenderer.ComponentType
    {
        @Override
        public Component create(ComponentManager registry, EngineRegistry.ComponentConfig config)
        {
            // Any config other than SquareFinderType throws ClassCastException here.
            final SquareFinderType squareType = (SquareFinderType) config;
            
            // load and finishLoading run before get, in the same order as the other finder
            // loaders. The path literal must be identical in both calls.
            registry.componentFactory.load("3d/finder/square.g3dj", MaterialSource.class);
            registry.componentFactory.finishLoading();
            
            final MaterialWrapper modelInstance = registry.componentFactory.get("3d/finder/square.g3dj", MaterialSource.class).getMaterial();
            
            return new SquareViewFinder3D(modelInstance, registry);
        }
    }
    
    //**********************************************************************************************
    // IDs
    //**********************************************************************************************
    
    public final static long squareFinderId = registerOption("ViewFinderSquare3D", new SquareFinderLoader());

    /**
     * Private, so instances are created only through the registered loader.
     */
    private SquareViewFinder3D(MaterialWrapper modelInstance, ComponentManager registry)
    {
        super(modelInstance, registry);
    }
}
