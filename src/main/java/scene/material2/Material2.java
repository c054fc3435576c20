/*
 * Models a material as a shade type, an alpha mode, a list of string ids and a map from
 * MaterialUsage to typed attribute values. Each Attribute2 subclass wraps one value of a fixed
 * Java type and only decides how that value prints. toString walks the ids and then the attribute
 * map, calling each attribute's own toString, to build a multi-line dump.
 */
package scene.material2;

import app.math.vector.vec4.Color2;
import app.model.io.material.MaterialLoader;
import app.render.attribute.ShadeTypeAttribute;
import d.a.e.a.array.InnerArray;
import scene.texture.TextureDescriptor2;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class Material2{

    /**
     * Starts as ALPHA_NONE until a caller sets another mode.
     */
    public MaterialLoader.AlphaMode shading = MaterialLoader.AlphaMode.ALPHA_NONE;
    public InnerArray<String> ids = new InnerArray<String>(16);

    public  final ShadeTypeAttribute.ShadeType type;

    /**
     * Base for typed attribute values: the wrapped value is set once in the constructor, and
     * subclasses supply only the text that Material2.toString shows for the entry.
     */
    public abstract static class Attribute2<Data>{

        public final Data value;

        public Attribute2(Data value) {
            this.value = value;
        }

        @Override
        public abstract String toString();

    }

    public static class IntAttribute2 extends Attribute2<Integer> {

        public IntAttribute2(Integer integer) {
            super(integer);
        }

        @Override
        public String toString() {return super.value.toString();}
    }

    public static class FloatAttribute2 extends Attribute2<Float>{

        public FloatAttribute2(Float value) {
            super(value);
        }

        @Override
        public String toString() {return super.value.toString();}
    }

    public static class TextureAttribute2 extends Attribute2<TextureDescriptor2>{

        public TextureAttribute2(TextureDescriptor2 value) {
            super(value);
        }

        /**
         * Prints the texture descriptor's name rather than the descriptor itself.
         */
        @Override
        public String toString() {return  super.value.name;}
    }

    public static class BooleanAttribute extends Attribute2<Boolean> {

        public BooleanAttribute(Boolean value) {
            super(value);
        }

        @Override
        public String toString() { return super.value.toString(); }
    }

    public static class ColorAttribute2 extends Attribute2<Color2>{

        public ColorAttribute2(Color2 value) {
            super(value);
        }

        @Override
        public String toString() {
            // Channels are printed alpha first, then red, green, blue, joined by " :: ".
            return super.value.alpha + " :: " + super.value.red + " :: " + super.value.green + " :: " + super.value.blue;
        }
    }

    /**
     * Holds at most one attribute per usage, so putting a usage twice replaces the earlier value;
     * the raw Attribute2 type lets any subclass be stored under any usage.
     */
    public final EnumMap<MaterialUsage, Attribute2> attributes;

    public Material2(ShadeTypeAttribute.ShadeType type) {
        this.type = type;
        this.attributes = new EnumMap<MaterialUsage, Attribute2>(MaterialUsage.class);
    }

    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("Content of the material : ").append("\n");
        str.append("Material Type :").append(type.name()).append("\n");

        str.append("    Ids ").append(ids.size).append(" : \n");
        for(String id : ids) { str.append("        ->").append(id).append("\n"); }

        str.append("    Attributes : \n");

        // EnumMap iterates its keys in MaterialUsage declaration order, so the dump lists
        // attributes in that fixed order whatever order they were added in.
        Iterator<Map.Entry<MaterialUsage, Attribute2>> entryIterator = attributes.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<MaterialUsage, Attribute2> attribute = entryIterator.next();
            str.append("        -> ").append(attribute.getKey().name()).append(" : ").append(attribute.getValue().toString()).append("\n");
        }

        return str.toString();
    }

}
