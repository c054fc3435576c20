/*
 * Wraps another store and forwards each call unchanged to it, returning its results. Subclasses
 * can override single methods while the rest still reach the wrapped store. Disposing the wrapper
 * disposes the wrapped store too.
 */
package d.a.e.a.asset;

import asset.AssetDescriptor2;
import engine.loading.params.AssetParameters;

/**
 * An asset store that hands every call to the store it wraps.
 */
public class AssetsDelegate<A extends Assets> implements Assets {

    /**
     * Typed as A, so callers keep access to the wrapped store's own methods.
     */
    public final A delegate;

    /**
     * No null check: a null store fails on the first forwarded call.
     */
    public AssetsDelegate(A delegate) {
        this.delegate = delegate;
    }

    @Override
    public <C extends Disposable2, DataType, P extends AssetParameters<C>> void loadDescriptor(AssetDescriptor2<C, DataType, P> descriptor) {
        delegate.loadDescriptor(descriptor);
    }

    @Override
    public <C extends Disposable2> C get(String filename) {
        // The result type is inferred at the call site, exactly as the wrapped store returns it.
        return delegate.get(filename);
    }

    @Override
    public boolean isLoaded(String filename, Class<? extends Disposable2> type) {
        return delegate.isLoaded(filename, type);
    }

    @Override
    public <C extends Disposable2> C getTyped(String filename, Class<C> type) {
        return delegate.getTyped(filename, type);
    }

    @Override
    public void update() {
        delegate.update();
    }

    @Override
    public <C extends Disposable2> void load(String fileName, Class<C> type) {
        delegate.load(fileName, type);
    }

    @Override
    public <C extends Disposable2, P extends AssetParameters<C>> void loadWithParams(String fileName, Class<C> type, P parameters) {
        delegate.loadWithParams(fileName, type, parameters);
    }

    @Override
    public <DataType extends Disposable2, DataInput, P extends AssetParameters<DataType>> void loadWithInput(String filename, Class<DataType> type, DataInput input, P parameters) {
        delegate.loadWithInput(filename, type, input, parameters);
    }

    @Override
    public void unload(String fileName) {
        delegate.unload(fileName);
    }

    @Override
    public void finishLoading() {
        delegate.finishLoading();
    }

    @Override
    public void reload() {
        // Forwards reload rather than calling finishLoading, so a wrapped store that overrides
        // reload keeps its own behaviour.
        delegate.reload();
    }

    @Override
    public void dispose() {
        // The wrapper owns the wrapped store: disposing one frees the other.
        delegate.dispose();
    }
}
