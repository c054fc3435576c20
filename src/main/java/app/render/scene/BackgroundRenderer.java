/*
 * Draws a scene's background model with one ModelBatch, choosing for each call one shader from
 * shaderMap by the options' BackgroundType. The YUV, RGBA and point-cloud entries first push that
 * frame's data into their renderer and then queue the instance. A frame runs bindPass, which
 * begins the render context and then the batch on the pass's camera, then renderModel calls, then
 * init, which ends both. The NV12, YV12 and RGBA renderers exist only after initBatches, so those
 * types need it to run first; the other renderers are built in the constructor.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.model.loader.scene.SceneModel;
import app.render.GlSupport;
import app.render.pass.shader.BackgroundShader;
import app.render.pass2.RenderPass;
import app.render.shader.background.ArRenderer;
import app.render.shader.background.Batch3dRenderer;
import app.render.shader.background.Nv12Renderer;
import app.render.shader.background.PointCloudRenderer;
import app.render.shader.background.RgbaRenderer;
import app.render.shader.background.Yv12Renderer;
import app.render.shader4.UnexpectedArgumentException;
import app.tracking.config.ImageBuffer;
import app.tracking.config.YuvPlanes;
import app.render.scene.background.BackgroundRenderer.PointCloudOptions;
import d.a.e.a.asset.Assets;
import scene.material.MaterialWrapper;

import java.util.EnumMap;

public class BackgroundRenderer extends BaseRenderer<BackgroundShader.BackgroundOptions> implements BackgroundShader {
    /**
     * This field is static and read in the constructor, so it must be set before an instance is
     * made; later changes do not affect existing instances.
     */
    public static int maxTextureUnits;
    public final ArRenderer arBatch;
    public final Batch3dRenderer batch3d;
    public final PointCloudRenderer pointCloudBatch;
    public final EnumMap<BackgroundType, RenderAction> shaderMap = new EnumMap<>(BackgroundType.class);
    public final ModelBatch modelBatch;
    public Nv12Renderer nv12Batch;
    public Yv12Renderer yv12Batch;
    public RgbaRenderer rgbaBatch;

    public BackgroundRenderer() {
        // The second argument offsets the binder's first texture unit to maxTextureUnits + 1, so 8
        // gives units from 9 upward; ArRenderer is given the same count.
        super(new RenderContext(new DefaultTextureBinder(0, maxTextureUnits + 1)));

        arBatch = new ArRenderer(maxTextureUnits);
        batch3d = new Batch3dRenderer();
        pointCloudBatch = new PointCloudRenderer();
        // This provider creates no shader of its own; every action below passes its renderer to
        // render explicitly.
        modelBatch = new ModelBatch(renderContext, new BaseShaderProvider() {
            @Override
            public Shader createShader(Renderable renderable) {
                return null;
            }
        });

        shaderMap.put(BackgroundType.BACKGROUND3D_SHADER, (instance, options) -> {
            modelBatch.render(instance, batch3d);
        });

        shaderMap.put(BackgroundType.BACKGROUNDAR_SHADER, (instance, options) -> {
            modelBatch.render(instance, arBatch);
        });

        shaderMap.put(BackgroundType.BACKGROUNDNV12_SHADER, (instance, options) -> {
            // For the YUV types the options' payload must be YuvPlanes; it is stored on the
            // renderer before the instance is queued.
            nv12Batch.planes = (YuvPlanes) options.options;
            modelBatch.render(instance, nv12Batch);
        });

        shaderMap.put(BackgroundType.BACKGROUNDYV12_SHADER, (instance, options) -> {
            yv12Batch.planes = (YuvPlanes) options.options;
            modelBatch.render(instance, yv12Batch);
        });

        shaderMap.put(BackgroundType.BACKGROUND_RGBA_SHADER, (instance, options) -> {
            ImageBuffer imageBuffer = (ImageBuffer) (options.options);
            // A missing image fails at once with NullPointerException instead of reaching the
            // renderer.
            if (imageBuffer == null) {
                throw new NullPointerException();
            }
            rgbaBatch.image = imageBuffer;
            // recreate the texture when the camera image size changes
            if (rgbaBatch.texture.getWidth() != imageBuffer.width || rgbaBatch.texture.getHeight() != imageBuffer.height) {
                if (GlSupport.isGl30()) {
                    rgbaBatch.texture = new Texture(imageBuffer.width, imageBuffer.height, Pixmap.Format.RGBA8888);
                } else {
                    rgbaBatch.texture = new Texture(imageBuffer.width, imageBuffer.height, Pixmap.Format.RGBA8888);
                }
                rgbaBatch.sprite = new Sprite(rgbaBatch.texture);
                rgbaBatch.sprite.setFlip(false, true);
            }

            modelBatch.render(instance, rgbaBatch);
        });

        shaderMap.put(BackgroundType.BACKGROUNDPOINTCLOUD_SHADER, (instance, options) -> {
            // Unlike the other entries, this one casts the options object itself, so for this type
            // it must be a PointCloudOptions. Its points are copied into the renderer's point
            // cloud together with the matching count.
            PointCloudOptions pointCloudOptions = (PointCloudOptions) options;
            pointCloudBatch.pointCloud.points.copyFrom(pointCloudOptions.points);
            pointCloudBatch.pointCloud.pointCount = pointCloudOptions.pointCount;
            modelBatch.render(instance, pointCloudBatch);
        });
    }

    @Override
    public void renderModel(MaterialWrapper model, BackgroundOptions options) {
        BackgroundOptions backgroundOptions = options;
        if (model instanceof SceneModel) {
            // Only SceneModel wrappers are drawn; anything else throws
            // UnexpectedArgumentException.
            shaderMap.get(backgroundOptions.shaderType).render(((SceneModel) model).instance, backgroundOptions);
        } else {
            throw new UnexpectedArgumentException(BackgroundRenderer.class, SceneModel.class);
        }
    }

    @Override
    public void dispose() {
        modelBatch.dispose();
        arBatch.shader.dispose();
        batch3d.shader.dispose();
        pointCloudBatch.dispose();
        // These three renderers are null until initBatches runs, hence the checks; for the AR and
        // 3D renderers only their shaders are disposed.
        if (nv12Batch != null) nv12Batch.dispose();
        if (yv12Batch != null) yv12Batch.dispose();
        if (rgbaBatch != null) rgbaBatch.dispose();
    }

    /**
     * Replaces any previous NV12, YV12 and RGBA renderers with new ones of the given size and
     * initializes each. The RGBA texture is still rebuilt whenever an image of another size
     * arrives.
     */
    public void initBatches(int width, int height) {
        nv12Batch = new Nv12Renderer(width, height);
        nv12Batch.init();

        yv12Batch = new Yv12Renderer(width, height);
        yv12Batch.init();

        rgbaBatch = new RgbaRenderer(width, height);
        rgbaBatch.init();
    }

    /**
     * Ends the model batch before the render context, the reverse of how bindPass began them, so
     * its last flush runs while the context is still active.
     */
    @Override
    public void init() {
        modelBatch.end();
        super.init();
    }

    @Override
    public void bindPass(RenderPass pass) {
        super.bindPass(pass);
        // The pass is known to be a CameraAdapter here, because super.bindPass throws for any
        // other type.
        modelBatch.begin(((CameraAdapter)pass).camera);
    }

    @Override
    public void prepare(Assets.Resolver resolver) {

    }

    /**
     * Receives the whole options object so that each action can cast its own payload.
     */
    public interface RenderAction {
        void render(ModelInstance instance, BackgroundOptions options);
    }
}
