/*
 * ShaderConfig subclass adding four integer fields, built only through a protected constructor.
 */
package app.render.shader2;

import app.render.shader.config.ShaderConfig;

public class ShaderOptions extends ShaderConfig {
    public int sortOrder;
    public int priority;
    public int groupId;
    public int layer;
    protected ShaderOptions() {
        super(null, null, null);
    }
}
