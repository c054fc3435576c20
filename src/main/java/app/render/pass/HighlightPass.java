/*
 * Render pass that highlights dirty components. render only records whether any component in the
 * list is dirty. renderPost redraws every dirty, visible component that uses the scene shader,
 * using the simple-colour options, writing only alpha, with back-face culling and stencil writes
 * on. It then restores blending and the colour mask.
 */
package app.render.pass;

import d.a.e.a.array.InnerArray;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.pass2.RenderPass;
import app.render.pass.shader.SceneShader.SceneOptions;
import app.render.pass.shader.SceneShader.SceneShaderType;
import app.render.scene.BaseRenderer;

public class HighlightPass extends ModelRenderer.ComponentBase {
	
	public final InnerArray<SceneComponent> selectedItems = new InnerArray<>(16);
	public boolean anySelected;
	
	public HighlightPass(final ModelRenderer modelRenderer) {
		super(modelRenderer);
	}
	
	@Override
	public void render(final InnerArray<SceneComponent> modelInstances, final RenderPass renderPass, final boolean flipY) {
		
		// Reset on each call, so the flag reflects only the latest list; an empty list leaves it
		// false.
		anySelected = false;
		for (final SceneComponent modelInstance : modelInstances) {
			anySelected |= modelInstance.dirty;
		}
	}
	
	@Override
	public void renderPost(final InnerArray<SceneComponent> list, final RenderPass renderPass, final boolean flipY) {
		
		selectedItems.clear();
		for (final SceneComponent modelInstance : list) {
			if (modelInstance.dirty && modelInstance.visible) {
				selectedItems.add(modelInstance);
			}
		}
		
		// With nothing selected, no GL state is changed.
		if (!selectedItems.isEmpty()) {
			
			shaderCache.bindPass(renderPass);
			highlightOptions.blend = false;
			// only the alpha channel is written
			((BaseRenderer) shaderCache).setColorMask(false, false, false, true);
			
			((BaseRenderer) shaderCache).enableCullBack();
			((BaseRenderer) shaderCache).enableStencilWrite();
			
			for(SceneComponent e: selectedItems) {
				if ((e.dirty) && (e.getShaderConfig().type == SceneShaderType.SCENE_SHADER)) {
					shaderCache.renderModel(e.modelInstance, highlightOptions);
				}
			}
			shaderCache.init();
			
			((BaseRenderer) shaderCache).disableStencil();
			// highlightOptions is static and shared, so blending is turned back on here after
			// being switched off for the draws above.
			highlightOptions.blend = true;
			((BaseRenderer) shaderCache).setColorMask(true, true, true, true);
		}
	}
	
	@Override
	public void dispose() {
	}
	
	public static final SceneOptions highlightOptions = new SceneOptions(SceneShaderType.SIMPLECOLOR_SHADER);
}
