/*
 * Enumerates the roles an attribute can fill in a material, each tagged with the kind of data it
 * carries: a texture, a color, a scalar value or a boolean. The tag is fixed per constant and read
 * through the public field or getType.
 */
package scene.material2;

// Declaration order sets the order in which attributes are listed by Material2.toString
public enum MaterialUsage {
    DIFFUSE_COEF_USAGE(ValueType.VALUE),
    SPECULAR_USAGE(ValueType.COLOR),
    SPECULAR_COEF_USAGE(ValueType.VALUE),
    SHININESS_USAGE(ValueType.VALUE),
    OPACITY_USAGE(ValueType.VALUE),
    BLENDING_USAGE(ValueType.BOOLEAN),
    REFLECTION_USAGE(ValueType.COLOR),
    SPECULAR_TEXTURE_USAGE(ValueType.TEXTURE),
    SHININESS_TEXTURE_USAGE(ValueType.TEXTURE),
    OPACITY_TEXTURE_USAGE(ValueType.TEXTURE),
    REFLECTION_TEXTURE_USAGE(ValueType.TEXTURE),
    TEXTURE_ROTATION_USAGE(ValueType.VALUE),
    ROUGHNESS_USAGE(ValueType.VALUE),
    METALLIC_USAGE(ValueType.VALUE),
    METALLIC_ROUGHNESS_TEXTURE_USAGE(ValueType.TEXTURE),
    DIFFUSE_USAGE(ValueType.COLOR),
    DIFFUSE_TEXTURE_USAGE(ValueType.TEXTURE),
    AMBIENT_USAGE(ValueType.COLOR),
    EMISSIVE_USAGE(ValueType.COLOR),
    ALPHA_MASK_USAGE(ValueType.TEXTURE),
    DOUBLE_SIDED_USAGE(ValueType.BOOLEAN),
    AMBIENT_TEXTURE_USAGE(ValueType.TEXTURE),
    EMISSIVE_TEXTURE_USAGE(ValueType.TEXTURE),
    NORMAL_TEXTURE_USAGE(ValueType.TEXTURE),
    BUMP_TEXTURE_USAGE(ValueType.TEXTURE),
    /**
     * UNKNOWN_USAGE is tagged as a texture kind.
     */
    UNKNOWN_USAGE(ValueType.TEXTURE),
    ATLAS_TEXTURE_USAGE(ValueType.TEXTURE),
    /**
     * NB_ATLAS_TEXTURE_USAGE is a scalar VALUE, unlike the texture-kind ATLAS_TEXTURE_USAGE before
     * it.
     */
    NB_ATLAS_TEXTURE_USAGE(ValueType.VALUE),

    ;

    public final ValueType type;

    MaterialUsage(ValueType type) {this.type = type;}

    /**
     * Returns the same value as the public type field.
     */
    public ValueType getType() { return this.type;}

    /**
     * VALUE covers scalar entries such as shininess, opacity and metallic coefficients; BOOLEAN
     * covers blending and double-sided flags.
     */
    public enum ValueType {TEXTURE, COLOR, VALUE, BOOLEAN}
}
