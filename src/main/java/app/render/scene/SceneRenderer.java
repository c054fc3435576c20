/*
 * Renders SceneModel instances with one ModelBatch, picking an action from shaderMap by the
 * options' SceneShaderType. Before each render the options and the currently bound BoneConfig are
 * stored on the instance's userData as a RenderRequest, so whatever reads userData while drawing
 * receives them. bindPass or bindPassWith begins the context and then the batch, and init ends
 * them in reverse order. prepare loads a default reflection texture once into a static slot on
 * MaterialShader, and dispose frees it.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.render.Constants;
import app.model.loader.bones.BoneConfig;
import app.model.loader.scene.SceneModel;
import app.render.pass.shader.SceneShader;
import app.render.pass2.RenderPass;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.HaloShader;
import app.render.shader.Marker;
import app.render.shader.OutlineShader;
import app.render.shader3.MaterialShader;
import app.render.shader3.ShaderSelector;
import app.render.shader4.UnexpectedArgumentException;
import d.a.e.a.asset.Assets;
import d.a.e.a.asset.component.ComponentDisposable;
import scene.material.MaterialWrapper;

import java.util.EnumMap;

public class SceneRenderer extends BaseRenderer<SceneShader.SceneOptions> implements SceneShader {
    public final OutlineShader selectionRenderer;
    public final HaloShader gradientRenderer;
    public final EnumMap<SceneShaderType, InstanceRenderer> shaderMap;
    public final ModelBatch modelBatch;

    public SceneRenderer() {
        // ROUNDROBIN makes the binder cycle through the texture units in turn as textures are
        // bound.
        super(new RenderContext(new com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder(com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder.ROUNDROBIN)));

        selectionRenderer = new OutlineShader();
        gradientRenderer = new HaloShader();
        shaderMap = new EnumMap<>(SceneShaderType.class);

        // The default ModelBatch builds its own context and shader provider, so renderContext and
        // ShaderFactory then take no part in drawing.
        if (Constants.useDefaultModelBatch) {
            modelBatch = new ModelBatch();
        } else {
            modelBatch = new ModelBatch(renderContext, new ShaderFactory(), new com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter());
        }

        // Passing no shader lets the batch's provider choose one for each renderable.
        shaderMap.put(SceneShaderType.SCENE_SHADER, (instance) -> {
            modelBatch.render(instance);
        });

        shaderMap.put(SceneShaderType.SELECTION_SHADER, (instance) -> {
            // Both outline types share one OutlineShader, so the flag is set on every call rather
            // than once.
            selectionRenderer.scaledOutline = true;
            modelBatch.render(instance, selectionRenderer);
        });

        shaderMap.put(SceneShaderType.SIMPLECOLOR_SHADER, (instance) -> {
            selectionRenderer.scaledOutline = false;
            modelBatch.render(instance, selectionRenderer);
        });

        shaderMap.put(SceneShaderType.GRADIANT_SHADER, (instance) -> {
            modelBatch.render(instance, gradientRenderer);
        });
    }

    @Override
    public void renderModel(MaterialWrapper model, SceneOptions options) {
        SceneOptions sceneOptions = options;
        if (model instanceof SceneModel) {
            SceneModel sceneModel = (SceneModel) model;
            // A new RenderRequest is attached on every call; material is the field set by
            // bindPassWith, and it is null if only bindPass has run.
            sceneModel.instance.userData = new RenderRequest(sceneOptions, material);
            shaderMap.get(sceneOptions.type).render(sceneModel.instance);
        } else {
            throw new UnexpectedArgumentException(SceneRenderer.class, SceneModel.class);
        }
    }

    @Override
    public void dispose() {
        modelBatch.dispose();
        selectionRenderer.dispose();
        gradientRenderer.shader.dispose();

        // The texture is disposed and the static slot cleared, so a later prepare loads it again.
        if (MaterialShader.reflectionTexture != null) {
            MaterialShader.reflectionTexture.textureDescription.texture.dispose();
            MaterialShader.reflectionTexture=null;
        }
    }

    @Override
    public void bindPass(RenderPass pass) {
        super.bindPass(pass);
        modelBatch.begin(((CameraAdapter) pass).camera);
    }

    @Override
    public void bindPassWith(RenderPass pass, ComponentDisposable material) {
        super.bindPassWith(pass, material);
        // Unlike bindPass, the base does not check the pass type here, so a pass other than a
        // CameraAdapter fails at this cast.
        modelBatch.begin(((CameraAdapter)pass).camera);
    }

    @Override
    public void prepare(Assets.Resolver resolver) {
        Assets.Resolver internalAssetStore = resolver;
        // The texture is loaded once across all instances: the slot is static, and a second
        // prepare finds it filled.
        if (MaterialShader.reflectionTexture == null) {
            Texture refTexture = new Texture(Gdx.files.internal(internalAssetStore.resolve("3d/textures/defaultReflection.jpg")));
            MaterialShader.reflectionTexture = new TextureAttr(TextureAttribute.Reflection, refTexture);
        }
    }

    @Override
    public void init() {
        // The batch is ended before the base ends the context, mirroring bindPass, which began
        // them in the other order.
        modelBatch.end();
        super.init();
    }

    public interface InstanceRenderer {
        void render(ModelInstance instance);
    }

    public static class RenderRequest {
        public final SceneShader.SceneOptions material;
        public final BoneConfig environment;

        public RenderRequest(SceneShader.SceneOptions material, BoneConfig environment) {
            this.material = material;
            this.environment = environment;
        }
    }

    public static class ShaderFactory extends BaseShaderProvider {
        /**
         * The selector is held as a Marker and cast back on each call; createShader hands every
         * renderable to the ShaderSelector.
         */
        public final Marker shaderFactory = new ShaderSelector();

        @Override
        public Shader createShader(Renderable renderable) {
            return ((ShaderSelector) shaderFactory).createShader(renderable);
        }
    }
}
