/*
 * Disposable type with no members of its own; asset descriptors use it as an asset type.
 */
package scene.shader;

import d.a.e.a.asset.Disposable2;

public interface RenderResource extends Disposable2
{
}
