/*
 * Defines the PBR uniform keys and the hooks that fill them from the combined attributes, using
 * the same key-and-hook pattern as MaterialUniforms. Scalar keys carry roughness, metallic and the
 * atlas count. Texture keys carry the atlas, metallic-roughness and reflection maps, with UV and
 * atlas transforms read from the same attribute as their texture. The hooks are static and shared
 * by every shader that registers them.
 */
package app.render.shader.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.IntAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

/**
 * All the {@link ShaderKey} used to bind a material, on a PBR {@link InnerBaseShader}.
 */
public class PbrUniforms {

  public static final ShaderKey roughness =
      new ShaderKey("u_roughness", 0, 0, FloatAttr.ROUGHNESS_TYPE);
  public static final ShaderKey metallic = new ShaderKey("u_metallic", 0, 0, FloatAttr.METALLIC_TYPE);

  public static final ShaderKey atlasTexture =
      new ShaderKey("u_atlasTexture", 0, 0, TextureAttr.ATLAS_TEXTURE_TYPE);
  public static final ShaderKey atlasUVTransform =
      new ShaderKey("u_atlasUVTransform", 0, 0, TextureAttr.ATLAS_TEXTURE_TYPE);

  /**
   * The names are built by concatenating the prefix, which gives the same strings as writing them
   * whole, for example u_metallicRoughnessTexture.
   */
  public static final ShaderKey metallicRoughnessTexture =
      new ShaderKey(
          "u_" + "metallicRoughnessTexture", 0, 0, TextureAttr.METALLIC_ROUGHNESS_TYPE);
  public static final ShaderKey metallicRoughnessUVTransform =
      new ShaderKey(
          "u_" + "metallicRoughnessUVTransform", 0, 0, TextureAttr.METALLIC_ROUGHNESS_TYPE);
  public static final ShaderKey metallicRoughnessUVAtlasTransform =
      new ShaderKey(
          "u_" + "metallicRoughnessUVAtlasTransform", 0, 0, TextureAttr.METALLIC_ROUGHNESS_TYPE);

  /**
   * Keyed to the custom integer attribute, which its hook converts to a float.
   */
  public static final ShaderKey nbTextureAtlas =
      new ShaderKey(
          "u_" + "nbTextureAtlas", 0, 0, IntAttr.NB_ATLAS_TEXTURE_TYPE);

  /**
   * Uses the stock libGDX reflection texture type rather than a custom TextureAttr one.
   */
  public static final ShaderKey reflectionTexture =
      new ShaderKey("u_" + "reflectionTexture", 0, 0, TextureAttribute.Reflection);

  /////////////////////////////// SHADER HOOKS ///////////////////////////////
  public static final ShaderHook roughnessSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          FloatAttribute attr = (FloatAttribute) combinedAttributes.get(FloatAttr.ROUGHNESS_TYPE);
          // There is no null check, so roughness must be present in the combined attributes or
          // this dereference throws.
          shader.set(index, attr.value);
        }
      };

  public static final ShaderHook nbTextureAtlasSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // The cast needs the stored attribute to be an IntAttr, while the variable only needs
          // IntAttribute's value field.
          IntAttribute attr = (IntAttr) combinedAttributes.get(IntAttr.NB_ATLAS_TEXTURE_TYPE);
          // The count is sent as a float, so a value of 4 uploads 4.0. With no attribute the hook
          // writes 1.0, so this uniform is always set, unlike the texture hooks.
          if (attr != null) shader.set(index, (float) attr.value);
          else shader.set(index, 1.0F);
        }
      };

  public static final ShaderHook atlasTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttr.ATLAS_TEXTURE_TYPE);
          // Binds the atlas texture and uploads its texture unit, and is skipped when the atlas
          // attribute is absent.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook atlasUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttr.ATLAS_TEXTURE_TYPE);
          // Packs the atlas attribute's offsetU, offsetV, scaleU and scaleV in that order.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook metallicRoughnessTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr =
              (TextureAttribute)
                  combinedAttributes.get(TextureAttr.METALLIC_ROUGHNESS_TYPE);
          // Binds the metallic-roughness map to a unit, and writes nothing when it is absent.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook metallicRoughnessUVAtlasTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // Needs the metallic-roughness attribute to be a TextureAttr, because its rotation,
          // offset and scale fields are read directly.
          TextureAttr attr =
              (TextureAttr) combinedAttributes.get(TextureAttr.METALLIC_ROUGHNESS_TYPE);
          if (attr != null)
            shader.set(index, attr.rotation, attr.offset, attr.scaleX, attr.scaleY);
        }
      };

  public static final ShaderHook metallicRoughnessUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttr.METALLIC_ROUGHNESS_TYPE);
          // Reads the same metallic-roughness attribute as the texture, packing offset then scale.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook metallicSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          FloatAttribute attr = (FloatAttribute) combinedAttributes.get(FloatAttr.METALLIC_TYPE);
          // Metallic must be present as well, and unlike the atlas count it has no default.
          shader.set(index, attr.value);
        }
      };

  public static final ShaderHook reflectionTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
          // Reflection maps are bound like any other texture, and an absent attribute means
          // nothing is written.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };
}
