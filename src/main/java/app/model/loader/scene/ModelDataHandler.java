/*
 * Adapts a SceneModel's libGDX model instance to the ShaderProvider interface. Material properties
 * are looked up, created or checked on the instance's materials by material id and usage.
 * SceneData keyframes become a libGDX Animation added to the instance, and an animation is played
 * through a lazily created AnimationController. Attribute types and suppliers come from
 * AttributeTypes, whose static usage-to-supplier map is filled on the first createShader call and
 * shared by all instances after that.
 */
package app.model.loader.scene;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.render.scene.model.attribute.AttributeTypes;
import app.render.scene.model.attribute.BindingFactory;
import app.render.scene.model.attribute.BlendingSupplier;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import scene.material2.MaterialUsage;
import scene.model.SceneData;
import scene.material.ShaderProvider;
import scene.material.ValueSink;

public class ModelDataHandler extends ShaderProvider {

    /**
     * Null until the first setUniformInt call, which creates it bound to the instance present at
     * that time.
     */
    public AnimationController controller;

    public final SceneModel modelData;

    public ModelDataHandler(SceneModel modelData) {
        this.modelData = modelData;
    }

    @Override
    public ValueSink createAttribute(String shader, MaterialUsage property) {
        // Null when the usage has no attribute type; then no material can match and null is
        // returned.
        Long attribute = AttributeTypes.typeForUsage(property);
        ValueSink created = null;
        // Every material with the given id is checked. When several match, the binding from the
        // last one holding a BindingFactory attribute is returned, and null is returned when none
        // qualifies.
        for (Material material : modelData.instance.materials) {
            if (material.id.equals(shader)) {
                if (attribute != null && material.has(attribute)) {
                    Attribute currentAttribute = material.get(attribute);
                    if (currentAttribute instanceof BindingFactory) {
                        created = ((BindingFactory) currentAttribute).createBinding(property);
                    }
                }
            }
        }
        return created;
    }

    @Override
    public ValueSink createShader(String shader, MaterialUsage property) {
        // The map is static and shared, so it is filled only once, on the first call that finds it
        // empty. OPACITY and BLENDING share one supplier instance.
        if (AttributeTypes.SUPPLIER_BY_USAGE.isEmpty()) {
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.DIFFUSE_USAGE, AttributeTypes::createDiffuseColor);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.DIFFUSE_COEF_USAGE, AttributeTypes::createDiffuseCoef);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.SPECULAR_USAGE, AttributeTypes::createSpecularColor);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.SPECULAR_COEF_USAGE, AttributeTypes::createSpecularCoef);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.SHININESS_USAGE, AttributeTypes::createShininess);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.OPACITY_USAGE, BlendingSupplier.INSTANCE);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.BLENDING_USAGE, BlendingSupplier.INSTANCE);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.REFLECTION_USAGE, AttributeTypes::createReflectionColor);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, AttributeTypes::createDiffuseTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.SPECULAR_TEXTURE_USAGE, AttributeTypes::createSpecularTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.SHININESS_TEXTURE_USAGE, AttributeTypes::createShininessTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.OPACITY_TEXTURE_USAGE, AttributeTypes::createOpacityTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.REFLECTION_TEXTURE_USAGE, AttributeTypes::createReflectionTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.TEXTURE_ROTATION_USAGE, AttributeTypes::createTextureRotation);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.ROUGHNESS_USAGE, AttributeTypes::createRoughness);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.METALLIC_USAGE, AttributeTypes::createMetallic);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.METALLIC_ROUGHNESS_TEXTURE_USAGE, AttributeTypes::createMetallicRoughnessTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.ATLAS_TEXTURE_USAGE, AttributeTypes::createAtlasTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.NB_ATLAS_TEXTURE_USAGE, AttributeTypes::createNbAtlasTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.AMBIENT_USAGE, AttributeTypes::createAmbientColor);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.EMISSIVE_USAGE, AttributeTypes::createEmissiveColor);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.ALPHA_MASK_USAGE, AttributeTypes::createAlphaMask);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.DOUBLE_SIDED_USAGE, AttributeTypes::createCullFace);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, AttributeTypes::createAmbientTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.EMISSIVE_TEXTURE_USAGE, AttributeTypes::createEmissiveTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.NORMAL_TEXTURE_USAGE, AttributeTypes::createNormalTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.BUMP_TEXTURE_USAGE, AttributeTypes::createBumpTexture);
            AttributeTypes.SUPPLIER_BY_USAGE.put(MaterialUsage.UNKNOWN_USAGE, null);
        }
        // One factory is created per call, and that same object is set on every material whose id
        // matches, so those materials share its state.
        BindingFactory factory = AttributeTypes.SUPPLIER_BY_USAGE.get(property).create();
        ValueSink created = null;
        // Returns the binding made for the last matching material, or null when no material has
        // this id; materials are changed only on a match.
        for (Material material : modelData.instance.materials) {
            if (material.id.equals(shader)) {
                material.set((Attribute) factory);
                created = factory.createBinding(property);
            }
        }
        return created;
    }

    @Override
    public boolean hasUniform(String shader, MaterialUsage property) {
        // A usage with no attribute type has no uniform, and false is returned.
        Long attribute = AttributeTypes.typeForUsage(property);
        if (attribute == null) {
            return false;
        }
        // True only if at least one material has this id and each such material has the attribute.
        // For example, two materials with id skin where one lacks the attribute give false, and no
        // material named skin also gives false.
        boolean allHaveAttribute = true;
        boolean idFound = false;
        for (Material material : modelData.instance.materials) {
            boolean idMatched = material.id.equals(shader);
            if (idMatched && !material.has(attribute)) {
                allHaveAttribute = false;
            }
            if (idMatched) {
                idFound = true;
            }
        }
        return allHaveAttribute && idFound;
    }

    @Override
    public void bindState(SceneData data) {
        // The animation takes the scene data's name, and its duration becomes the largest keyframe
        // time across all entries and tracks. For example, translation keys at 0.5 and 1.2 plus a
        // rotation key at 2.0 give a duration of 2.0.
        Animation animation = new Animation();
        animation.id = data.name;
        for (SceneData.SceneEntry entry : data.entries) {
            Node node = modelData.instance.getNode(entry.name);
            // Entries that name no node in the instance are skipped.
            if (node == null) {
                continue;
            }
            NodeAnimation nodeAnimation = new NodeAnimation();
            nodeAnimation.node = node;

            // diffuseKeys feed translation, textureKeys feed rotation and colorKeys feed scaling;
            // keyframes keep their input order.
            if (entry.diffuseKeys != null) {
                nodeAnimation.translation = new Array<NodeKeyframe<Vector3>>();
                nodeAnimation.translation.ensureCapacity(entry.diffuseKeys.size);
                for (SceneData.TimedValue<Vector32> keyframe : entry.diffuseKeys) {
                    if (keyframe.time > animation.duration) {
                        animation.duration = keyframe.time;
                    }
                    // A keyframe with no value repeats the node's current translation at that
                    // time.
                    Vector3 vector = keyframe.value != null ?
                            new Vector3(keyframe.value.x, keyframe.value.y, keyframe.value.z) :
                            new Vector3(node.translation.x, node.translation.y, node.translation.z);
                    nodeAnimation.translation.add(new NodeKeyframe<Vector3>(keyframe.time, vector));
                }
            }
            if (entry.textureKeys != null) {
                nodeAnimation.rotation = new Array<NodeKeyframe<Quaternion>>();
                nodeAnimation.rotation.ensureCapacity(entry.textureKeys.size);
                for (SceneData.TimedValue<Quaternion2> keyframe : entry.textureKeys) {
                    if (keyframe.time > animation.duration) {
                        animation.duration = keyframe.time;
                    }
                    // A keyframe with no value repeats the node's current rotation.
                    Quaternion quaternion = keyframe.value != null ?
                            new Quaternion(keyframe.value.x, keyframe.value.y, keyframe.value.z, keyframe.value.w) :
                            new Quaternion(node.rotation.x, node.rotation.y, node.rotation.z, node.rotation.w);
                    nodeAnimation.rotation.add(new NodeKeyframe<Quaternion>(keyframe.time, quaternion));
                }
            }
            if (entry.colorKeys != null) {
                nodeAnimation.scaling = new Array<NodeKeyframe<Vector3>>();
                nodeAnimation.scaling.ensureCapacity(entry.colorKeys.size);
                for (SceneData.TimedValue<Vector32> keyframe : entry.colorKeys) {
                    if (keyframe.time > animation.duration) {
                        animation.duration = keyframe.time;
                    }
                    // A keyframe with no value repeats the node's current scale.
                    Vector3 vector = keyframe.value != null ?
                            new Vector3(keyframe.value.x, keyframe.value.y, keyframe.value.z) :
                            new Vector3(node.scale.x, node.scale.y, node.scale.z);
                    nodeAnimation.scaling.add(new NodeKeyframe<Vector3>(keyframe.time, vector));
                }
            }
            // A node animation is kept only if at least one track has keyframes; null key arrays
            // leave that track null.
            if ((nodeAnimation.translation != null && nodeAnimation.translation.size > 0) || (nodeAnimation.rotation != null && nodeAnimation.rotation.size > 0)
                    || (nodeAnimation.scaling != null && nodeAnimation.scaling.size > 0)) {
                animation.nodeAnimations.add(nodeAnimation);
            }
        }

        // Nothing is added to the instance when no entry produced keyframes, so an empty animation
        // is never registered.
        if (animation.nodeAnimations.size > 0) {
            modelData.instance.animations.add(animation);
        }
    }

    @Override
    public void setUniformInt(String animation, int mask) {
        if (controller == null) {
            controller = new AnimationController(modelData.instance);
        }
        // Plays the animation with this id and passes the int as the libGDX loop count; libGDX
        // throws a GdxRuntimeException for an id the instance does not have.
        controller.setAnimation(animation, mask);
    }
}
