/*
 * Two-method hook: accepts reports whether it applies to a shader with a given instance count, and
 * render acts on a renderable with its combined attributes.
 */
package app.render.shader.config;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public interface ShaderHook {


    void render(InnerBaseShader shader, int numModelInstances,
                Renderable renderable, Attributes combinedAttributes);

    boolean accepts(InnerBaseShader shader, int numModelInstances);
}
