/*
 * Collects static helpers for three jobs: turning a scene Material2 into a libGDX Material (Phong
 * or PBR), reshaping Mesh2 vertex data, and queuing editor commands on the shared CommandFactory.
 * Both material converters read attributes keyed by MaterialUsage, add only the ones present, and
 * cache textures by path for the length of one call so each path loads once per call. The mesh
 * helpers copy an index range into a standalone mesh and use that to split meshes whose vertex
 * count exceeds Short.MAX_VALUE. Most post methods build a command, attach the caller's listeners
 * and enqueue it on CommandFactory.instance, so isInitialized must be true before they run.
 * addQuadWithUv emits one textured quad through a MeshPartBuilder.
 */
package app.command;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.capture.CaptureCamera;
import app.capture.CaptureResult;
import app.command.edit.CmdBackgroundCapture;
import app.command.edit.CmdLoadMask;
import app.command.edit.CmdUnload;
import app.command.edit.FovFactorCommand;
import app.command.edit.PoiInfoCommand;
import app.draw.canvas.path.PathListener;
import app.reactive.Observable;
import app.render.attribute.ShadeTypeAttribute;
import render.attribute.ShadeVersionAttribute;
import app.render.scene.model.attribute.AttributeTypes;
import app.render.scene.model.attribute.BlendingAttr;
import app.render.scene.model.attribute.ColorAttr;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.IntAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.texture.GdxTexture;
import app.ecs.core.EngineRegistry;
import d.a.e.a.array.InnerArray;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.model.Mesh2;
import scene.texture.TextureDescriptor2;
import scene.texture.Texture2;
import scene.texture.TextureLoader;

import java.util.Map;

public final class MaterialUtils {

    /**
     * Returns p1.x minus p2.x, or 0 when either point is null, so callers get a neutral difference
     * instead of an exception.
     */
    public static float deltaX(Vector2 p1, Vector2 p2) {
        if (p1 != null && p2 != null) {
            return p1.x - p2.x;
        }
        return 0;
    }

    /**
     * Same as deltaX on the y components; a null point gives 0.
     */
    public static float deltaY(Vector2 p1, Vector2 p2) {
        if (p1 != null && p2 != null) {
            return p1.y - p2.y;
        }
        return 0;
    }

    /**
     * Euclidean length of location1 minus location2, computed in float and widened by Math.sqrt;
     * e.g. (4,6) and (1,2) give dx 3, dy 4 and a result of 5. A null argument makes both deltas 0,
     * so the result is 0. The local lat1 holds the x delta and lon1 the y delta.
     */
    public static double distance(Vector2 location1, Vector2 location2) {
        float lat1 = deltaX(location1, location2), lon1 = deltaY(location1, location2);
        return Math.sqrt((lon1 * lon1) + (lat1 * lat1));
    }

    /**
     * Wraps a Texture2 in a TextureAttr of the given attribute type and sets it on mat, replacing
     * any attribute of that type. The cast requires texture to be a GdxTexture. A missing
     * uvTranslation defaults to 0, a missing uvScale to 1, and a missing resolution to the libGDX
     * texture's pixel size. nbAtlasTexture drives the atlas fields set after construction.
     */
    public static void applyTextureAttribute(Texture2 texture, TextureDescriptor2 textureDescriptor, long type, int nbAtlasTexture, Material mat) {

        com.badlogic.gdx.graphics.Texture gdxTexture = ((GdxTexture) texture).texture;
        TextureDescriptor<com.badlogic.gdx.graphics.Texture> descriptor = new TextureDescriptor<>(gdxTexture);
        // Filters and wraps are converted from the scene descriptor's own values into libGDX
        // values before the attribute is built.
        descriptor.minFilter = GdxTexture.toTextureFilter(textureDescriptor.minFilter);
        descriptor.magFilter = GdxTexture.toTextureFilter(textureDescriptor.magFilter);
        descriptor.uWrap = GdxTexture.toTextureWrap(textureDescriptor.uWrap);
        descriptor.vWrap = GdxTexture.toTextureWrap(textureDescriptor.vWrap);
        TextureAttr textureAttr = new TextureAttr(
                type,
                descriptor,
                textureDescriptor.uvTranslation == null ? 0f : textureDescriptor.uvTranslation.x,
                textureDescriptor.uvTranslation == null ? 0f : textureDescriptor.uvTranslation.y,
                textureDescriptor.uvScale == null ? 1f : textureDescriptor.uvScale.x,
                textureDescriptor.uvScale == null ? 1f : textureDescriptor.uvScale.y,
                textureDescriptor.resolution == null ? gdxTexture.getWidth() : textureDescriptor.resolution.x,
                textureDescriptor.resolution == null ? gdxTexture.getHeight() : textureDescriptor.resolution.y,
                textureDescriptor.dpi,
                textureDescriptor.uvIndex
        );
        textureAttr.textureRef = texture;
        // Atlas textures are laid out horizontally, one slot per texture
        textureAttr.inverted = nbAtlasTexture > 1;
        // With n atlas slots, rotation and scaleX both become 1/n, and inverted is set only when n
        // exceeds 1; e.g. n = 4 gives 0.25, 0.25 and true, while n = 1 gives 1, 1 and false.
        textureAttr.rotation = 1.f / nbAtlasTexture;
        textureAttr.offset = 0;
        textureAttr.scaleX = 1.f / nbAtlasTexture;
        textureAttr.scaleY = 1;
        mat.set(textureAttr);
    }

    /**
     * Builds a standalone single-part Mesh2 from count indices of meshPart starting at offset.
     * Each distinct source vertex in that range is copied once as stride floats, in first-use
     * order. The indices are rewritten to point into this compacted vertex array. The copy reuses
     * the source mesh's attributes object and the part's material reference. Both the mesh and the
     * part are named meshPart.name followed by num.
     */
    public static Mesh2 copyMeshPart(Mesh2 mesh, Mesh2.MeshPart2 meshPart, int offset, int count, int stride, int num) {

        Mesh2 newMesh = new Mesh2();
        Mesh2.MeshPart2 newMeshPart = new Mesh2.MeshPart2();
        // Sized to the whole source vertex array, an upper bound on what the range can copy.
        InnerArray<Float> newTab = new InnerArray<>(mesh.vertices.length);
        // Maps a source vertex index to its new index so shared vertices are copied only once;
        // e.g. source indices 5, 7, 5, 9 become 0, 1, 0, 2, with three vertices copied.
        IntMap<Integer> map = new IntMap<>();

        newMeshPart.name = meshPart.name + num;
        newMeshPart.primitiveType = meshPart.primitiveType;
        newMeshPart.meshMaterial = meshPart.meshMaterial;
        newMeshPart.indices = new int[count];
        int index = 0;
        for (int i = offset; i < (offset + count); i++) {
            Integer value = map.get(meshPart.indices[i]);
            if (value != null) {
                newMeshPart.indices[i - offset] = value;
            } else {
                // Copies the vertex's stride consecutive floats; stride must match the mesh's
                // vertex layout, or floats from neighbouring vertices get mixed in.
                for (int j = 0; j < stride; j++) {
                    newTab.add(mesh.vertices[meshPart.indices[i] * stride + j]);
                }
                map.put(meshPart.indices[i], index);
                newMeshPart.indices[i - offset] = index;
                index++;
            }
        }
        newMesh.name = newMeshPart.name;
        newMesh.attributes = mesh.attributes;
        newMesh.parts = new InnerArray<>(16);
        // The collected boxed floats are unboxed into a plain array sized exactly to what was
        // copied.
        newMesh.vertices = new float[newTab.size];
        for (int i = 0; i < newTab.size; i++) {
            newMesh.vertices[i] = newTab.get(i);
        }
        newMesh.parts.add(newMeshPart);

        return newMesh;
    }

    // Splits the mesh in halves recursively until each piece's vertex count fits in a short index
    public static InnerArray<Mesh2> splitMeshIfLarge(Mesh2 mesh, Mesh2.MeshPart2 meshPart, int stride, InnerArray<Mesh2> meshes) {
        // Vertex count is vertices.length / stride. The part is split only when that count exceeds
        // Short.MAX_VALUE (32767); otherwise the mesh is appended as it is, including any other
        // parts it holds.
        if ((mesh.vertices.length / stride) > Short.MAX_VALUE) {
            // Split point in the index array is half the index count, minus one when the triangle
            // count (length / 3) is odd; e.g. 9 indices (3 triangles) split at 3, and 12 indices
            // (4 triangles) split at 6.
            int maxIndicesSize = (meshPart.indices.length / 3) % 2 == 1 ? (meshPart.indices.length / 2) - 1 : meshPart.indices.length / 2;

            // Only meshPart's indices and the vertices they reference go into the halves. Each
            // half is checked again, so pieces land in meshes in index order, first half before
            // second.
            Mesh2 firstHalf = copyMeshPart(mesh, meshPart, 0, maxIndicesSize, stride, 0);
            splitMeshIfLarge(firstHalf, firstHalf.parts.get(0), stride, meshes);
            Mesh2 secondHalf = copyMeshPart(mesh, meshPart, maxIndicesSize, meshPart.indices.length - maxIndicesSize, stride, 1);
            splitMeshIfLarge(secondHalf, secondHalf.parts.get(0), stride, meshes);
        } else {
            meshes.add(mesh);
        }

        // Returns the same list that was passed in, now holding the added pieces.
        return meshes;
    }

    /**
     * Copies a Phong-style Material2 into a libGDX Material. Colors are set whenever present.
     * Shininess and the diffuse and specular coefficients are set only inside (0, 1], so a value
     * of 0 or 1.5 is dropped without notice. The caller's int becomes the shade version, while the
     * shade type follows material2.type.
     */
    public static void applyPhongMaterial(Material2 material2, TextureLoader textureLoader, Material material, int shadeTypeAttribute) {

        ObjectMap<String, Texture2> textures = new ObjectMap<>();
        material.set(ShadeVersionAttribute.create(shadeTypeAttribute));
        Material2.ColorAttribute2 ambient = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.AMBIENT_USAGE);
        if (ambient != null) {
            // ColorAttr takes alpha first, then red, green and blue.
            material.set(new ColorAttr(ColorAttribute.Ambient, ambient.value.alpha, ambient.value.red, ambient.value.green, ambient.value.blue));
        }

        Material2.ColorAttribute2 diffuse = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.DIFFUSE_USAGE);
        if (diffuse != null) {
            material.set(new ColorAttr(ColorAttribute.Diffuse, diffuse.value.alpha, diffuse.value.red, diffuse.value.green, diffuse.value.blue));
        }

        Material2.ColorAttribute2 specular = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.SPECULAR_USAGE);
        if (specular != null) {
            material.set(new ColorAttr(ColorAttribute.Specular, specular.value.alpha, specular.value.red, specular.value.green, specular.value.blue));
        }

        Material2.ColorAttribute2 emissive = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.EMISSIVE_USAGE);
        if (emissive != null) {
            material.set(new ColorAttr(ColorAttribute.Emissive, emissive.value.alpha, emissive.value.red, emissive.value.green, emissive.value.blue));
        }
        Material2.ColorAttribute2 reflection = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.REFLECTION_USAGE);
        if (reflection != null) {
            material.set(new ColorAttr(ColorAttribute.Reflection, reflection.value.alpha, reflection.value.red, reflection.value.green, reflection.value.blue));
        }

        Material2.FloatAttribute2 shininess = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.SHININESS_USAGE);
        if (shininess != null && shininess.value > 0 && shininess.value <= 1) {
            material.set(new FloatAttr(FloatAttribute.Shininess, shininess.value));
        }
        material.set(ShadeTypeAttribute.create(material2.type));

        Material2.BooleanAttribute alphaMask = (Material2.BooleanAttribute) material2.attributes.get(MaterialUsage.ALPHA_MASK_USAGE);
        // A true alpha mask turns on alpha testing at a fixed 0.4 threshold and standard
        // source-alpha blending at full opacity.
        if (alphaMask != null && alphaMask.value) {
            material.set(new FloatAttr(FloatAttribute.AlphaTest, 0.4f));
            material.set(new BlendingAttr(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1));

        }

        Material2.BooleanAttribute doubleSided = (Material2.BooleanAttribute) material2.attributes.get(MaterialUsage.DOUBLE_SIDED_USAGE);
        if (doubleSided != null && doubleSided.value) {
            // Double-sided materials turn off face culling.
            material.set(new IntAttr(IntAttribute.CullFace, GL20.GL_NONE));
        }

        Material2.FloatAttribute2 diffuseCoefficient = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.DIFFUSE_COEF_USAGE);
        if (diffuseCoefficient != null && diffuseCoefficient.value > 0 && diffuseCoefficient.value <= 1) {
            material.set(new FloatAttr(FloatAttr.DIFFUSE_COEF_TYPE, diffuseCoefficient.value));
        }

        Material2.FloatAttribute2 specularCoefficient = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.SPECULAR_COEF_USAGE);
        if (specularCoefficient != null && specularCoefficient.value > 0 && specularCoefficient.value <= 1) {
            material.set(new FloatAttr(FloatAttr.SPECULAR_COEF_TYPE, specularCoefficient.value));
        }

        // Blending chosen here replaces any blending set for the alpha mask above, since a
        // Material keeps one attribute per type; ALPHA_NONE leaves it unchanged.
        switch (material2.shading) {

            case ALPHA_NONE:
                break;
            case ALPHA_MODE_MULT:
                material.set(new BlendingAttr(true, GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1));
                break;
            case ALPHA_MODE_ADD:
                material.set(new BlendingAttr(true, GL20.GL_ONE, GL20.GL_ONE, 1));
                break;
            case ALPHA_MODE_DEFAULT:
                material.set(new BlendingAttr(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1));
                break;
        }

        // Opacity applies only strictly between 0 and 1. It must come after the switch so it can
        // adjust whichever blending was chosen: an existing BlendingAttr has its opacity changed
        // in place. For example, additive shading with opacity 0.5 stays ONE/ONE at 0.5. With no
        // blending set, standard alpha blending is added at that opacity.
        Material2.FloatAttribute2 opacity = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.OPACITY_USAGE);
        if (opacity != null && opacity.value > 0 && opacity.value < 1) {
            BlendingAttr blend = (BlendingAttr) material.get(BlendingAttribute.Type);
            if (blend != null) {
                blend.opacity = opacity.value;
            } else {
                material.set(new BlendingAttr(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, opacity.value));
            }
        }
        // Each texture-valued attribute becomes a TextureAttr whose type comes from its usage key.
        // Unlike applyTextureAttribute, a missing resolution defaults to 0 here and no atlas
        // layout fields are set.
        for (Map.Entry<MaterialUsage, Material2.Attribute2> es : material2.attributes.entrySet()) {
            if (es.getValue() instanceof Material2.TextureAttribute2) {
                Material2.TextureAttribute2 texture = (Material2.TextureAttribute2) es.getValue();
                // Loads each distinct path once per call; repeated paths reuse the cached
                // Texture2.
                if (!textures.containsKey(texture.value.path)) {
                    textures.put(texture.value.path, textureLoader.load(texture.value.path));
                }
                Texture2 t = textures.get(texture.value.path);

                // The loader's result must be a GdxTexture for this cast to succeed.
                com.badlogic.gdx.graphics.Texture gdxTexture = ((GdxTexture) t).texture;


                TextureDescriptor<com.badlogic.gdx.graphics.Texture> descriptor = new TextureDescriptor<>(gdxTexture);
                descriptor.minFilter = GdxTexture.toTextureFilter(texture.value.minFilter);
                descriptor.magFilter = GdxTexture.toTextureFilter(texture.value.magFilter);
                descriptor.uWrap = GdxTexture.toTextureWrap(texture.value.uWrap);
                descriptor.vWrap = GdxTexture.toTextureWrap(texture.value.vWrap);
                TextureAttr textureAttr = new TextureAttr(
                        AttributeTypes.typeForUsage(es.getKey()),
                        descriptor,
                        texture.value.uvTranslation == null ? 0f : texture.value.uvTranslation.x,
                        texture.value.uvTranslation == null ? 0f : texture.value.uvTranslation.y,
                        texture.value.uvScale == null ? 1f : texture.value.uvScale.x,
                        texture.value.uvScale == null ? 1f : texture.value.uvScale.y,
                        texture.value.resolution == null ? 0f : texture.value.resolution.x,
                        texture.value.resolution == null ? 0f : texture.value.resolution.y,
                        texture.value.dpi,
                        texture.value.uvIndex
                );
                textureAttr.textureRef = t;
                material.set(textureAttr);

            }
        }
    }

    /**
     * Copies a PBR Material2 into a libGDX Material, always marking it with the PBR shade type and
     * the caller's shade version. Roughness, metallic and alpha-mask values outside [0, 1] are
     * logged as errors but still applied. Here the alpha mask is read as a float threshold for
     * alpha testing rather than as a boolean, and no opacity or shininess is handled.
     */
    public static void applyPbrMaterial(Material2 material2, TextureLoader textureLoader, Material material, int shadeTypeAttribute) {

        ObjectMap<String, Texture2> textures = new ObjectMap<>();

        material.set(ShadeTypeAttribute.create(ShadeTypeAttribute.ShadeType.PBR));

        material.set(ShadeVersionAttribute.create(shadeTypeAttribute));

        // The diffuse usage serves as albedo.
        Material2.ColorAttribute2 albedo = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.DIFFUSE_USAGE);
        if (albedo != null)
            material.set(new ColorAttr(ColorAttribute.Diffuse, albedo.value.alpha, albedo.value.red, albedo.value.green, albedo.value.blue));

        Material2.FloatAttribute2 roughness = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.ROUGHNESS_USAGE);
        if (roughness != null) {
            if (roughness.value < 0 || roughness.value > 1) {
                EngineRegistry.logger.error("[MaterialDataConvertorPBR] : Error while loading roughness value : value is not between [0 - 1] bound.");
            }
            material.set(new FloatAttr(FloatAttr.ROUGHNESS_TYPE, roughness.value));
        }

        Material2.FloatAttribute2 metallic = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.METALLIC_USAGE);
        if (metallic != null) {
            if (metallic.value < 0 || metallic.value > 1) {
                EngineRegistry.logger.error("[MaterialDataConvertorPBR] : Error while loading metallic value : value is not between [0 - 1] bound.");
            }
            material.set(new FloatAttr(FloatAttr.METALLIC_TYPE, metallic.value));
        }

        Material2.ColorAttribute2 emissive = (Material2.ColorAttribute2) material2.attributes.get(MaterialUsage.EMISSIVE_USAGE);
        if (emissive != null) {
            material.set(new ColorAttr(ColorAttribute.Emissive, emissive.value.alpha, emissive.value.red, emissive.value.green, emissive.value.blue));
        }

        Material2.FloatAttribute2 alphaMask = (Material2.FloatAttribute2) material2.attributes.get(MaterialUsage.ALPHA_MASK_USAGE);
        if (alphaMask != null) {
            if (alphaMask.value < 0 || alphaMask.value > 1) {
                EngineRegistry.logger.error("[MaterialDataConvertorPBR] : Error while loading alpha_mask value  : value is not between [0 - 1] bound.");
            }
            material.set(new FloatAttr(FloatAttribute.AlphaTest, alphaMask.value));
        }

        Material2.BooleanAttribute doubleSided = (Material2.BooleanAttribute) material2.attributes.get(MaterialUsage.DOUBLE_SIDED_USAGE);
        if (doubleSided != null && doubleSided.value) {
            // Face culling is set to 0 for double-sided materials.
            material.set(new IntAttr(IntAttribute.CullFace, 0));
        }

        // Same blending modes as the Phong path, but here nothing else sets blending first.
        switch (material2.shading) {

            case ALPHA_NONE:
                break;
            case ALPHA_MODE_DEFAULT:
                material.set(new BlendingAttr(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1));
                break;
            case ALPHA_MODE_ADD:
                material.set(new BlendingAttr(true, GL20.GL_ONE, GL20.GL_ONE, 1));
                break;
            case ALPHA_MODE_MULT:
                material.set(new BlendingAttr(true, GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1));
                break;
        }
        // Defaults to one slot, so textures keep full width when no atlas is present.
        int nbAtlasTexture = 1;
        // When an atlas texture exists, it is applied at full width with a count of 1.
        // NB_ATLAS_TEXTURE_USAGE must then be present too; its value is stored on the material and
        // used for the other textures.
        Material2.Attribute2 atlasAttribute = material2.attributes.get(MaterialUsage.ATLAS_TEXTURE_USAGE);
        if (atlasAttribute != null) {
            Material2.TextureAttribute2 t = (Material2.TextureAttribute2) atlasAttribute;
            String key = t.value.path;

            if (!textures.containsKey(key)) {
                textures.put(key, textureLoader.load(key));
            }

            Texture2 texture2 = textures.get(key);
            applyTextureAttribute(texture2, t.value, TextureAttr.ATLAS_TEXTURE_TYPE, 1, material);
            Material2.IntAttribute2 nbAtlasTextureAttribute = (Material2.IntAttribute2) material2.attributes.get(MaterialUsage.NB_ATLAS_TEXTURE_USAGE);
            material.set(new IntAttr(IntAttr.NB_ATLAS_TEXTURE_TYPE, nbAtlasTextureAttribute.value));
            nbAtlasTexture = nbAtlasTextureAttribute.value;
        }
        // The atlas entry is met again here and re-applied with a count of 1, replacing the
        // earlier attribute of the same type. Its texture comes from the cache, so it is not
        // loaded twice. For example, with 4 atlas slots every other texture gets scaleX 0.25 and
        // inverted set.
        for (Map.Entry<MaterialUsage, Material2.Attribute2> es : material2.attributes.entrySet()) {
            if (es.getValue() instanceof Material2.TextureAttribute2) {
                Material2.TextureAttribute2 attribute = (Material2.TextureAttribute2) es.getValue();
                if (!textures.containsKey(attribute.value.path)) {
                    textures.put(attribute.value.path, textureLoader.load(attribute.value.path));
                }
                Texture2 texture2 = textures.get(attribute.value.path);
                // Every texture attribute except the atlas entry, which keeps a count of 1, is laid
                // out with the atlas slot count read above.
                applyTextureAttribute(texture2, attribute.value, AttributeTypes.typeForUsage(es.getKey()), MaterialUsage.ATLAS_TEXTURE_USAGE.equals(es.getKey()) ? 1 : nbAtlasTexture, material);
            }
        }
    }

    /**
     * Assigned by the post methods as a command's onSuccess callback.
     */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Assigned by the post methods as a command's onError callback, receiving the command's
     * exception.
     */
    public interface ErrorListener {
        void onError(Exception e);
    }

    /**
     * Returns the editor screen's drawing-actions observable. It returns null when the factory
     * instance, its manager or its editor screen is null: the NullPointerException is caught and
     * the local, which is always null, is returned.
     */
    public static Observable<PathListener.DrawingAction[]> getRenderCache() {
        Observable<PathListener.DrawingAction[]> actions = null;
        try {
            return CommandFactory.instance.manager.editorScreen.drawingActions;
        } catch (NullPointerException ignored) {
        }
        return actions;
    }

    /**
     * Queues a background capture of a frame the caller has already built. The listeners are
     * handed to the command rather than called here.
     */
    public static void postTransformEvent(CompletionListener completionListener, ErrorListener errorListener, CaptureResult captureResult) {
        CmdBackgroundCapture cmd = new CmdBackgroundCapture(CommandFactory.instance.manager);
        cmd.setFrame(captureResult);
        cmd.onSuccess = completionListener;
        cmd.onError = errorListener;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * Converts a capture camera into a CaptureResult and queues it as a background capture.
     * Direction is the camera rotation applied to -Z, and up is the same rotation applied to +Y.
     */
    public static void postCameraEvent(CompletionListener completionListener, ErrorListener errorListener, CaptureCamera camera) {
        CmdBackgroundCapture cmd = new CmdBackgroundCapture(CommandFactory.instance.manager);
        CaptureResult captureResult = new CaptureResult();
        captureResult.position.set(camera.position);
        captureResult.direction.set(0, 0, -1).mul(camera.rotation);
        captureResult.up.set(0, 1, 0).mul(camera.rotation);

        // Field of view in degrees from 2·atan(sensorSize / (2·focalLength)); e.g. sensor 36 and
        // focal 18 give 2·atan(1) = 90.
        captureResult.fieldOfView = (float) (2.0 * Math.atan(camera.sensorSize / (camera.focalLength * 2.0f))) * MathUtils.radiansToDegrees;

        // Rotates position, direction and up by -90 degrees about X, which maps (x, y, z) to (x,
        // z, -y). For example, an unrotated camera's direction (0, 0, -1) becomes (0, -1, 0) and
        // its up (0, 1, 0) becomes (0, 0, -1). Normalizing afterwards keeps both at unit length.
        Quaternion coefficientAxis = new Quaternion();
        coefficientAxis.setFromAxis(1, 0, 0, -90);
        captureResult.position.mul(coefficientAxis);
        captureResult.direction.mul(coefficientAxis);
        captureResult.direction.nor();
        captureResult.up.mul(coefficientAxis);
        captureResult.up.nor();
        captureResult.pixmap = camera.photo;
        cmd.setFrame(captureResult);
        cmd.onSuccess = completionListener;
        cmd.onError = errorListener;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * Queues a mask load for the given pixmap.
     */
    public static void postPixmapEvent(CompletionListener completionListener, ErrorListener errorListener, Pixmap pixmap) {
        CmdLoadMask cmd = new CmdLoadMask(CommandFactory.instance.manager);
        cmd.mask = pixmap;
        cmd.onSuccess = completionListener;
        cmd.onError = errorListener;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * Queues a PoiInfoCommand: begin becomes poiId and end becomes poiVisible.
     */
    public static void postTimedEvent(CompletionListener completionListener, ErrorListener errorListener, long begin, boolean end) {
        PoiInfoCommand cmd = new PoiInfoCommand(CommandFactory.instance.manager);
        cmd.poiId = begin;
        cmd.poiVisible = end;
        cmd.onSuccess = completionListener;
        cmd.onError = errorListener;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * Queues a CmdUnload: resize sets removeAll, rowId sets accessory, begin sets furnitureId and
     * end sets anchorId.
     */
    public static void postStringEvent(String rowId, long begin, long end, boolean resize, CompletionListener completionListener, ErrorListener errorListener) {
        CmdUnload cmd = new CmdUnload(CommandFactory.instance.manager);
        cmd.removeAll = resize;
        cmd.onSuccess = completionListener;
        cmd.onError = errorListener;
        cmd.accessory = rowId;
        cmd.furnitureId = begin;
        cmd.anchorId = end;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * Does not enqueue a command here; it forwards all arguments to the factory's createTimed.
     */
    public static void postLongEvent(CompletionListener completionListener, ErrorListener errorListener, long poiId, long arrowSize, boolean flag) {
        CommandFactory dataReceiver = CommandFactory.instance;
        dataReceiver.createTimed(completionListener, errorListener, poiId, arrowSize, flag);
    }

    /**
     * Queues a FovFactorCommand with no completion or error listeners.
     */
    public static void postIntEvent(int ff) {
        FovFactorCommand cmd = new FovFactorCommand(CommandFactory.instance.manager);
        cmd.fovFactor = ff;
        CommandFactory.instance.queue.enqueue(cmd);
    }

    /**
     * True once CommandFactory.instance is set; every post method reads that instance without
     * checking it first.
     */
    public static boolean isInitialized() {
        return CommandFactory.instance != null;
    }

    /**
     * Adds one textured quad whose corners are the points origin, width, distance and length, all
     * sharing the given normal. The UV range makes the texture repeat along the longer edge, using
     * the origin→length edge over the origin→width edge as the ratio. For example, origin→length 2
     * and origin→width 4 give 0.5, so UVs span 1 by 2; swapping the lengths gives 2 by 1.
     */
    public static void addQuadWithUv(MeshPartBuilder builder,
                                     Vector3 origin,
                                     Vector3 width,
                                     Vector3 distance,
                                     Vector3 length,
                                     Vector3 normal) {
        if (builder != null) {
            float w = width.cpy().sub(origin).len();
            float uScale = length.cpy().sub(origin).len() / w;
            float vScale;
            if (uScale > 1) {
                vScale = 1;
            }else {
                vScale = 1 / uScale;
                uScale = 1;
            }
            builder.setUVRange(0, 0, uScale, vScale);
        }

        // Tangent runs along the origin→length edge and binormal is normal × tangent, both unit
        // length; all four vertices share this frame.
        Vector3 tangent = length.cpy().sub(origin).nor();
        Vector3 binormal = normal.cpy().crs(tangent).nor();
        Vector3 direction = new Vector3();
        direction.set(origin).nor();
        // The float order must match the builder's vertex attributes: position, normal, tangent,
        // binormal, UV, then three more floats, filled here with the corner's normalized position.
        // UVs are (0,0) at origin, (0,1) at width, (1,1) at distance and (1,0) at length.
        short index00 = builder.vertex(
                origin.x, origin.y, origin.z,
                normal.x, normal.y, normal.z,
                tangent.x, tangent.y, tangent.z,
                binormal.x, binormal.y, binormal.z,
                0f, 0f,
                direction.x, direction.y, direction.z);
        // direction is reused: each corner's set and nor overwrite it before that vertex is added.
        direction.set(width).nor();
        short index01 = builder.vertex(
                width.x, width.y, width.z,
                normal.x, normal.y, normal.z,
                tangent.x, tangent.y, tangent.z,
                binormal.x, binormal.y, binormal.z,
                0f, 1f,
                direction.x, direction.y, direction.z);
        direction.set(distance).nor();
        short index11 = builder.vertex(
                distance.x, distance.y, distance.z,
                normal.x, normal.y, normal.z,
                tangent.x, tangent.y, tangent.z,
                binormal.x, binormal.y, binormal.z,
                1f, 1f,
                direction.x, direction.y, direction.z);
        direction.set(length).nor();
        short index10 = builder.vertex(
                length.x, length.y, length.z,
                normal.x, normal.y, normal.z,
                tangent.x, tangent.y, tangent.z,
                binormal.x, binormal.y, binormal.z,
                1f, 0f,
                direction.x, direction.y, direction.z);
        // Joins the four returned indices into one rectangle; the argument order decides the
        // winding.
        builder.rect(index01, index11, index10, index00);
    }

}
