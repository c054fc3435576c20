/*
 * Draws a single background model, when one is held, through the shared background shader batch
 * with depth writes off and the depth test set to 0, then enables both depth writing and depth
 * testing again. The renderer adds itself to its parent ModelRenderer's listeners and takes the
 * parent's background batch. It owns the held instance and disposes it in both releaseInstance and
 * dispose. Every draw passes one static point-cloud options object, which all renderers of this
 * class share.
 */
package app.render.scene.background;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.render.pass.shader.BackgroundShader;
import app.render.pass2.RenderPass;
import app.render.scene.BaseRenderer;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import render.shader.texture.util.Closeables;
import scene.MaterialSource;

public class BackgroundRenderer extends ModelRenderer.ComponentBase {
	public static final PointCloudOptions SHADER_CONFIG;
	public BackgroundInstance instance;
	public BackgroundRenderer(ModelRenderer parent) {
		super(parent);
	}

	/**
	 * Disposes the held instance and clears the field, so a second call or a later render does
	 * nothing.
	 */
	public void releaseInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	@Override
	public void render(InnerArray<SceneComponent> components, RenderPass com, boolean blendingEnabled) {
		// Nothing is drawn until an instance is assigned. The draw is bracketed so that depth
		// state is restored for whatever renders next.
		if (this.instance != null) {
			shaderBatch.bindPass(com);
			((BaseRenderer) shaderBatch).disableDepthWrite();
			((BaseRenderer) shaderBatch).renderContext.setDepthTest(0);
			shaderBatch.renderModel(this.instance.modelInstance, SHADER_CONFIG);
			// The batch is closed with init before depth writing and testing are switched back on.
			shaderBatch.init();
			((BaseRenderer) shaderBatch).enableDepthWrite();
			((BaseRenderer) shaderBatch).enableDepthTest();

		}
	}

	@Override
	public void dispose() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	@Override
	public void renderPost(InnerArray<SceneComponent> components, RenderPass com, boolean blendingEnabled) {
	}

	public static class PointCloudOptions extends BackgroundShader.BackgroundOptions {

		public PointCloudOptions() {
			super(BackgroundShader.BackgroundType.BACKGROUNDPOINTCLOUD_SHADER);
		}

		public final Color2 color = Colors.TRANSPARENT_CYAN.copy();
		/**
		 * Point size is the screen metrics size times 0.006, rounded up: a size of 1080 gives
		 * 6.48, so 7.
		 */
		public float pointSize = (float) Math.ceil(Closeables.getScreenMetrics().getSize() * .006f);
		/** The points of the cloud to draw and how many there are. */
		public final app.render.shader.background.PointCloudRenderer.Points points = new app.render.shader.background.PointCloudRenderer.Points();
		public int pointCount;
	}

	static {
		// Built once when the class loads and shared by every renderer of this class.
		SHADER_CONFIG = new PointCloudOptions();
	}
	public static class BackgroundInstance extends SceneComponent {

		public final MaterialSource model;

		private BackgroundInstance(MaterialSource modelSource) {
			// The material comes from the source, and no owner manager is passed.
			super(modelSource.getMaterial(), null);
			this.model = modelSource;
		}

		@Override
		public void dispose() {
			super.dispose();
			// Disposes the base component first, then the source model it was built from.
			model.dispose();
		}
	}
}
