/*
 * Extends the base material binding with PBR uniforms. registerUniforms first registers every base
 * material key, then pairs each PbrUniforms key with its setter on the same shader.
 */
package app.render.shader.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * {@link BaseMaterialBinder} enabling binding of the material extended attributes on a PBR Shader.
 */
public class PbrMaterialBinder extends BaseMaterialBinder {

  public PbrMaterialBinder(final InnerBaseShader shader) {
    super(shader);
  }

  @Override
  public void registerUniforms() {
    // Runs first, so the base material pairings are registered before any PBR ones.
    super.registerUniforms();

    shader.register(PbrUniforms.roughness, PbrUniforms.roughnessSetter);
    // The atlas count is registered along with the others, and its hook falls back to 1 when the
    // attribute is absent.
    shader.register(PbrUniforms.nbTextureAtlas, PbrUniforms.nbTextureAtlasSetter);
    shader.register(PbrUniforms.atlasTexture, PbrUniforms.atlasTextureSetter);
    shader.register(PbrUniforms.atlasUVTransform, PbrUniforms.atlasUVTransformSetter);
    shader.register(PbrUniforms.metallicRoughnessTexture, PbrUniforms.metallicRoughnessTextureSetter);
    shader.register(
        PbrUniforms.metallicRoughnessUVTransform, PbrUniforms.metallicRoughnessUVTransformSetter);
    shader.register(
        PbrUniforms.metallicRoughnessUVAtlasTransform,
        PbrUniforms.metallicRoughnessUVAtlasTransformSetter);

    shader.register(PbrUniforms.metallic, PbrUniforms.metallicSetter);

    shader.register(PbrUniforms.reflectionTexture, PbrUniforms.reflectionTextureSetter);
  }
}
