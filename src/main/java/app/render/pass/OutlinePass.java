/*
 * Render pass that outlines visible components in three stencil-driven steps inside renderPost;
 * render does nothing. Step 1 draws the visible components into the stencil only, with colour
 * writes off. Step 2 draws them again with the selection shader, with colour on and a different
 * stencil test. Step 3 draws components that are dirty but not visible and whose shader config has
 * cullFace set, under a third stencil setting. Every step tests depth without writing it.
 */
package app.render.pass;

import d.a.e.a.array.InnerArray;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.pass2.RenderPass;
import app.render.pass.shader.SceneShader.SceneOptions;
import app.render.pass.shader.SceneShader.SceneShaderType;
import app.render.scene.BaseRenderer;

public class OutlinePass extends ModelRenderer.ComponentBase {
	
	/**
	 * Claims the next bit from ModelRenderer's shared counter when the class loads; if that
	 * counter read 3, outlineBit is 8 and outlineBit | 1 is 9.
	 */
	public static final int outlineBit = 1 << ModelRenderer.nextBitIndex++;
	
	public final static SceneOptions simpleColor = new SceneOptions(SceneShaderType.SIMPLECOLOR_SHADER);
	public final static SceneOptions selectionColor = new SceneOptions(SceneShaderType.SELECTION_SHADER);
	
	/**
	 * Static, so all OutlinePass instances share this list; it is rebuilt on every renderPost.
	 */
	public final static InnerArray<SceneComponent> selectedItems = new InnerArray<>(16);
	
	public OutlinePass(final ModelRenderer modelRenderer) {
		super(modelRenderer);
	}
	
	@Override
	public void render(InnerArray<SceneComponent> modelInstances, RenderPass renderPass, boolean flipY) {
	}
	
	@Override
	public void renderPost(final InnerArray<SceneComponent> list, final RenderPass renderPass, final boolean flipY) {
		
		selectedItems.clear();
		for (final SceneComponent modelInstance : list) {
			if (modelInstance.visible) {
				selectedItems.add(modelInstance);
			}
		}
		
		// If nothing is visible, no step runs, so step 3's components are skipped too.
		if (!selectedItems.isEmpty()) {
			
			// STEP 1 *************************************************************************************************
			
			shaderCache.bindPass(renderPass);
			
			((BaseRenderer) shaderCache).enableStencilWrite();
			((BaseRenderer) shaderCache).setStencilFunc(outlineBit | 1, 1);
			((BaseRenderer) shaderCache).setColorMask(false, false, false, false);
			((BaseRenderer) shaderCache).enableDepthTest();
			((BaseRenderer) shaderCache).disableDepthWrite();
			
			((BaseRenderer) shaderCache).enableCullBack();
			
			for(SceneComponent e: selectedItems) {
				shaderCache.renderModel(e.modelInstance, simpleColor);
			}
			shaderCache.init();
			
			// STEP 2 *************************************************************************************************
			
			shaderCache.bindPass(renderPass);
			((BaseRenderer) shaderCache).disableCulling();
			((BaseRenderer) shaderCache).enableDepthTest();
			((BaseRenderer) shaderCache).disableDepthWrite();
			((BaseRenderer) shaderCache).setColorMask(true, true, true, true);
			((BaseRenderer) shaderCache).enableStencilWrite();
			((BaseRenderer) shaderCache).setStencilFunc(1, outlineBit | 1);
			
			for(SceneComponent e: selectedItems) {
				shaderCache.renderModel(e.modelInstance, selectionColor);
			}
			shaderCache.init();
			
			// STEP 3 *************************************************************************************************
			
			shaderCache.bindPass(renderPass);
			((BaseRenderer) shaderCache).disableCulling();
			((BaseRenderer) shaderCache).enableDepthTest();
			((BaseRenderer) shaderCache).disableDepthWrite();
			((BaseRenderer) shaderCache).enableStencilWrite();
			((BaseRenderer) shaderCache).setStencilFunc(outlineBit | 1, outlineBit | 1);
			
			// Walks the full list; because the !visible test excludes everything gathered above,
			// none of the step 1 and 2 components are drawn again.
			for(SceneComponent e: list) {
				if ((e.dirty) && (!e.visible) && (e.getShaderConfig().cullFace)) {
					shaderCache.renderModel(e.modelInstance, selectionColor);
				}
			}
			shaderCache.init();
			
			((BaseRenderer) shaderCache).disableStencil();
		}
	}
	
	@Override
	public void dispose() {
	}
}
