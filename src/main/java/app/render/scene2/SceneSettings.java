/*
 * Global mutable render settings. ModelRenderer runs its alpha-only pass only while mirrorEnabled
 * and stencilEnabled are both true, and both start false.
 */
package app.render.scene2;

import app.math.vector.vec4.Color2;

public final class SceneSettings {
	
	public static final Color2 backgroundColor =  new Color2(0.388f, 0.925f, 0.329f, 1.0f);
	public static float scale = 2f;
	
	public static boolean stencilEnabled = false;
	public static boolean mirrorEnabled = false;
	public static RenderMode renderMode = RenderMode.MESH_MODE;
	
	public enum RenderMode {
		BOX_MODE, FRAMEBUFFER_MODE, MESH_MODE
	}
}
