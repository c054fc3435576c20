package d.a.e.a.asset;

import com.badlogic.gdx.utils.Disposable;

/**
 * A resource of the engine that frees what it holds on {@code dispose()}; the asset manager disposes it on unload.
 */
public interface Disposable2 extends Disposable {
}
