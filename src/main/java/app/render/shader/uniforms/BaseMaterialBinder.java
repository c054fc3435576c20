/*
 * Wires the material uniforms into a shader by pairing each uniform key from MaterialUniforms with
 * the hook that writes its value. A binder keeps the shader it was built with, and
 * registerUniforms must be called on it to make those pairings. PbrMaterialBinder extends it by
 * calling this method first and then adding its own pairs on the same shader.
 */
package app.render.shader.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Enable binding a material on the shader. */
public class BaseMaterialBinder {

  /**
   * Public and not final, so subclasses and callers use the same shader that registerUniforms
   * writes to. Replacing it before registration sends every pairing to the new shader.
   */
  public InnerBaseShader shader;

  public BaseMaterialBinder(final InnerBaseShader shader) {
    this.shader = shader;
  }

  /** Registers all the uniforms. */
  public void registerUniforms() {
    // DIFFUSE
    shader.register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
    shader.register(MaterialUniforms.diffuseCoeff, MaterialUniforms.diffuseCoeffSetter);
    // The diffuse texture, its UV transform and its atlas transform are three keys that all read
    // the one TextureAttribute.Diffuse entry, so a single attribute drives all three uniforms.
    shader.register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
    shader.register(MaterialUniforms.diffuseUVTransform, MaterialUniforms.diffuseUVTransformSetter);
    shader.register(
        MaterialUniforms.diffuseUVAtlasTransform, MaterialUniforms.diffuseUVAtlasTransformSetter);

    // EMISSIVE
    shader.register(MaterialUniforms.emissiveColor, MaterialUniforms.emissiveColorSetter);
    shader.register(MaterialUniforms.emissiveTexture, MaterialUniforms.emissiveTextureSetter);
    shader.register(MaterialUniforms.emissiveUVTransform, MaterialUniforms.emissiveUVTransformSetter);
    shader.register(
        MaterialUniforms.emissiveUVAtlasTransform, MaterialUniforms.emissiveUVAtlasTransformSetter);

    // NORMAL
    shader.register(MaterialUniforms.normalTexture, MaterialUniforms.normalTextureSetter);
    shader.register(MaterialUniforms.normalUVTransform, MaterialUniforms.normalUVTransformSetter);
    shader.register(MaterialUniforms.normalUVAtlasTransform, MaterialUniforms.normalUVAtlasTransformSetter);

    // 2nd NORMAL
    shader.register(MaterialUniforms.secondNormalTexture, MaterialUniforms.secondNormalTextureSetter);
    // The second normal map has texture and UV transform keys but no atlas transform, unlike the
    // first normal map above.
    shader.register(MaterialUniforms.secondNormalUVTransform, MaterialUniforms.secondNormalUVTransformSetter);

    // Ambient
    shader.register(MaterialUniforms.ambientTexture, MaterialUniforms.ambientTextureSetter);
    shader.register(MaterialUniforms.ambientUVTransform, MaterialUniforms.ambientUVTransformSetter);

    // ALPHA MASK
    shader.register(MaterialUniforms.alphaMask, MaterialUniforms.alphaMaskSetter);
    shader.register(MaterialUniforms.alphaMaskUVTransform, MaterialUniforms.alphaMaskUVTransformSetter);

    // TEXTURE ROTATION
    shader.register(MaterialUniforms.textureRotation, MaterialUniforms.textureRotationSetter);
  }
}
