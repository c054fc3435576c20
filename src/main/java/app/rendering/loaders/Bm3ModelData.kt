/*
 * The public fields are exposed to Java as plain fields and start out describing an empty load: no
 * json, no binaries, no names, offset 0.
 */
package app.rendering.loaders

import engine.loading.params.AssetParameters
import scene.MaterialSource
import java.io.ByteArrayInputStream

/**
 * Parameters of a bm3 load, read from its unpacked archive: the json text, the binaries by index
 * (bin files first, then the optional pack), the index of each bin file by name, and the index
 * of the pack, -1 when there is none.
 */
class Bm3ModelData : AssetParameters<MaterialSource>() {
    @JvmField var json: String? = null
    @JvmField var binaries: Array<ByteArrayInputStream> = emptyArray()
    @JvmField var binaryIndexes: Map<String, Int> = emptyMap()
    @JvmField var offset = 0
    /**
     * -1 lies outside any array index, so it can stand for "no pack".
     */
    @JvmField var packIndex = -1
}
