package scene.model;

public class VertexAttribute2 {

    /**
     * Usage values are distinct powers of two, so they can be combined into a bit mask; a new
     * usage should take the next free bit, 512.
     */
    public final static int POSITION = 1;
    public final static int COLOR_UNPACKED = 2;
    public final static int COLOR_PACKED = 4;
    public final static int NORMAL = 8;
    public static final int TEXTURE_COORDINATE = 16;
    public static final int GENERIC = 32;
    public final static int BONE_WEIGHT = 64;
    public static final int TANGENT = 128;
    public static final int BINORMAL = 256;

    /** the usage of the attribute, see the various static fields **/
    public final int usage;

    /** the number of components of this attribute **/
    public final int components;

    /**
     * the unit of this attribute, e.g. the texture coordinate set
     */
    public final int unit;

    /**
     * Constructor, sets the usage and number of components of this attribute.
     * @param usage the usage
     * @param numComponents the number of components
     */
    public VertexAttribute2 (int usage, int numComponents) {
        this.usage = usage;
        this.components = numComponents;
        // Unit defaults to zero, the first set, for attributes that do not need a set index.
        this.unit = 0;
    }

    /**
     * Constructor, sets the usage, number of components and unit of this attribute.
     * @param usage the usage
     * @param numComponents the number of components
     * @param unit the unit
     */
    public VertexAttribute2 (int usage, int numComponents, int unit) {
        this.usage = usage;
        this.components = numComponents;
        this.unit = unit;
    }

    public static VertexAttribute2 binormal () {
        return new VertexAttribute2(BINORMAL, 3);
    }

    public static VertexAttribute2 position () {
        return new VertexAttribute2(POSITION, 3);
    }

    /**
     * The unit picks which texture coordinate set this is, so meshes with several UV sets use
     * units 0, 1 and so on.
     */
    public static VertexAttribute2 texCoord (int unit) {
        return new VertexAttribute2(TEXTURE_COORDINATE, 2, unit);
    }

    public static VertexAttribute2 normal() {
        return new VertexAttribute2(NORMAL, 3);
    }

    public static VertexAttribute2 tangent() {
        return new VertexAttribute2(TANGENT, 3);
    }

    /**
     * Packed and unpacked colour both declare four components; this count feeds the vertex stride
     * used in Mesh2.
     */
    public static VertexAttribute2 colorPacked() { return new VertexAttribute2(COLOR_PACKED, 4); }

    public static VertexAttribute2 colorUnpacked() { return new VertexAttribute2(COLOR_UNPACKED, 4); }

    /**
     * @return a short description of this attribute
     */
    @Override
    public String toString() {
        // Matches only a single usage value; a combined mask or unlisted value falls to UNKNOWN,
        // which, unlike the rest, has no trailing newline.
        switch (usage){
            case POSITION: return "POSITON TYPE\n";
            case COLOR_UNPACKED: return "COLOR_UNPACKED TYPE\n";
            case COLOR_PACKED: return "COLOR_PACKED TYPE\n";
            case NORMAL: return "NORMAL TYPE\n";
            case TEXTURE_COORDINATE: return "TEXTURE_COORDINATE TYPE\n";
            case GENERIC: return "GENERIC TYPE\n";
            case BONE_WEIGHT: return "BONE_WEIGHT TYPE\n";
            case TANGENT: return "TANGENT TYPE\n";
            case BINORMAL: return "BINORMAL TYPE\n";
            default: return "UNKNOWN";
        }
    }

}
