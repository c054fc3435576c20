/*
 * Abstract MaterialSource that forwards getMaterial and getNames to the delegate given at
 * construction. getVector and dispose are not implemented here and are left to subclasses.
 * Subclasses also supply matches, a boolean test against a render resource and a list of lighting
 * names.
 */
package scene.material;

import d.a.e.a.array.InnerArray;
import scene.MaterialSource;
import scene.shader.RenderResource;

/**
 * Wraps a {@link MaterialSource} instance.
 */
public abstract class MaterialWrapper implements MaterialSource
{
    /**
     * The wrapped instance.
     */
    public final MaterialSource delegate;

    public MaterialWrapper(MaterialSource delegate)
    {
        this.delegate = delegate;
    }

    public abstract boolean matches(RenderResource shader, InnerArray<String> lighting);

    @Override
    public MaterialWrapper getMaterial()
    {
        return delegate.getMaterial();
    }

    @Override
    public InnerArray<String> getNames()
    {
        return delegate.getNames();
    }
}
