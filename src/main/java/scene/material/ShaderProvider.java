package scene.material;

import scene.model.SceneData;
import scene.material2.MaterialUsage;
import app.render.pass.shader.SceneShader.SceneOptions;
import app.render.pass.shader.SceneShader.SceneShaderType;

/**
 * Abstract provider of shader value sinks and attribute sinks for a name and material usage. It
 * also binds scene data, sets integer uniforms and reports whether a uniform exists. Each instance
 * builds its own scene-shader options key.
 */
public abstract class ShaderProvider
{
    public final SceneOptions shaderKey = new SceneOptions(SceneShaderType.SCENE_SHADER);

    public abstract ValueSink createShader(String name, MaterialUsage materialUsage);

    public abstract void bindState(SceneData sceneData);

    public abstract void setUniformInt(String key, int value);

    public abstract ValueSink createAttribute(String name, MaterialUsage materialUsage);

    public abstract boolean hasUniform(String key, MaterialUsage materialUsage);
}
