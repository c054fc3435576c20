/*
 * Holds a public reference to one InnerBaseShader, passed in at construction.
 */
package app.render.shader.uniform;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class UniformRegistry {
    public InnerBaseShader shader;

    public UniformRegistry(final InnerBaseShader shader) {
        this.shader = shader;
    }
}
