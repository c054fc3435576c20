/*
 * Builds a view-finder component from three textured quads and attaches a keyframe animation to
 * two of them. PointerFinderType carries two optional texture paths. PointerFinderLoader loads the
 * default textures and builds Settings for a floor, a shadow and a front quad. It gives each quad
 * the texture from the config path or the default, derives its UV corners from the texture region,
 * and passes the three quads to the quad builder from the TextureComponent factory. The
 * constructor then binds an animation named bounce and keeps the built MaterialSource so that
 * dispose can release it.
 */
package app.scene.finder;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Colors;
import app.model.builder.QuadBuilderImpl;
import app.model.loader.scene.SceneModel;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import model.config.Settings;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;
import scene.material.MaterialWrapper;
import scene.model.SceneData;
import scene.texture.Texture2;
import scene.texture.TextureRegion2;

public final class PointerViewFinder3D extends SceneComponent
{
    //**********************************************************************************************
    // Loader
    //**********************************************************************************************

    public final static class PointerFinderType extends EngineRegistry.ComponentConfig<Long>
    {
        /**
         * Optional: when null, the floor quad uses the default target texture. When set, the path
         * is loaded on demand.
         */
        private final String targetTexturePath;
        /**
         * Optional in the same way as targetTexturePath, but for the front quad.
         */
        private final String mainTexturePath;
        
        public PointerFinderType(String targetTexturePath, String mainTexturePath)
        {
            // pointerFinderId, registered below with PointerFinderLoader, routes this config to
            // that loader.
            super(pointerFinderId, ModelRenderer.componentId);
            
            this.targetTexturePath = targetTexturePath;
            this.mainTexturePath = mainTexturePath;
        }
    }
    
    private final static class PointerFinderLoader implements ModelRenderer.ComponentType
    {
        @Override
        public Component create(ComponentManager registry, EngineRegistry.ComponentConfig config)
        {
            final PointerFinderType pointerType = (PointerFinderType) config;
            
            // The defaults are loaded even when both config paths are set, so each else branch
            // below can call get on them directly.
            registry.componentFactory.load("3d/finder/pointer-01-cible.png", Texture2.class);
            registry.componentFactory.load("3d/finder/pointer-01-ombre.png", Texture2.class);
            registry.componentFactory.load("3d/finder/pointer-01-main.png", Texture2.class);
            registry.componentFactory.finishLoading();
            
            final Settings.ExtendedSettings floorSettings = new Settings.ExtendedSettings();
            floorSettings.label = "plane_floor";
            floorSettings.locked = true;
            floorSettings.tint.copyFrom(Colors.WHITE);
            floorSettings.scale.copyFrom(Vector32.UNIT_Y);
            // The floor is a 1000 by 1000 square on the y=0 plane, centred on the origin. Its
            // corners in x,z go (-500,-500), (-500,500), (500,500), (500,-500).
            floorSettings.scales[0] = new Vector32(-500.0f, 0.0f, -500.0f);
            floorSettings.scales[1] = new Vector32(-500.0f, 0.0f, 500.0f);
            floorSettings.scales[2] = new Vector32(500.0f, 0.0f, 500.0f);
            floorSettings.scales[3] = new Vector32(500.0f, 0.0f, -500.0f);
            
            if (pointerType.targetTexturePath != null)
            {
                // A custom path needs its own load and finishLoading before get, because only the
                // defaults were queued above.
                registry.componentFactory.load(pointerType.targetTexturePath, Texture2.class);
                registry.componentFactory.finishLoading();

                final Texture2 targetTexture = registry.componentFactory.get(pointerType.targetTexturePath, Texture2.class);
                floorSettings.style = new TextureRegion2(targetTexture);
            }
            else
            {
                final Texture2 targetTexture = registry.componentFactory.get("3d/finder/pointer-01-cible.png", Texture2.class);
                floorSettings.style = new TextureRegion2(targetTexture);
            }
            final TextureRegion2 floorStyle = floorSettings.style;
            // UVs are read from the region's uvMin and uvMax instead of being fixed numbers.
            final Vector22 uvMax = floorStyle.uvMax;
            final Vector22 uvMin = floorStyle.uvMin;
            
            // UV corners pair with scales by index. Corner 0 takes (uMin,vMax) and corner 2 takes
            // (uMax,vMin). With uvMin (0,0) and uvMax (1,1), the floor corner (-500,-500) maps to
            // (0,1) and (500,500) maps to (1,0).
            floorSettings.points[0] = new Vector22(uvMin.x, uvMax.y);
            floorSettings.points[1] = new Vector22(uvMax.x, uvMax.y);
            floorSettings.points[2] = new Vector22(uvMax.x, uvMin.y);
            floorSettings.points[3] = new Vector22(uvMin.x, uvMin.y);
            
            final Settings.ExtendedSettings shadowSettings = new Settings.ExtendedSettings();
            shadowSettings.label = "plane_shadow";
            shadowSettings.tint.copyFrom(Colors.WHITE);
            // The shadow plane has the floor's extent but sits at y=1, just above it, with an
            // alpha of 0.6.
            shadowSettings.alpha = 0.6f;
            shadowSettings.locked = true;
            shadowSettings.scale.copyFrom(Vector32.UNIT_Y);
            shadowSettings.scales[0] = new Vector32(-500.0f, 1.0f, -500.0f);
            shadowSettings.scales[1] = new Vector32(-500.0f, 1.0f, 500.0f);
            shadowSettings.scales[2] = new Vector32(500.0f, 1.0f, 500.0f);
            shadowSettings.scales[3] = new Vector32(500.0f, 1.0f, -500.0f);
            
            // The shadow texture has no config override and always comes from the preloaded
            // default.
            final Texture2 ombre = registry.componentFactory.get("3d/finder/pointer-01-ombre.png", Texture2.class);
            shadowSettings.style = new TextureRegion2(ombre);
            final TextureRegion2 shadowStyle = shadowSettings.style;
            final Vector22 shadowUVMax = shadowStyle.uvMax;
            final Vector22 shadowUVMin = shadowStyle.uvMin;
            
            shadowSettings.points[0] = new Vector22(shadowUVMin.x, shadowUVMax.y);
            shadowSettings.points[1] = new Vector22(shadowUVMax.x, shadowUVMax.y);
            shadowSettings.points[2] = new Vector22(shadowUVMax.x, shadowUVMin.y);
            shadowSettings.points[3] = new Vector22(shadowUVMin.x, shadowUVMin.y);
            
            final Settings.ExtendedSettings mainSettings = new Settings.ExtendedSettings();
            mainSettings.label = "plane_front";
            mainSettings.locked = true;
            mainSettings.tint.copyFrom(Colors.WHITE);
            mainSettings.scale.copyFrom(Vector32.UNIT_Y);
            // The front plane stands upright in z=0, 1000 wide and rising from y=0 to y=1000. With
            // the same UV order, its bottom edge takes vMax and its top edge takes vMin.
            mainSettings.scales[0] = new Vector32(-500.0f, 0.0f, 0.0f);
            mainSettings.scales[1] = new Vector32(500.0f, 0.0f, 0.0f);
            mainSettings.scales[2] = new Vector32(500.0f, 1000.0f, 0.0f);
            mainSettings.scales[3] = new Vector32(-500.0f, 1000.0f, 0.0f);
            
            if (pointerType.mainTexturePath != null)
            {
                // As with the floor, a custom front texture is loaded and finished here before
                // get.
                registry.componentFactory.load(pointerType.mainTexturePath, Texture2.class);
                registry.componentFactory.finishLoading();
                
                final Texture2 mainTexture = registry.componentFactory.get(pointerType.mainTexturePath, Texture2.class);
                mainSettings.style = new TextureRegion2(mainTexture);
            }
            else
            {
                final Texture2 targetTexture = registry.componentFactory.get("3d/finder/pointer-01-main.png", Texture2.class);
                mainSettings.style = new TextureRegion2(targetTexture);
            }
            final TextureRegion2 mainStyle = mainSettings.style;
            final Vector22 mainUVMax = mainStyle.uvMax;
            final Vector22 mainUVMin = mainStyle.uvMin;
            
            mainSettings.points[0] = new Vector22(mainUVMin.x, mainUVMax.y);
            mainSettings.points[1] = new Vector22(mainUVMax.x, mainUVMax.y);
            mainSettings.points[2] = new Vector22(mainUVMax.x, mainUVMin.y);
            mainSettings.points[3] = new Vector22(mainUVMin.x, mainUVMin.y);
            
            // The list order is floor, shadow, front. The animation entries built in the
            // constructor name the quads by the same labels, plane_front and plane_shadow.
            final InnerArray<Settings> quads = new InnerArray<>(16);
            quads.add(floorSettings);
            quads.add(shadowSettings);
            quads.add(mainSettings);
            
            // The quad builder comes from the factory registered for textured components
            final QuadBuilderImpl builder = (QuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
            // The source built under internal_ViewFinderPointer passes to the new component, which
            // disposes it.
            return new PointerViewFinder3D(builder.buildQuads("internal_ViewFinderPointer", quads), registry);
        }
    }
    
    //**********************************************************************************************
    // IDs
    //**********************************************************************************************
    
    public final static long pointerFinderId = registerOption("ViewFinderPointer3D", new PointerFinderLoader());
    
    private final 
    MaterialSource model;

    private PointerViewFinder3D(MaterialSource model, ComponentManager registry)
    {
        super(model.getMaterial(), registry);
        
        // modelInstance is the inherited field, read here after the super call.
        final MaterialWrapper modelInstance = this.modelInstance;
        
        final SceneData sceneData = new SceneData();
        sceneData.name = "bounce";

        // The front quad is keyed to Vector32(0.0f) at 0 and 1 and to UNIT_Y scaled by 200 at
        // 0.75. It moves up over the first three quarters of the cycle and back down in the last
        // quarter.
        final SceneData.SceneEntry bounceEntry = new SceneData.SceneEntry();
        bounceEntry.name = "plane_front";
        bounceEntry.diffuseKeys = new InnerArray<>(16);
        bounceEntry.diffuseKeys.add(new SceneData.TimedValue(0.0f, new Vector32(0.0f)));
        // scaleSelf works on the copy, so UNIT_Y itself stays (0,1,0) for the other users in this
        // document.
        final Vector32 bounceOffset = Vector32.UNIT_Y.copy();
        bounceOffset.scaleSelf(200.0f);
        bounceEntry.diffuseKeys.add(new SceneData.TimedValue(0.75f, bounceOffset));
        bounceEntry.diffuseKeys.add(new SceneData.TimedValue(1.0f, new Vector32(0.0f)));
        
        // Built but not attached to any entry
        final InnerArray<SceneData.TimedValue> scaleKeys = new InnerArray<>(16);
        scaleKeys.add(new SceneData.TimedValue(0.0f, new Vector32(0.7f)));
        scaleKeys.add(new SceneData.TimedValue(0.75f, new Vector32(1.0f)));
        scaleKeys.add(new SceneData.TimedValue(1.0f, new Vector32(0.7f)));
        
        // The shadow color keys go from 1.3 down to 1.0 at 0.75 and back to 1.3 at 1.0. These are
        // the same times as the bounce, so the lowest shadow value coincides with the front quad's
        // highest point.
        final SceneData.SceneEntry shadowEntry = new SceneData.SceneEntry();
        shadowEntry.name = "plane_shadow";
        shadowEntry.colorKeys = new InnerArray<>(16);
        shadowEntry.colorKeys.add(new SceneData.TimedValue(0.0f, new Vector32(1.3f)));
        shadowEntry.colorKeys.add(new SceneData.TimedValue(0.75f, new Vector32(1.0f)));
        shadowEntry.colorKeys.add(new SceneData.TimedValue(1.0f, new Vector32(1.3f)));
        
        // plane_floor gets no entry in bounce.
        sceneData.entries.add(bounceEntry);
        sceneData.entries.add(shadowEntry);
        
        // Like the clock loader, this relies on the built material being a SceneModel; otherwise
        // the cast throws ClassCastException.
        final SceneModel sceneModel = (SceneModel) modelInstance;
        sceneModel.bindings.bindState(sceneData);
        // bindState runs before setUniformInt, which reuses the bound animation's name, bounce.
        sceneModel.bindings.setUniformInt(sceneData.name, -1);
        
        this.model = model;
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        
        // Released after super.dispose, the same order as in Shape2DNode.
        model.dispose();
    }
}
