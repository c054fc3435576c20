/*
 * Defines the material uniform keys and the hooks that fill them from a renderable's combined
 * attributes. Each ShaderKey pairs a uniform name with the attribute type it depends on. Each
 * hook's render looks that attribute up, converts it and calls shader.set at the given index.
 * Several keys share one attribute type, so a single texture attribute yields a sampler unit, a UV
 * offset and scale vector and, for some channels, an atlas transform. Keys and hooks are static
 * and shared by every binder and shader that registers them.
 */
package app.render.shader.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix3;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

/** All the {@link ShaderKey} used to bind a material. */
public final class MaterialUniforms {

  /**
   * Keyed to the diffuse color attribute, which its hook also reads, so the key and the hook must
   * change together.
   */
  public static final ShaderKey diffuseColor =
      new ShaderKey("u_diffuseColor", 0, 0, ColorAttribute.Diffuse);

  /**
   * Uses the custom FloatAttr diffuse coefficient type rather than a stock libGDX float attribute.
   */
  public static final ShaderKey diffuseCoeff =
      new ShaderKey("u_diffuseCoeff", 0, 0, FloatAttr.DIFFUSE_COEF_TYPE);

  public static final ShaderKey diffuseTexture =
      new ShaderKey("u_diffuseTexture", 0, 0, TextureAttribute.Diffuse);
  /**
   * Shares TextureAttribute.Diffuse with the texture key, so the UV transform comes from the same
   * attribute as the bound texture.
   */
  public static final ShaderKey diffuseUVTransform =
      new ShaderKey("u_diffuseUVTransform", 0, 0, TextureAttribute.Diffuse);
  public static final ShaderKey diffuseUVAtlasTransform =
      new ShaderKey("u_diffuseUVAtlasTransform", 0, 0, TextureAttribute.Diffuse);

  public static final ShaderKey emissiveColor =
      new ShaderKey("u_emissiveColor", 0, 0, ColorAttribute.Emissive);
  public static final ShaderKey emissiveTexture =
      new ShaderKey("u_emissiveTexture", 0, 0, TextureAttribute.Emissive);
  public static final ShaderKey emissiveUVTransform =
      new ShaderKey("u_emissiveUVTransform", 0, 0, TextureAttribute.Emissive);
  public static final ShaderKey emissiveUVAtlasTransform =
      new ShaderKey("u_emissiveUVAtlasTransform", 0, 0, TextureAttribute.Emissive);

  public static final ShaderKey normalTexture =
      new ShaderKey("u_normalTexture", 0, 0, TextureAttribute.Normal);
  public static final ShaderKey normalUVTransform =
      new ShaderKey("u_normalUVTransform", 0, 0, TextureAttribute.Normal);
  public static final ShaderKey normalUVAtlasTransform =
      new ShaderKey("u_normalUVAtlasTransform", 0, 0, TextureAttribute.Normal);

  /**
   * The second normal map is read from the Bump slot, not from a second Normal entry.
   */
  public static final ShaderKey secondNormalTexture =
      new ShaderKey("u_secondNormalTexture", 0, 0, TextureAttribute.Bump);
  public static final ShaderKey secondNormalUVTransform =
      new ShaderKey("u_secondNormalUVTransform", 0, 0, TextureAttribute.Bump);

  public static final ShaderKey ambientTexture =
      new ShaderKey("u_ambientTexture", 0, 0, TextureAttribute.Ambient);
  public static final ShaderKey ambientUVTransform =
      new ShaderKey("u_ambientUVTransform", 0, 0, TextureAttribute.Ambient);

  /**
   * The alpha mask uses the custom TextureAttr type, and both of its keys read that same
   * attribute.
   */
  public static final ShaderKey alphaMask =
      new ShaderKey("u_alphaMask", 0, 0, TextureAttr.ALPHA_MASK_TYPE);
  public static final ShaderKey alphaMaskUVTransform =
      new ShaderKey("u_alphaMaskUVTransform", 0, 0, TextureAttr.ALPHA_MASK_TYPE);

  /**
   * Rotation is stored as a float attribute, and its hook turns it into a matrix before upload.
   */
  public static final ShaderKey textureRotation =
      new ShaderKey("u_textureRotation", 0, 0, FloatAttr.TEXTURE_ROTATION_TYPE);

  /////////////////////////////// SHADER HOOKS ///////////////////////////////
  public static final ShaderHook diffuseColorSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          // There is no null check, so the diffuse color attribute must be present in the combined
          // attributes or this line throws a NullPointerException.
          shader.set(index, ((ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse)).color);
        }
      };

  public static final ShaderHook diffuseCoeffSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          // As with the color, the coefficient must be present; its float value is uploaded as a
          // scalar.
          shader.set(
              index,
              ((FloatAttribute) combinedAttributes.get(FloatAttr.DIFFUSE_COEF_TYPE)).value);
        }
      };

  public static final ShaderHook diffuseTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          // Binds the texture through the context's texture binder and uploads the returned
          // texture unit as the sampler value. When there is no diffuse texture, nothing is
          // written for this call.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook diffuseUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          // Uploads four floats in the order offsetU, offsetV, scaleU, scaleV. For example,
          // offsetU 0.5 and scaleU 0.5 with offsetV 0 and scaleV 1 upload (0.5, 0, 0.5, 1).
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook diffuseUVAtlasTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          // The cast to TextureAttr means this hook needs the diffuse attribute to be that
          // subclass, since a plain TextureAttribute under the same type would throw
          // ClassCastException. It sends rotation, offset, scaleX and scaleY in that order.
          TextureAttr attr = (TextureAttr) combinedAttributes.get(TextureAttribute.Diffuse);
          if (attr != null)
            shader.set(index, attr.rotation, attr.offset, attr.scaleX, attr.scaleY);
        }
      };

  public static final ShaderHook emissiveColorSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          // The emissive color must be present too, since its absence throws on the dereference.
          shader.set(index, ((ColorAttribute) combinedAttributes.get(ColorAttribute.Emissive)).color);
        }
      };

  public static final ShaderHook emissiveTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          // Binds the emissive texture the same way as the diffuse one, and writes nothing when
          // the attribute is absent.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook emissiveUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          // Uses the same offset and scale packing as the diffuse UV transform, read from the
          // emissive attribute.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook emissiveUVAtlasTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttr attr = (TextureAttr) combinedAttributes.get(TextureAttribute.Emissive);
          // Like the diffuse atlas transform, this needs the emissive attribute to be a
          // TextureAttr.
          if (attr != null)
            shader.set(index, attr.rotation, attr.offset, attr.scaleX, attr.scaleY);
        }
      };

  public static final ShaderHook normalTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          // Binds the normal map and uploads its texture unit, and is skipped when no normal
          // attribute exists.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook normalUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          // Uses the offsetU, offsetV, scaleU, scaleV order, read from the normal attribute.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook normalUVAtlasTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttr attr = (TextureAttr) combinedAttributes.get(TextureAttribute.Normal);
          // Needs the normal attribute to be a TextureAttr, because its rotation and scale fields
          // are read directly.
          if (attr != null)
            shader.set(index, attr.rotation, attr.offset, attr.scaleX, attr.scaleY);
        }
      };

  public static final ShaderHook secondNormalTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttr attr = (TextureAttr) combinedAttributes.get(TextureAttribute.Bump);
          // Unlike the other texture setters, this one casts the Bump attribute to TextureAttr, so
          // a plain TextureAttribute stored under Bump would throw here.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook secondNormalUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttr attr = (TextureAttr) combinedAttributes.get(TextureAttribute.Bump);
          // Although the value is cast to TextureAttr, only the inherited offset and scale fields
          // are uploaded, as with the plain UV transforms.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook ambientTextureSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          // Binds the ambient texture to a unit, or writes nothing when it is absent.
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook ambientUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          // Packs the ambient attribute's offset and scale in the same four-float order as the
          // other UV transforms.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook alphaMaskSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          // The value is read as TextureAttr but held as TextureAttribute, since only the
          // inherited texture description is needed.
          TextureAttribute attr = (TextureAttr) combinedAttributes.get(TextureAttr.ALPHA_MASK_TYPE);
          if (attr != null) shader.set(index, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  public static final ShaderHook alphaMaskUVTransformSetter =
      new DenyHook() {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          TextureAttribute attr = (TextureAttr) combinedAttributes.get(TextureAttr.ALPHA_MASK_TYPE);
          // Packs the mask's offset and scale, read from the same alpha mask attribute as the
          // texture above.
          if (attr != null) shader.set(index, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ShaderHook textureRotationSetter =
      new DenyHook() {

        // There is one matrix per hook instance, reused on every call so no allocation happens per
        // render. Because the hook is static, every shader that registers it shares this matrix,
        // and it is overwritten just before each upload.
        public final Matrix3 rotationMatrix = new Matrix3();

        @Override
        public void render(
            final InnerBaseShader shader,
            final int index,
            final com.badlogic.gdx.graphics.g3d.Renderable renderable,
            final Attributes combinedAttributes) {
          FloatAttribute attr = (FloatAttr) combinedAttributes.get(FloatAttr.TEXTURE_ROTATION_TYPE);
          if (attr != null) {
            // Matrix3.setToRotation takes degrees, so a value of 90 builds a quarter-turn rotation
            // about the Z axis. With no rotation attribute, the uniform is not written.
            rotationMatrix.setToRotation(attr.value);
            shader.set(index, rotationMatrix);
          }
        }
      };
}
