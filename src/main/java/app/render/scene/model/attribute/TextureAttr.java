/*
 * Extends libGDX's texture attribute with extra registered texture types, a texture reference set
 * by TextureBinding, and shader inputs such as rotation, scale, inversion and an enabled flag. The
 * static block widens TextureAttribute.Mask before any instance is built, because the base
 * constructor rejects types outside that mask. Every constructor records the registered alias of
 * its type. The copy constructor carries the added fields across, so copy() keeps them.
 */
package app.render.scene.model.attribute;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

import app.render.scene.model.binding.TextureBinding;
import scene.material.ValueSink;
import scene.material2.MaterialUsage;
import scene.texture.Texture2;

/**
 * Extended texture with reference and shader-specific properties.
 */
public class TextureAttr extends TextureAttribute implements BindingFactory {

    // memory ID
    public final static long ALPHA_MASK_TYPE = Attribute.register("alphaMask");
    /**
     * These types are registered during class initialization; each registered type is a single
     * bit, which the static block ORs into the mask.
     */
    public final static long METALLIC_ROUGHNESS_TYPE = Attribute.register("metallicRoughnessTexture");
    public final static long SHININESS_TEXTURE_TYPE = Attribute.register("shininessTexture");
    public final static long ATLAS_TEXTURE_TYPE = Attribute.register("atlasTexture");

    // let TextureAttribute accept the extra types
    static {
        final long extraMask = SHININESS_TEXTURE_TYPE | ALPHA_MASK_TYPE | METALLIC_ROUGHNESS_TYPE | ATLAS_TEXTURE_TYPE;
        TextureAttribute.Mask |= extraMask;
    }
    
    // additional data
    public final String alias;
    /**
     * Second UV offset and channel, set only by the ten-argument constructor and the copy
     * constructor; uvIndex itself belongs to the base class.
     */
    public float uvOffsetX, uvOffsetY;
    public int channel;
    /**
     * Set by TextureBinding; the copy constructor points the copy at the same reference.
     */
    public Texture2 textureRef;

    // Shader inputs
    public boolean
        enabled = true,
        inverted = false;
    /**
     * Shader inputs start neutral: rotation and offset 0 and both scales 1, with enabled true and
     * inverted false above.
     */
    public float
        rotation = 0,
        offset = 0,
        scaleX = 1,
        scaleY = 1;

    public TextureAttr(long type) {
        super(type);
        // alias is the registered name of the type, for example "alphaMask" for ALPHA_MASK_TYPE.
        this.alias = Attribute.getAttributeAlias(type);
    }

    public TextureAttr(long type, TextureRegion region) {
        super(type, region);
        this.alias = Attribute.getAttributeAlias(type);
    }

    public TextureAttr(long type, Texture texture) {
        super(type, texture);
        this.alias = Attribute.getAttributeAlias(type);
    }

    public <T extends Texture> TextureAttr(long type, TextureDescriptor<T> descriptor) {
        super(type, descriptor);
        this.alias = Attribute.getAttributeAlias(type);
    }

    public <T extends Texture> TextureAttr(long type, TextureDescriptor<T> descriptor, float offsetU, float offsetV,
        float scaleU, float scaleV, int uvIndex) {

        super(type, descriptor, offsetU, offsetV, scaleU, scaleV, uvIndex);
        this.alias = Attribute.getAttributeAlias(type);
    }
    
    public <T extends Texture> TextureAttr(long type, TextureDescriptor<T> description,
        float type1OffsetU, float type1OffsetV, float type1ScaleU, float type1ScaleV, float type2OffsetU, float type2OffsetV,
        int type2Channel, int type2UVIndex) {
        // The first offset and scale pair goes to the base attribute; the second offset pair, the
        // channel and the UV index go to the fields below, with uvIndex assigned after super.
        super(type, description, type1OffsetU, type1OffsetV, type1ScaleU, type1ScaleV);
        this.uvOffsetX = type2OffsetU;
        this.uvOffsetY = type2OffsetV;
        this.channel = type2Channel;
        this.uvIndex = type2UVIndex;
        this.alias = Attribute.getAttributeAlias(type);

    }

    @Override
    public ValueSink createBinding(MaterialUsage kind) {
        return new TextureBinding(kind, this);
    }

    @Override
    public Attribute copy() {
        // Uses the copy constructor so the added fields are carried over.
        return new TextureAttr(this);
    }

    public TextureAttr(TextureAttr other) {
        // This super call takes offsets and scales but no UV index, so uvIndex is assigned below.
        super(other.type, other.textureDescription, other.offsetU, other.offsetV, other.scaleU, other.scaleV);
        this.uvOffsetX = other.uvOffsetX;
        this.uvOffsetY = other.uvOffsetY;
        this.channel = other.channel;
        this.uvIndex = other.uvIndex;
        this.alias = other.alias;
        this.textureRef = other.textureRef;
        this.enabled = other.enabled;
        this.rotation = other.rotation;
        this.offset = other.offset;
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.inverted = other.inverted;
    }
}
