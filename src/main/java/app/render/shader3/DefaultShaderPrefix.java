/*
 * Prepares the shader variant for default-shaded materials on top of MaterialShader. canRender
 * admits renderables whose material has no shade type or the DEFAULT one. setup creates a
 * UniformRegistry and binds material and shader uniforms to their setters. buildDefines turns
 * vertex attributes, ShaderOptions fields and material attributes into GLSL #define lines,
 * appended after the base class's defines. The registry field stays null until setup has run, and
 * DefaultFactory creates instances for the selector.
 */
package app.render.shader3;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;

import app.render.attribute.ShadeTypeAttribute;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderConfig;
import app.render.shader.uniform.UniformRegistry;
import app.render.shader.uniforms.MaterialUniforms;
import app.render.shader.uniforms.ShaderUniforms;
import app.render.shader2.ShaderOptions;

/**
 * Shader for materials without a shade type or with the default shade type. Its preprocessor defines are built
 * from the vertex attributes, the lighting options and the material attributes of the renderable.
 */
public class DefaultShaderPrefix
        extends MaterialShader {


    /**
     * Holds this shader's uniform bindings; null until setup runs, and replaced by a new registry
     * on each setup call.
     */
    public UniformRegistry registry;

    public DefaultShaderPrefix(final Renderable renderable, final ShaderConfig config) {
        super(renderable, config);
    }

    @Override
    public void setup(Renderable renderable, ShaderConfig config, ShaderProgram shaderProgram) {
        // Base setup runs before the registry is created, so the registry is built around a shader
        // whose base setup has finished.
        super.setup(renderable, config, shaderProgram);
        registry = new UniformRegistry(this);

        // Each call pairs a uniform with the setter that supplies its value; the groups follow the
        // material channels diffuse, emissive, normal, second normal, ambient and alpha mask.
        registry.shader.register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
        registry.shader.register(MaterialUniforms.diffuseCoeff, MaterialUniforms.diffuseCoeffSetter);
        registry.shader.register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
        registry.shader.register(MaterialUniforms.diffuseUVTransform, MaterialUniforms.diffuseUVTransformSetter);
        registry.shader.register(MaterialUniforms.diffuseUVAtlasTransform, MaterialUniforms.diffuseUVAtlasTransformSetter);

        registry.shader.register(MaterialUniforms.emissiveColor, MaterialUniforms.emissiveColorSetter);
        registry.shader.register(MaterialUniforms.emissiveTexture, MaterialUniforms.emissiveTextureSetter);
        registry.shader.register(MaterialUniforms.emissiveUVTransform, MaterialUniforms.emissiveUVTransformSetter);
        registry.shader.register(MaterialUniforms.emissiveUVAtlasTransform, MaterialUniforms.emissiveUVAtlasTransformSetter);

        registry.shader.register(MaterialUniforms.normalTexture, MaterialUniforms.normalTextureSetter);
        registry.shader.register(MaterialUniforms.normalUVTransform, MaterialUniforms.normalUVTransformSetter);
        registry.shader.register(MaterialUniforms.normalUVAtlasTransform, MaterialUniforms.normalUVAtlasTransformSetter);

        registry.shader.register(MaterialUniforms.secondNormalTexture, MaterialUniforms.secondNormalTextureSetter);
        registry.shader.register(MaterialUniforms.secondNormalUVTransform, MaterialUniforms.secondNormalUVTransformSetter);

        registry.shader.register(MaterialUniforms.ambientTexture, MaterialUniforms.ambientTextureSetter);
        registry.shader.register(MaterialUniforms.ambientUVTransform, MaterialUniforms.ambientUVTransformSetter);

        registry.shader.register(MaterialUniforms.alphaMask, MaterialUniforms.alphaMaskSetter);
        registry.shader.register(MaterialUniforms.alphaMaskUVTransform, MaterialUniforms.alphaMaskUVTransformSetter);

        registry.shader.register(MaterialUniforms.textureRotation, MaterialUniforms.textureRotationSetter);

        // Shininess and reflection color come from ShaderUniforms rather than MaterialUniforms.
        registry.shader.register(ShaderUniforms.shininess, ShaderUniforms.shininessSetter);
        registry.shader.register(ShaderUniforms.reflectionColor, ShaderUniforms.reflectionColorSetter);

        // Registered in addition to the MaterialUniforms.textureRotation binding above.
        registry.shader.register(MaterialUniforms.textureRotation, MaterialUniforms.textureRotationSetter);

    }


    @Override
    public boolean canRender(final Renderable renderable) {
        // A material without a shade type attribute yields null, which the next line treats the
        // same as DEFAULT.
        final ShadeTypeAttribute shadeType = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
        // The shade type test runs before super.canRender; a LAMBERT material returns false here
        // without reaching the base check.
        return (shadeType == null || shadeType.value == ShadeTypeAttribute.ShadeType.DEFAULT) && super.canRender(renderable);
    }


    @Override
    public String buildDefines(final Renderable renderable, final ShaderConfig shaderConfig) {

        // The material-side attributes tested in the loop below are gathered by collectAttributes.
        final Attributes materialAttrs = collectAttributes(renderable);
        final StringBuilder prefix = new StringBuilder("");
        // Bit mask of the mesh's vertex attribute usages, tested with hasFlag for normal, binormal
        // and tangent.
        long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();


        // Exact class comparison: a subclass of ShaderOptions or a plain ShaderConfig skips the
        // lighting and bone defines and only gets the material defines.
        if (shaderConfig.getClass() == ShaderOptions.class) {
            final ShaderOptions options = (ShaderOptions) shaderConfig;

            // build initial defines.
            if (hasFlag(mask, VertexAttributes.Usage.Normal) || hasFlag(mask, (VertexAttributes.Usage.BiNormal | VertexAttributes.Usage.Tangent))) {
                // Lighting defines need a normal usage or the binormal/tangent usages checked
                // above, plus an environment; a null environment emits none of them.
                if (renderable.environment != null && shaderConfig.getClass() == ShaderOptions.class) {
                    prefix.append("#define lightingFlag\n");
                    prefix.append("#define ambientCubemapFlag\n");
                    // Light counts are copied from ShaderOptions fields: sortOrder 2, priority 0
                    // and groupId 1 yield numDirectionalLights 2, numPointLights 0 and
                    // numSpotLights 1.
                    prefix.append("#define numDirectionalLights ").append(options.sortOrder).append("\n");
                    prefix.append("#define numPointLights ").append(options.priority).append("\n");
                    prefix.append("#define numSpotLights ").append(options.groupId).append("\n");

                    // fogFlag is only reachable inside the lighting branch, so a fog color on an
                    // unlit mesh adds nothing.
                    if (materialAttrs.has(ColorAttribute.Fog)) {
                        prefix.append("#define fogFlag\n");
                    }
                }
            }
            // numBones is emitted only when the renderable has bones and layer is positive; a
            // layer of 0 or below leaves the define out.
            if (renderable.bones != null && options.layer > 0) {
                prefix.append("#define numBones ").append(options.layer).append("\n");
            }
        }

        // defines for the material attributes
        for (Attribute a : materialAttrs) {
            // Every test below is independent, so one attribute can add more than one block of
            // defines.
            if (a.type == BlendingAttribute.Type) {
                prefix.append("#define blendedFlag\n");
            }
            if (TextureAttribute.is(a.type)) {
                // The texture's alias names both macros; an alias of diffuseTexture with uvIndex 1
                // gives diffuseTextureFlag and diffuseTextureTexCoord1.
                prefix.append("#define ").append(((TextureAttr) a).alias).append("Flag\n");
                prefix.append("#define ").append(((TextureAttr) a).alias).append("TexCoord").append(((TextureAttribute) a).uvIndex).append("\n");
            }
            if (a.type == TextureAttr.ALPHA_MASK_TYPE) {
                // Alpha mask macros use fixed names and the mask's uvIndex, separately from the
                // alias-based texture branch above.
                prefix.append("#define alphaMaskFlag\n");
                prefix.append("#define alphaMaskTexCoord").append(((TextureAttr) a).uvIndex).append("\n");
            }
            if (a.type == ColorAttribute.Diffuse) {
                prefix.append("#define diffuseColorFlag\n");
            }
            if (a.type == ColorAttribute.Specular) {
                prefix.append("#define specularColorFlag\n");
            }
            if (a.type == ColorAttribute.Emissive) {
                prefix.append("#define emissiveColorFlag\n");
            }
            if (a.type == ColorAttribute.Reflection) {
                prefix.append("#define reflectionColorFlag\n");
            }
            if (a.type == FloatAttribute.Shininess) {
                prefix.append("#define shininessFlag\n");
            }
            if (a.type == FloatAttribute.AlphaTest) {
                prefix.append("#define alphaTestFlag\n");
            }
        }


        // Base-class defines come first and this prefix follows; when nothing matched, the result
        // is just the base string.
        return (super.buildDefines(renderable, shaderConfig) + prefix.toString());
    }


    /**
     * Creator for ShaderSelector that returns a new DefaultShaderPrefix for each renderable and
     * config passed in.
     */
    public static class DefaultFactory
            implements ShaderSelector.SelectorCreator {


        @Override
        public MaterialShader create(final Renderable renderable, final ShaderConfig config) {
            return new DefaultShaderPrefix(renderable, config);
        }

    }


}
