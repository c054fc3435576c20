/*
 * Builds a 2D shape component from a list of axis-aligned quads. Callers fill a Shape2DType
 * through addQuad, and each call turns two corners and a tint into one Settings entry. When the
 * engine creates the component for that config, Shape2DLoader passes the list to the quad builder
 * taken from the TextureComponent factory. The resulting MaterialSource backs a new Shape2DNode,
 * which keeps the source so that dispose can release it after the base class.
 */
package app.render.model.shape;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.model.builder.QuadBuilderImpl;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import model.config.Settings;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;

public final class Shape2DNode extends SceneComponent
{
    /**
     * Created per component by the loader and owned by this node; dispose releases it.
     */
    private final MaterialSource model;
    
    private Shape2DNode(MaterialSource model, ComponentManager registry)
    {
        super(model.getMaterial(), registry);
        
        this.model = model;
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        
        // Released after the base class, reversing the order in which the constructor used the
        // source and its material.
        model.dispose();
    }
    
    //**********************************************************************************************
    // Loader
    //**********************************************************************************************

    public final static class Shape2DType extends EngineRegistry.ComponentConfig<Long>
    {
        public final InnerArray<Settings> quads;
        
        public Shape2DType()
        {
            // shape2DId, registered below together with Shape2DLoader, is what routes this config
            // to that loader.
            super(shape2DId, ModelRenderer.componentId);
            
            this.quads = new InnerArray<>(16);
        }
        
        public void addQuad(Vector32 topLeft, Vector32 bottomRight, Color2 tint)
        {
            final Settings settings = new Settings();
            // The label is built from quads.size, read before the add, so it follows the entry's
            // position at insertion time.
            settings.label = "quad_" + quads.size;
            settings.tint.copyFrom(tint);
            // Corners run top-left, top-right, bottom-right, bottom-left at z=0. For example,
            // topLeft (0,10) and bottomRight (5,0) give (0,10), (5,10), (5,0), (0,0).
            settings.scales[0] = new Vector32(topLeft.x, topLeft.y, 0.0f);
            settings.scales[1] = new Vector32(bottomRight.x, topLeft.y, 0.0f);
            settings.scales[2] = new Vector32(bottomRight.x, bottomRight.y, 0.0f);
            settings.scales[3] = new Vector32(topLeft.x, bottomRight.y, 0.0f);
            settings.scale.copyFrom(Vector32.UNIT_Z);
            settings.enabled = false;
            
            quads.add(settings);
        }
    }
    
    private final static class Shape2DLoader implements ModelRenderer.ComponentType
    {
        @Override
        public Component create(ComponentManager registry, EngineRegistry.ComponentConfig config)
        {
            // Any other config class here throws ClassCastException.
            final Shape2DType shapeType = (Shape2DType) config;
           
            // The quad builder comes from the factory registered for textured components
            final QuadBuilderImpl builder = (QuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
            // Every loader call builds a new MaterialSource from the current quads, so quads added
            // later affect only components created afterwards.
            final MaterialSource model = builder.buildQuads("internal_shape2D", shapeType.quads);
            
            return new Shape2DNode(model, registry);
        }
    }
    
    //**********************************************************************************************
    // IDs
    //**********************************************************************************************

    public final static long shape2DId = registerOption("Shape2D", new Shape2DLoader());
}
