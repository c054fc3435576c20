/*
 * Defines the build stage as load, with build as a typed wrapper that casts load's result. Creator
 * routes load to create, so implementers write a single method. ModelBuilderSpec adds no methods
 * and only marks model builders.
 */
package gltf.converter;

import d.a.e.a.asset.Disposable2;
import scene.texture.TextureLoader;

/**
 * Second stage of a converter: builds the engine asset from the parsed data, fetching the
 * textures it needs through the texture loader.
 */
public interface ModelLoaderSpec<DataCommon, DataOutput> {

    Disposable2 load(Object node, TextureLoader textureCache);

    /**
     * The cast is unchecked, so a load result of the wrong type fails only where the caller uses
     * it as DataOutput.
     */
    default DataOutput build(DataCommon data, TextureLoader textureCache) {
        return (DataOutput) load(data, textureCache);
    }

    /**
     * A spec that creates its asset in one step from the parsed object.
     */
    interface Creator<DataCommon, DataOutput> extends ModelLoaderSpec<DataCommon, DataOutput> {

        Disposable2 create(Object object, TextureLoader textureLoader);

        @Override
        default Disposable2 load(Object node, TextureLoader textureCache) {
            return create(node, textureCache);
        }
    }

    /**
     * A spec that builds a renderable model from a parsed Model2.
     */
    interface ModelBuilderSpec<DataCommon, DataOutput> extends ModelLoaderSpec<DataCommon, DataOutput> {
    }
}
