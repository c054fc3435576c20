/*
 * Marks the stencil buffer where the held overlay model's front faces pass the depth test. Colour
 * writes are masked off, depth is tested but not written, and back faces are culled. The overlay's
 * stencil bit is claimed from ModelRenderer's shared counter when the class loads.
 */
package app.render.scene.overlay;

import d.a.e.a.array.InnerArray;
import app.render.pass.shader.SceneShader;
import app.render.pass2.RenderPass;
import app.render.scene.BaseRenderer;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;

public class OverlayRenderer extends ModelRenderer.ComponentBase {
	/**
	 * Takes the next free bit index and advances the shared counter. Since the counter starts at
	 * 1, a first claimant gets 1 << 1 = 2.
	 */
	public static final int overlayBit = 1 << ModelRenderer.nextBitIndex++;
	public static final SceneShader.SceneOptions overlayShader = new SceneShader.SceneOptions(SceneShader.SceneShaderType.SIMPLECOLOR_SHADER);
	public SceneComponent instance;

	public OverlayRenderer(ModelRenderer parent) {
		super(parent);
	}

	@Override
	public void render(InnerArray<SceneComponent> components, RenderPass pass, boolean blendingEnabled) {
		if (this.instance != null) {
			shaderCache.bindPass(pass);
			((BaseRenderer) shaderCache).enableStencilWrite();
			((BaseRenderer) shaderCache).setStencilFunc(overlayBit | 1, 1);
			((BaseRenderer) shaderCache).setColorMask(false, false, false, false);
			((BaseRenderer) shaderCache).enableDepthTest();
			((BaseRenderer) shaderCache).disableDepthWrite();
			((BaseRenderer) shaderCache).enableCullBack();
			shaderCache.renderModel(this.instance.modelInstance, overlayShader);
			shaderCache.init();
			((BaseRenderer) shaderCache).setColorMask(true, true, true, true);
			((BaseRenderer) shaderCache).disableStencil();
		}
	}

	@Override
	public void renderPost(InnerArray<SceneComponent> components, RenderPass pass, boolean blendingEnabled) {
	}

	@Override
	public void dispose() {
	}
}
