/*
 * Disposable source of a material wrapper, a 2D vector looked up by texture name, and a list of
 * names.
 */
package scene;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import d.a.e.a.asset.Disposable2;
import scene.material.MaterialWrapper;

public interface MaterialSource extends Disposable2
{
    MaterialWrapper getMaterial();

    Vector22 getVector(String textureName);

    InnerArray<String> getNames();
}
