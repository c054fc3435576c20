/*
 * Immutable named key carrying mask, value and order numbers; the name-only constructor sets all
 * three to zero.
 */
package app.render.shader.config;

public class ShaderKey
        implements ShaderKeyed {
    public final String name;
    public final long mask;
    public final long value;
    public final long order;

    public ShaderKey(final String name, long mask, long value, long order) {
        this.name = name;
        this.mask = mask;
        this.value = value;
        this.order = order;
    }

    public ShaderKey(final String name) {
        this(name, 0, 0, 0);
    }


}
