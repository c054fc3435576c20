/*
 * Provides a libGDX material attribute that carries one int shading version. TYPE is registered
 * once under the alias "shadeVersion", create builds an instance with that type, and copy keeps
 * both type and value.
 */
package render.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

public class ShadeVersionAttribute extends IntAttribute {
    public final static long TYPE = register("shadeVersion");

    public ShadeVersionAttribute(long type, int value) {
        super(type, value);
    }

    public static ShadeVersionAttribute create(int shadeVersion) {
        return new ShadeVersionAttribute(TYPE, shadeVersion);
    }

    @Override
    public Attribute copy() {
        return new ShadeVersionAttribute(type, value);
    }
}
