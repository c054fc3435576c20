/*
 * Abstract overlay component base whose protected constructor passes no parent renderer to
 * ComponentBase.
 */
package app.render.scene.overlay;

import app.render.pass.shader.SceneShader;
import app.render.scene2.ModelRenderer;

public abstract class OverlayOption extends ModelRenderer.ComponentBase {

	static {
		SceneShader.SceneShaderType shaderType = SceneShader.SceneShaderType.SIMPLECOLOR_SHADER;
	}

	protected OverlayOption() {
		super(null);
	}

}
