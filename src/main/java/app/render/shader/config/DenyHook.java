/*
 * Base hook whose accepts returns false for any shader and instance count; subclasses supply
 * render.
 */
package app.render.shader.config;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public abstract class DenyHook
        implements ShaderHook {


    @Override
    public boolean accepts(InnerBaseShader shader, int instanceCount) {
        return false;
    }


}
