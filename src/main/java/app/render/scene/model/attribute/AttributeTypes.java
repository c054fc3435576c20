/*
 * Maps each MaterialUsage to the libGDX attribute type bit that carries it, and offers one factory
 * method per attribute kind. typeForUsage fills TYPE_BY_USAGE on its first call and afterwards
 * only reads it. Each producer returns a new attribute of this package's subclasses, so the result
 * can later turn itself into a value binding through BindingFactory. Several entries use types
 * that FloatAttr, TextureAttr and IntAttr register in their static initializers, so reading those
 * constants here also runs that registration.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import scene.material2.MaterialUsage;

public final class AttributeTypes {
    //region Enum maps
    
    // cache
    public final static EnumMap<MaterialUsage, Long> TYPE_BY_USAGE = new EnumMap<MaterialUsage, Long>(MaterialUsage.class);
    public final static EnumMap<MaterialUsage, AttributeSupplier> SUPPLIER_BY_USAGE = new EnumMap<MaterialUsage, AttributeSupplier>(MaterialUsage.class);
    
    // current definitions
    public static Long typeForUsage(MaterialUsage kind) {
        // first use
        if (TYPE_BY_USAGE.isEmpty()) {
            // + colors and coefficients
            TYPE_BY_USAGE.put(MaterialUsage.DIFFUSE_USAGE, ColorAttribute.Diffuse);
            // FloatAttr.DIFFUSE_COEF_TYPE is set by a method call, not a compile-time constant, so
            // reading it initializes FloatAttr and registers its types before this map stores
            // them.
            TYPE_BY_USAGE.put(MaterialUsage.DIFFUSE_COEF_USAGE, FloatAttr.DIFFUSE_COEF_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.SPECULAR_USAGE, ColorAttribute.Specular);
            TYPE_BY_USAGE.put(MaterialUsage.SPECULAR_COEF_USAGE, FloatAttr.SPECULAR_COEF_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.SHININESS_USAGE, FloatAttribute.Shininess);
            // Opacity and blending share BlendingAttribute.Type, so both usages resolve to the
            // same attribute; BlendingAttr.createBinding tells them apart by usage.
            TYPE_BY_USAGE.put(MaterialUsage.OPACITY_USAGE, BlendingAttribute.Type);
            TYPE_BY_USAGE.put(MaterialUsage.BLENDING_USAGE, BlendingAttribute.Type);
            TYPE_BY_USAGE.put(MaterialUsage.REFLECTION_USAGE, ColorAttribute.Reflection);
            // + textures
            TYPE_BY_USAGE.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, TextureAttribute.Diffuse);
            TYPE_BY_USAGE.put(MaterialUsage.SPECULAR_TEXTURE_USAGE, TextureAttribute.Specular);
            // Reading TextureAttr constants runs its static block, which also widens
            // TextureAttribute.Mask so these types pass the texture constructor's type check.
            TYPE_BY_USAGE.put(MaterialUsage.SHININESS_TEXTURE_USAGE, TextureAttr.SHININESS_TEXTURE_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.OPACITY_TEXTURE_USAGE, TextureAttr.ALPHA_MASK_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.REFLECTION_TEXTURE_USAGE, TextureAttribute.Reflection);
            TYPE_BY_USAGE.put(MaterialUsage.TEXTURE_ROTATION_USAGE, FloatAttr.TEXTURE_ROTATION_TYPE);
            // + physical properties
            TYPE_BY_USAGE.put(MaterialUsage.ROUGHNESS_USAGE, FloatAttr.ROUGHNESS_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.METALLIC_USAGE, FloatAttr.METALLIC_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.METALLIC_ROUGHNESS_TEXTURE_USAGE, TextureAttr.METALLIC_ROUGHNESS_TYPE);
            // + atlas
            TYPE_BY_USAGE.put(MaterialUsage.ATLAS_TEXTURE_USAGE, TextureAttr.ATLAS_TEXTURE_TYPE);
            TYPE_BY_USAGE.put(MaterialUsage.NB_ATLAS_TEXTURE_USAGE, IntAttr.NB_ATLAS_TEXTURE_TYPE);
            // + base libGDX attributes
            TYPE_BY_USAGE.put(MaterialUsage.AMBIENT_USAGE, ColorAttribute.Ambient);
            TYPE_BY_USAGE.put(MaterialUsage.EMISSIVE_USAGE, ColorAttribute.Emissive);
            TYPE_BY_USAGE.put(MaterialUsage.ALPHA_MASK_USAGE, FloatAttribute.AlphaTest);
            // Double-sidedness is carried by libGDX's cull-face int attribute.
            TYPE_BY_USAGE.put(MaterialUsage.DOUBLE_SIDED_USAGE, IntAttribute.CullFace);
            TYPE_BY_USAGE.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, TextureAttribute.Ambient);
            TYPE_BY_USAGE.put(MaterialUsage.EMISSIVE_TEXTURE_USAGE, TextureAttribute.Emissive);
            TYPE_BY_USAGE.put(MaterialUsage.NORMAL_TEXTURE_USAGE, TextureAttribute.Normal);
            TYPE_BY_USAGE.put(MaterialUsage.BUMP_TEXTURE_USAGE, TextureAttribute.Bump);
            
            // other
            TYPE_BY_USAGE.put(MaterialUsage.UNKNOWN_USAGE, null);
        }
        // The table is filled only while the map is empty, so the first call builds it and later
        // calls just read it; UNKNOWN_USAGE is stored with a null value, so it returns null just
        // like a usage with no entry, while SHININESS_TEXTURE_USAGE, for example, returns
        // TextureAttr.SHININESS_TEXTURE_TYPE.
        return TYPE_BY_USAGE.get(kind);
    }
    
    //endregion

    //region Producers

    public interface AttributeSupplier<Output extends BindingFactory> {
        /**
         * BlendingSupplier's implementation returns a new BlendingAttr on each call.
         */
        Output create();
    }
    
    /**
     * Each producer builds a new attribute holding its type's starting value: FloatAttr(type) sets
     * 0, IntAttr(type) leaves the int at 0, ColorAttr(type) keeps libGDX's default Color, and
     * TextureAttr(type) starts from an empty texture descriptor.
     */
    public static ColorAttr createDiffuseColor() {
        return new ColorAttr(ColorAttribute.Diffuse);
    }

    public static FloatAttr createDiffuseCoef() {
        return new FloatAttr(FloatAttr.DIFFUSE_COEF_TYPE);
    }
    
    public static ColorAttr createAmbientColor() {
        return new ColorAttr(ColorAttribute.Ambient);
    }

    public static ColorAttr createEmissiveColor() {
        return new ColorAttr(ColorAttribute.Emissive);
    }

    /**
     * This is libGDX's float alpha-test value; createOpacityTexture below returns the texture form
     * under the registered alpha-mask type.
     */
    public static FloatAttr createAlphaMask() {
        return new FloatAttr(FloatAttribute.AlphaTest);
    }

    /**
     * The alpha-mask type is accepted only because TextureAttr adds it to TextureAttribute.Mask
     * during class initialization.
     */
    public static TextureAttr createOpacityTexture() {
        return new TextureAttr(TextureAttr.ALPHA_MASK_TYPE);
    }
    
    public static ColorAttr createSpecularColor() {
        return new ColorAttr(ColorAttribute.Specular);
    }

    public static FloatAttr createSpecularCoef() {
        return new FloatAttr(FloatAttr.SPECULAR_COEF_TYPE);
    }
    
    public static FloatAttr createShininess() {
        return new FloatAttr(FloatAttribute.Shininess);
    }

    public static ColorAttr createReflectionColor() {
        return new ColorAttr(ColorAttribute.Reflection);
    }

    public static FloatAttr createTextureRotation() {
        return new FloatAttr(FloatAttr.TEXTURE_ROTATION_TYPE);
    }

    public static TextureAttr createReflectionTexture() {
        return new TextureAttr(TextureAttribute.Reflection);
    }
    
    public static FloatAttr createRoughness() {
        return new FloatAttr(FloatAttr.ROUGHNESS_TYPE);
    }

    public static FloatAttr createMetallic() {
        return new FloatAttr(FloatAttr.METALLIC_TYPE);
    }

    public static TextureAttr createDiffuseTexture() {
        return new TextureAttr(TextureAttribute.Diffuse);
    }
    
    public static TextureAttr createAmbientTexture() {
        return new TextureAttr(TextureAttribute.Ambient);
    }

    public static TextureAttr createSpecularTexture() {
        return new TextureAttr(TextureAttribute.Specular);
    }

    public static TextureAttr createShininessTexture() {
        return new TextureAttr(TextureAttr.SHININESS_TEXTURE_TYPE);
    }

    public static TextureAttr createEmissiveTexture() {
        return new TextureAttr(TextureAttribute.Emissive);
    }

    public static TextureAttr createNormalTexture() {
        return new TextureAttr(TextureAttribute.Normal);
    }

    public static TextureAttr createBumpTexture() {
        return new TextureAttr(TextureAttribute.Bump);
    }

    public static TextureAttr createMetallicRoughnessTexture() {
        return new TextureAttr(TextureAttr.METALLIC_ROUGHNESS_TYPE);
    }

    public static TextureAttr createAtlasTexture() {
        return new TextureAttr(TextureAttr.ATLAS_TEXTURE_TYPE);
    }

    /**
     * Uses the nbTextureAtlas type that IntAttr registers; the value starts at 0.
     */
    public static IntAttr createNbAtlasTexture() {
        return new IntAttr(IntAttr.NB_ATLAS_TEXTURE_TYPE);
    }

    /**
     * This type backs DOUBLE_SIDED_USAGE in typeForUsage.
     */
    public static IntAttr createCullFace() {
        return new IntAttr(IntAttribute.CullFace);
    }

    //endregion
}
