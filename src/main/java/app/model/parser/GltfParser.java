/*
 * Turns a glTF JSON document and its binary buffers into a Model2. Materials come from the
 * MaterialLoader, each mesh primitive becomes its own Mesh2 with one interleaved float vertex
 * array and a single index part, and nodes become a Node2 hierarchy. parseModel runs in a fixed
 * order: extension check, materials, buffer resolution, meshes, then nodes. Nodes come last
 * because they read back the mesh parts and material indices recorded in the two public maps while
 * meshes are read. Every accessor read is range-checked by checkAccessorRange, then decodes
 * little-endian data starting at accessor byteOffset plus bufferView byteOffset and stepping by
 * byteStride.
 */
package app.model.parser;

import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;

import asset.LabeledException;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Vector4;
import app.model.data.DataContent;
import app.model.io.material.MaterialLoader;
import gltf.converter.extension.AtlasExtension;
import gltf.converter.extension.ExtensionHandler;
import gltf.converter.extension.TextureTransformExtension;
import math.matrix.Matrix42;
import scene.MaterialSource;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The two maps are filled during parseModel and read back in its node pass; they are public and
 * keep their contents after parsing.
 */
public class GltfParser extends ParserBase<DataContent<MaterialSource>, JsonValue> {
    /**
     * Extension handlers this parser recognises; checkExtensions matches glTF extension names
     * against each handler's getName().
     */
    public static final Iterable<ExtensionHandler> EXTENSIONS;

    static {
        // Built once when the class loads; the InnerArray is given the handler count as its
        // initial capacity.
        ExtensionHandler[] handlers = new ExtensionHandler[]{
                new TextureTransformExtension(),
                new AtlasExtension()
        };
        InnerArray<ExtensionHandler> extensions = new InnerArray<>(handlers.length);
        extensions.addAll(handlers);
        EXTENSIONS = extensions;
    }

    /**
     * Links each mesh part to the glTF material index of its primitive. Parts whose primitive has
     * no material are absent here, and the node pass then gives them default_material.
     */
    public final HashMap<Mesh2.MeshPart2, Integer> meshPartMaterials = new HashMap<>();
    /**
     * Links a glTF mesh's position in the meshes array to the parts built from its primitives, in
     * primitive order; node mesh indices are looked up here.
     */
    public final HashMap<Integer, InnerArray<Mesh2.MeshPart2>> meshPartsByMesh = new HashMap<>();

    public GltfParser(MaterialLoader materialLoader, DataContent<MaterialSource> dataSource, JsonValue dataContent) {
        super(materialLoader, dataSource, dataContent);
    }

    /**
     * Each name in extensionsUsed that matches no handler only logs a warning, while an unmatched
     * name in extensionsRequired throws a LabeledException. A document with neither array passes,
     * and matching is exact and case-sensitive through String.equals.
     */
    public static void checkExtensions(Iterable<ExtensionHandler> handlers, JsonValue dataContent) {
        JsonValue extensionsUsed = dataContent.get("extensionsUsed");

        if (extensionsUsed != null) {
            for (JsonValue value = extensionsUsed.child; value != null; value = value.next) {
                var current = false;

                // The |= keeps scanning every handler after a match; current ends up true when any
                // handler name matched.
                for (var handler : handlers)
                    current |= handler.getName().equals(value.asString());

                if (!current)
                    EngineRegistry.logger.warn("WARNING : The parser don't support used extension : " + value.asString());
            }
        }

        JsonValue extensionsRequired = dataContent.get("extensionsRequired");

        if (extensionsRequired != null) {
            for (JsonValue value = extensionsRequired.child; value != null; value = value.next) {
                var current = false;

                for (var handler : handlers)
                    current |= handler.getName().equals(value.asString());

                if (!current)
                    throw new LabeledException(
                            "MaterialParserGLTF",
                            "The parser don't support required extension : "
                                    + value.asString()
                    );
            }
        }
    }

    /**
     * Rejects an accessor whose last element would run past the buffer. The last element starts at
     * (count - 1) * stride + offset and needs elementSize bytes, and the product is computed in
     * long so large counts cannot wrap around int. Example: count 3, stride 12, offset 8 and
     * element size 12 need 2*12+8+12 = 44 bytes, so a 40-byte buffer throws. A count of 0 passes
     * with any buffer once offset and stride are valid.
     */
    private static void checkAccessorRange(byte[] buffer, int offset, int byteStride, int count, int elementSize) {
        if (offset < 0 || byteStride <= 0 || count < 0)
            throw new LabeledException("MaterialParserGLTF", "Invalid accessor offset, stride or count");

        if (count > 0 && (long) (count - 1) * byteStride + offset + elementSize > buffer.length)
            throw new LabeledException("MaterialParserGLTF", "Accessor range exceeds buffer size");
    }

    /**
     * Reads count groups of four floats, in accessor order, for COLOR_0 and TANGENT. The default
     * stride of 16 is four tightly packed 4-byte floats. Element i starts at offset + i * stride:
     * with bufferView offset 64, accessor offset 16 and stride 16, element 2 starts at 64+16+32 =
     * 112.
     */
    public InnerArray<Vector4.Impl> readVec4Accessor(byte[] buffer, JsonValue bufferView, JsonValue accessor) {
        int accessorOffset = accessor.getInt("byteOffset", 0);
        int bufferViewOffset = bufferView.getInt("byteOffset", 0);
        int offset = accessorOffset + bufferViewOffset;
        int byteStride = bufferView.getInt("byteStride", 16);

        int totalCount = accessor.getInt("count");
        checkAccessorRange(buffer, offset, byteStride, totalCount, 4 * (Float.SIZE / Byte.SIZE));

        InnerArray<Vector4.Impl> result = new InnerArray<>(totalCount);

        // The absolute getFloat(pos) calls ignore the buffer position, so reads do not depend on
        // it; little-endian order is the byte order glTF binary data uses.
        var alias = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) alias).rewind();

        for (int i = 0; i < totalCount; i++) {
            int pos = i * byteStride + offset;

            float x = alias.getFloat(pos);
            float y = alias.getFloat(pos + (Float.SIZE / Byte.SIZE));
            float z = alias.getFloat(pos + (2 * (Float.SIZE / Byte.SIZE)));
            float w = alias.getFloat(pos + (3 * (Float.SIZE / Byte.SIZE)));

            result.add(new Vector4.Impl(x, y, z, w));
        }

        return result;
    }


    /**
     * Same layout rules as readVec4Accessor with three floats per element and a default stride of
     * 12 bytes; used for POSITION and NORMAL.
     */
    public InnerArray<Vector32> readVec3Accessor(byte[] buffer, JsonValue bufferView, JsonValue accessor) {
        int accessorOffset = accessor.getInt("byteOffset", 0);
        int bufferViewOffset = bufferView.getInt("byteOffset", 0);
        int offset = accessorOffset + bufferViewOffset;
        int byteStride = bufferView.getInt("byteStride", 3 * (Float.SIZE / Byte.SIZE));

        int totalCount = accessor.getInt("count");
        checkAccessorRange(buffer, offset, byteStride, totalCount, 3 * (Float.SIZE / Byte.SIZE));

        InnerArray<Vector32> result = new InnerArray<>(totalCount);

        var alias = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) alias).rewind();

        for (int i = 0; i < totalCount; i++) {
            int pos = i * byteStride + offset;

            float x = alias.getFloat(pos);
            float y = alias.getFloat(pos + (Float.SIZE / Byte.SIZE));
            float z = alias.getFloat(pos + (2 * (Float.SIZE / Byte.SIZE)));

            result.add(new Vector32(x, y, z));
        }

        return result;
    }

    @Override
    public void parseModel(Model2 model) {
        // Runs first, so an unsupported required extension aborts before any material, buffer or
        // mesh is read.
        checkExtensions(EXTENSIONS, dataContent);

        // The loaded materials are appended to model.materials, and the node pass later reads a
        // material from that list by a primitive's material index.
        InnerArray<Material2> materials = loader.loadMaterials(dataContent, data, 2);
        model.materials.addAll(materials);

        // normal textures are applied as bump textures
        for (var m: model.materials) {
            // A value under the normal-texture key must be a TextureAttribute2 or the cast throws.
            // The same attribute object only moves from the normal key to the bump key.
            var attr = (Material2.TextureAttribute2) m.attributes.get(MaterialUsage.NORMAL_TEXTURE_USAGE);
            if (attr != null) {
                m.attributes.remove(MaterialUsage.NORMAL_TEXTURE_USAGE);
                m.attributes.put(MaterialUsage.BUMP_TEXTURE_USAGE, attr);
            }
        }

        // These arrays are read without null checks, so parseModel expects a document that has
        // meshes and buffers, and bufferViews and accessors whenever primitives have attributes.
        JsonValue meshes        = dataContent.get("meshes");
        JsonValue bufferViews   = dataContent.get("bufferViews");
        JsonValue accessors     = dataContent.get("accessors");

        JsonValue buffers = dataContent.get("buffers");
        InnerArray<byte[]> actualBuffers = new InnerArray<>(16);

        JsonValue buffer = buffers.child;
        boolean givenBytesUsed = false;
        while (buffer != null) {
            String uri = buffer.getString("uri", "");

            // Data URIs carry base64 after the last comma; the first other buffer is the binary
            // the caller read into data.bytes (a .glb's BIN chunk, or the file a .gltf's first uri
            // names), and each later one is read from the file its uri names beside the model, so
            // buffer indices must keep matching the order of "buffers".
            if (uri.startsWith("data:")) {
                // Keeps only what follows the last comma, so the media type and encoding marker
                // before it are dropped.
                String data = uri.substring(uri.lastIndexOf(",") + 1);
                actualBuffers.add(Base64Coder.decode(data));
            } else if (!givenBytesUsed) {
                actualBuffers.add(this.data.bytes);
                givenBytesUsed = true;
            } else {
                // basePath and the uri are joined with a slash, with the uri used exactly as
                // written.
                actualBuffers.add(Gdx.files.absolute(this.data.basePath + "/" + uri).readBytes());
            }

            buffer = buffer.next;
        }

        // i is the current mesh's position in meshes and keys meshPartsByMesh; j counts primitives
        // across all meshes and numbers the part names.
        JsonValue mesh = meshes.child;
        int i = 0;
        int j = 0;

        while(mesh != null) {
            // The entry is registered before the primitives are read, so every mesh has one, even
            // a mesh whose primitives list is empty.
            meshPartsByMesh.put(i, new InnerArray<>(16));

            String name = mesh.getString("name", "unnamed_mesh");

            // The scale is taken from the mesh's extra.uvRealScale when present and stored on each
            // of its parts as meshMaterial; a value whose size is not 2 throws.
            Vector22 realScale;
            JsonValue extras = mesh.get("extra");
            if(extras != null) {
                JsonValue uvScale = extras.get("uvRealScale");

                if(uvScale == null)
                    realScale = new Vector22(0f, 0f);
                else {
                    if(uvScale.size != 2)
                        throw new LabeledException("Material Parser", uvScale.name + " Vector size is different of 2");
                    realScale = new Vector22(uvScale.getFloat(0), uvScale.getFloat(1));
                }
            } else
                realScale = new Vector22();

            JsonValue primitive = mesh.get("primitives").child;
            while(primitive != null) {
                // Each primitive becomes a separate Mesh2 with exactly one part.
                Mesh2 result = new Mesh2();

                // attributes_map holds the decoded per-vertex lists by attribute, and vertexSize
                // counts the floats one interleaved vertex will take.
                HashMap<VertexAttribute2, InnerArray<?>> attributes_map = new HashMap<>();
                int vertexSize = 0;

                JsonValue attributes = primitive.get("attributes").child;
                while(attributes != null) {
                    // An attribute's value is an accessor index, and that accessor's bufferView
                    // picks the buffer and its base offset.
                    JsonValue accessor = accessors.get(attributes.asInt());
                    JsonValue bufferView = bufferViews.get(accessor.getInt("bufferView"));

                    // A name not listed here and not starting with TEXCOORD_ is skipped, adding
                    // nothing to the map or to vertexSize.
                    switch (attributes.name) {
                        case "POSITION" -> {
                            byte[] current_buffer = actualBuffers.get(bufferView.getInt("buffer"));
                            attributes_map.put(VertexAttribute2.position(), readVec3Accessor(current_buffer, bufferView, accessor));
                            vertexSize += 3;
                        }
                        case "NORMAL" -> {
                            byte[] current_buffer = actualBuffers.get(bufferView.getInt("buffer"));
                            attributes_map.put(VertexAttribute2.normal(), readVec3Accessor(current_buffer, bufferView, accessor));
                            vertexSize += 3;
                        }
                        case "COLOR_0" -> {
                            byte[] current_buffer = actualBuffers.get(bufferView.getInt("buffer"));
                            attributes_map.put(VertexAttribute2.colorUnpacked(), readVec4Accessor(current_buffer, bufferView, accessor));
                            vertexSize += 4;
                        }
                        case "TANGENT" -> {
                            byte[] current_buffer = actualBuffers.get(bufferView.getInt("buffer"));
                            attributes_map.put(VertexAttribute2.tangent(), readVec4Accessor(current_buffer, bufferView, accessor));
                            // Tangents are read as four floats but count as 3, because only x, y
                            // and z are written into the interleaved array below.
                            vertexSize += 3;
                        }
                        default -> {
                            if (attributes.name.startsWith("TEXCOORD_")) {
                                // The set index is parsed from the text after the last underscore,
                                // so TEXCOORD_1 gives texCoord(1). Integer.decode also accepts hex
                                // and leading-zero octal forms, and a non-numeric suffix throws
                                // NumberFormatException.
                                VertexAttribute2 current = VertexAttribute2.texCoord(Integer.decode(attributes.name.substring(attributes.name.lastIndexOf("_") + 1)));
                                byte[] current_buffer = actualBuffers.get(bufferView.getInt("buffer"));

                                // Inline read of two floats per element, following the same offset
                                // and stride rules as readVec3Accessor with a default stride of 8
                                // bytes.
                                int accessorOffset = accessor.getInt("byteOffset", 0);
                                int bufferViewOffset = bufferView.getInt("byteOffset", 0);
                                int offset = accessorOffset + bufferViewOffset;
                                int byteStride = bufferView.getInt("byteStride", 2 * (Float.SIZE / Byte.SIZE));

                                int totalCount = accessor.getInt("count");
                                checkAccessorRange(current_buffer, offset, byteStride, totalCount, 2 * (Float.SIZE / Byte.SIZE));

                                InnerArray<Vector22> result_buffer = new InnerArray<>(totalCount);

                                var alias = ByteBuffer.wrap(current_buffer).order(ByteOrder.LITTLE_ENDIAN);
                                ((Buffer) alias).rewind();

                                for (int k = 0; k < totalCount; k++) {
                                    int pos = k * byteStride + offset;

                                    float x = alias.getFloat(pos);
                                    float y = alias.getFloat(pos + (Float.SIZE / Byte.SIZE));

                                    result_buffer.add(new Vector22(x, y));
                                }

                                attributes_map.put(current, result_buffer);
                                vertexSize += 2;
                            }
                        }
                    }

                    attributes = attributes.next;
                }

                // The vertex count comes from whichever list the map yields first, so all
                // attributes are expected to share one count. With no recognised attribute the map
                // is empty and next() throws NoSuchElementException.
                int vertexCount = attributes_map.entrySet().iterator().next().getValue().size;
                // Example: POSITION, NORMAL and TEXCOORD_0 give vertexSize 3+3+2 = 8, so 100
                // vertices need 800 floats.
                float[] attributes_buffer = new float[vertexSize * vertexCount];

                int bufferIndex = 0;
                // Interleaves by vertex: for each vertex l, every attribute's floats are written
                // in turn, in the map's iteration order. result.attributes below takes keySet() of
                // the same unchanged map, so the declared attribute order matches the layout
                // written here.
                for(int l = 0; l < vertexCount; l++) {
                    for(var entry: attributes_map.entrySet()) {
                        switch(entry.getKey().usage) {
                            case VertexAttributes.Usage.Position -> {
                                Vector32 current = (Vector32) entry.getValue().get(l);
                                attributes_buffer[bufferIndex++] = current.x;
                                attributes_buffer[bufferIndex++] = current.y;
                                attributes_buffer[bufferIndex++] = current.z;
                            }
                            case VertexAttributes.Usage.TextureCoordinates -> {
                                Vector22 current = (Vector22) entry.getValue().get(l);
                                attributes_buffer[bufferIndex++] = current.x;
                                attributes_buffer[bufferIndex++] = current.y;
                            }
                            case VertexAttributes.Usage.Normal -> {
                                Vector32 current = (Vector32) entry.getValue().get(l);
                                attributes_buffer[bufferIndex++] = current.x;
                                attributes_buffer[bufferIndex++] = current.y;
                                attributes_buffer[bufferIndex++] = current.z;
                            }
                            // COLOR_0 is read as four floats, stored under colorUnpacked().
                            case VertexAttributes.Usage.ColorUnpacked -> {
                                Vector4.Impl current = (Vector4.Impl) entry.getValue().get(l);
                                attributes_buffer[bufferIndex++] = current.x;
                                attributes_buffer[bufferIndex++] = current.y;
                                attributes_buffer[bufferIndex++] = current.z;
                                attributes_buffer[bufferIndex++] = current.w;
                            }
                            case VertexAttributes.Usage.Tangent -> {
                                Vector4.Impl current = (Vector4.Impl) entry.getValue().get(l);
                                attributes_buffer[bufferIndex++] = current.x;
                                attributes_buffer[bufferIndex++] = current.y;
                                attributes_buffer[bufferIndex++] = current.z;
                            }
                        }
                    }
                }

                // indices is optional, and a primitive without it gets a sequential index list.
                JsonValue indicesIndex = primitive.get("indices");
                JsonValue indicesAccessor = indicesIndex == null ? null : accessors.get(indicesIndex.asInt());
                JsonValue indicesBufferView = indicesAccessor == null ? null : bufferViews.get(indicesAccessor.getInt("bufferView"));

                Mesh2.MeshPart2 meshPart = null;
                if(indicesAccessor == null) {
                    // Non-indexed case: three vertices give the indices [0, 1, 2].
                    meshPart = new Mesh2.MeshPart2();
                    meshPart.indices = new int[vertexCount];
                    for(int k = 0; k < vertexCount; k++)
                        meshPart.indices[k] = k;
                } else if(indicesAccessor.getInt("componentType") == GL20.GL_UNSIGNED_INT) {
                    byte[] current_buffer = actualBuffers.get(indicesBufferView.getInt("buffer"));
                    int stride = indicesBufferView.getInt("byteStride", 4);
                    int totalCount = indicesAccessor.getInt("count");

                    int accessorOffset = indicesAccessor.getInt("byteOffset", 0);
                    int bufferViewOffset = indicesBufferView.getInt("byteOffset", 0);
                    int offset = accessorOffset + bufferViewOffset;
                    checkAccessorRange(current_buffer, offset, stride, totalCount, 4);

                    var result_buffer = new int[totalCount];
                    var alias = ByteBuffer.wrap(current_buffer).order(ByteOrder.LITTLE_ENDIAN);
                    ((Buffer) alias).rewind();

                    for (int k = 0; k < totalCount; k++) {
                        result_buffer[k] = alias.getInt(k * stride + offset);
                    }

                    meshPart = new Mesh2.MeshPart2();
                    meshPart.indices = result_buffer;
                } else {
                    byte[] current_buffer = actualBuffers.get(indicesBufferView.getInt("buffer"));

                    int accessorOffset = indicesAccessor.getInt("byteOffset", 0);
                    int bufferViewOffset = indicesBufferView.getInt("byteOffset", 0);
                    int offset = accessorOffset + bufferViewOffset;

                    int totalCount = indicesAccessor.getInt("count");

                    // The range check uses 2-byte elements for unsigned shorts and 1-byte elements
                    // for every other component type.
                    if (indicesAccessor.getInt("componentType") == GL20.GL_UNSIGNED_SHORT)
                        checkAccessorRange(current_buffer, offset, indicesBufferView.getInt("byteStride", 2), totalCount, 2);
                    else
                        checkAccessorRange(current_buffer, offset, indicesBufferView.getInt("byteStride", 1), totalCount, 1);

                    var result_buffer = new short[totalCount];
                    var alias = ByteBuffer.wrap(current_buffer).order(ByteOrder.LITTLE_ENDIAN);
                    ((Buffer) alias).rewind();

                    if (indicesAccessor.getInt("componentType") == GL20.GL_UNSIGNED_SHORT) {
                        int stride = indicesBufferView.getInt("byteStride", 2);

                        for (int k = 0; k < totalCount; k++)
                            result_buffer[k] = alias.getShort(k * stride + offset);
                    } else if (indicesAccessor.getInt("componentType") == GL20.GL_UNSIGNED_BYTE) {
                        int stride = indicesBufferView.getInt("byteStride", 1);

                        for (int k = 0; k < totalCount; k++)
                            result_buffer[k] = (short) (alias.get(k * stride + offset) & 0xFF);
                    }

                    meshPart = new Mesh2.MeshPart2();

                    meshPart.indices = new int[result_buffer.length];
                    for(int k = 0; k < result_buffer.length; k++)
                        meshPart.indices[k] = result_buffer[k] & 0xFFFF;
                }

                // Parts are appended in primitive order, so the node pass attaches them in that
                // same order.
                meshPartsByMesh.get(i).add(meshPart);

                JsonValue materialIndex = primitive.get("material");

                // A primitive without a material leaves its part out of meshPartMaterials.
                if(materialIndex != null)
                    meshPartMaterials.put(
                            meshPart,
                            materialIndex.asInt()
                    );

                // The part name, which node parts later use as meshId, takes j before the
                // increment, so the first primitive overall ends in _meshpart0. result.name then
                // uses the incremented value, so that primitive's mesh is named name + 1.
                meshPart.name = result.name + "_meshpart" + j++;

                result.name = name + j;

                meshPart.meshMaterial = realScale;

                // mode defaults to triangles when absent, and any value outside the seven GL modes
                // leaves primitiveType null.
                switch(primitive.getInt("mode", GL20.GL_TRIANGLES)) {
                    case GL20.GL_POINTS -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.POINT;
                    case GL20.GL_LINES -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.LINE;
                    case GL20.GL_LINE_LOOP -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.LINE_LOOP;
                    case GL20.GL_LINE_STRIP -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
                    case GL20.GL_TRIANGLES -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
                    case GL20.GL_TRIANGLE_STRIP -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                    case GL20.GL_TRIANGLE_FAN -> meshPart.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_FAN;
                    default -> meshPart.primitiveType = null;
                }

                result.attributes = attributes_map.keySet().toArray(new VertexAttribute2[0]);

                result.vertices = attributes_buffer;
                result.parts = new InnerArray<>(16);

                result.parts.add(meshPart);

                // The mesh is added only after its vertices, attributes and single part are all
                // set.
                model.addMesh(result);

                primitive = primitive.next;
            }

            i++;
            mesh = mesh.next;
        }

        // Nodes are built in document order, so position k in nodes matches node k of the JSON
        // array; the children pass relies on this.
        JsonValue nodesObject = dataContent.get("nodes");
        InnerArray<Node2> nodes = new InnerArray<>(16);

        JsonValue nodeObject = nodesObject.child;
        i = 0;

        while(nodeObject != null) {
            Node2 outNode = new Node2();

            // The default name is built before getString runs, so i advances for every node, named
            // or not. An unnamed third node is therefore named model.name2 + "_node_2".
            outNode.id = nodeObject.getString("name", model.name2 + "_node_" + i++);

            JsonValue nodeTransform = nodeObject.get("matrix");
            // A matrix, when given, is decomposed into translation, rotation and scale. Otherwise
            // the separate translation, rotation and scale fields are used, and any that is
            // missing is left as Node2 set it.
            if(nodeTransform != null) {
                Matrix42 transform = new Matrix42(nodeTransform.asFloatArray());
                transform.fillTranslation(outNode.translation);
                outNode.rotation.setFromMatrix(true, transform);
                outNode.scale.setValues(transform.getScaleX(), transform.getScaleY(), transform.getScaleZ());
            } else {
                JsonValue trans = nodeObject.get("translation");
                if(trans != null)
                    outNode.translation.set(trans.asFloatArray());

                JsonValue rot = nodeObject.get("rotation");
                if(rot != null)
                    outNode.rotation.set(rot.asFloatArray());

                JsonValue scale = nodeObject.get("scale");
                if(scale != null)
                    outNode.scale.set(scale.asFloatArray());
            }

            JsonValue meshParts = nodeObject.get("mesh");
            if(meshParts != null) {
                // The node's mesh index is looked up in meshPartsByMesh, and each part there
                // becomes one node part that refers to it by name.
                var mesh_parts = meshPartsByMesh.get(meshParts.asInt());

                for(var mesh_part: mesh_parts) {
                    var node_part = new Node2.NodePart2();

                    node_part.meshId = mesh_part.name;

                    if(meshPartMaterials.containsKey(mesh_part))
                        node_part.materialId = model.materials.get(meshPartMaterials.get(mesh_part)).ids.get(0);
                    else
                        node_part.materialId = "default_material";

                    outNode.parts.add(node_part);
                }
            }

            nodes.add(outNode);
            nodeObject = nodeObject.next;
        }

        // This second pass over the JSON nodes links children by index, and isChild marks every
        // node that some node lists as a child.
        boolean[] isChild = new boolean[nodes.size];
        for(i = 0; i < nodesObject.size; i++) {
            JsonValue node = nodesObject.get(i);

            JsonValue nodeChildren = node.get("children");

            if(nodeChildren != null)
                for(int index: nodeChildren.asIntArray()) {
                    // Children refer to the Node2 objects already built in the first pass, so the
                    // parent and the flat list share the same object.
                    nodes.get(i).children.add(nodes.get(index));
                    isChild[index] = true;
                }
        }

        // Roots are added to the model in node order.
        for(int index = 0; index < nodes.size; index++) {
            var node = nodes.get(index);

            // Only nodes that are no other node's child become model roots.
            if(!isChild[index])
                model.addNode(node);
        }
    }
}
