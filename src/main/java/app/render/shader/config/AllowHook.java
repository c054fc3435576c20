/*
 * Base hook whose accepts returns true for any shader and instance count; subclasses supply
 * render.
 */
package app.render.shader.config;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public abstract class AllowHook
        implements ShaderHook {


    @Override
    public boolean accepts(InnerBaseShader shader, int instanceCount) {
        return true;
    }
}
