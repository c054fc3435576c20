/*
 * Generic shader lifecycle, parameterised by an options type. The shader can be prepared with an
 * asset resolver, draw a material, bind to render passes and be disposed.
 */
package app.render.pass.shader;

import d.a.e.a.asset.Resolver;
import d.a.e.a.asset.component.ComponentDisposable;
import app.render.pass2.RenderPass;
import scene.material.MaterialWrapper;

public interface ShaderBase<Option>
{
	void init();

	void prepare(d.a.e.a.asset.Assets.Resolver resolver);

	void renderModel(MaterialWrapper Material, Option options);

	void bindPass(RenderPass pass);

	void bindPassWith(RenderPass pass, ComponentDisposable options);

	void dispose();
}
