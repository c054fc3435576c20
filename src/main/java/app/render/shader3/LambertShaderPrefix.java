/*
 * Prepares the shader variant for LAMBERT-shaded materials on top of MaterialShader. canRender
 * requires an explicit LAMBERT shade type, and setup hands uniform registration to a
 * BaseMaterialBinder. buildDefines emits the same lighting and bone defines as the default
 * variant, but a narrower set of material defines, and adds diffuseCoeffFlag. lambertHandler is
 * null until setup has run.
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
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderConfig;
import app.render.shader.uniforms.BaseMaterialBinder;
import app.render.shader2.ShaderOptions;

public class LambertShaderPrefix
        extends MaterialShader {

    /**
     * Uniform binder created in setup; null before then.
     */
    public BaseMaterialBinder lambertHandler;

    public LambertShaderPrefix(final Renderable renderable, final ShaderConfig config) {
        super(renderable, config);

    }

    @Override
    public void setup(Renderable renderable, ShaderConfig config, ShaderProgram shaderProgram) {
        super.setup(renderable, config, shaderProgram);

        // Built after base setup and immediately asked to register its uniforms for this shader.
        lambertHandler = new BaseMaterialBinder(this);
        lambertHandler.registerUniforms();
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        // Unlike the default variant, a missing shade type rejects the renderable, so a material
        // reaches this shader only with an explicit LAMBERT value.
        final ShadeTypeAttribute shadeType = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
        return shadeType != null && shadeType.value == ShadeTypeAttribute.ShadeType.LAMBERT && super.canRender(renderable);
    }

    @Override
    public String buildDefines(final Renderable renderable, final ShaderConfig shaderConfig) {

        final Attributes materialAttrs = collectAttributes(renderable);
        final StringBuilder prefix = new StringBuilder("");
        long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();


        // Exact class match: subclasses of ShaderOptions get no lighting or bone defines.
        if (shaderConfig.getClass() == ShaderOptions.class) {
            final ShaderOptions options = (ShaderOptions) shaderConfig;

            // build initial defines.
            if (hasFlag(mask, VertexAttributes.Usage.Normal) || hasFlag(mask, (VertexAttributes.Usage.BiNormal | VertexAttributes.Usage.Tangent))) {
                // Lighting defines require an environment as well as the normal or
                // binormal/tangent usages tested above.
                if (renderable.environment != null && shaderConfig.getClass() == ShaderOptions.class) {
                    prefix.append("#define lightingFlag\n");
                    prefix.append("#define ambientCubemapFlag\n");
                    // The counts map sortOrder, priority and groupId to directional, point and
                    // spot lights; a sortOrder of 1 gives numDirectionalLights 1.
                    prefix.append("#define numDirectionalLights ").append(options.sortOrder).append("\n");
                    prefix.append("#define numPointLights ").append(options.priority).append("\n");
                    prefix.append("#define numSpotLights ").append(options.groupId).append("\n");

                    if (materialAttrs.has(ColorAttribute.Fog)) {
                        prefix.append("#define fogFlag\n");
                    }
                }
            }
            // The skinning define is added only for boned renderables with a positive layer, which
            // becomes the bone count.
            if (renderable.bones != null && options.layer > 0) {
                prefix.append("#define numBones ").append(options.layer).append("\n");
            }
        }

        // defines for the material attributes
        for (Attribute a : materialAttrs) {
            // The tests are independent, so one attribute can match several of them.
            if (a.type == BlendingAttribute.Type) {
                prefix.append("#define blendedFlag\n");
            }
            if (TextureAttribute.is(a.type)) {
                // Macro names come from the alias: alias normalTexture with uvIndex 0 gives
                // normalTextureFlag and normalTextureTexCoord0.
                prefix.append("#define ").append(((TextureAttr) a).alias).append("Flag\n");
                prefix.append("#define ").append(((TextureAttr) a).alias).append("TexCoord").append(((TextureAttribute) a).uvIndex).append("\n");
            }
            if (a.type == TextureAttr.ALPHA_MASK_TYPE) {
                prefix.append("#define alphaMaskFlag\n");
                prefix.append("#define alphaMaskTexCoord").append(((TextureAttr) a).uvIndex).append("\n");
            }
            // Among color attributes only diffuse and emissive produce defines; specular,
            // reflection and shininess attributes add nothing here.
            if (a.type == ColorAttribute.Diffuse) {
                prefix.append("#define diffuseColorFlag\n");
            }
            if (a.type == ColorAttribute.Emissive) {
                prefix.append("#define emissiveColorFlag\n");
            }
            if (a.type == FloatAttribute.AlphaTest) {
                prefix.append("#define alphaTestFlag\n");
            }

            // The diffuse coefficient is the one material define this variant adds beyond the
            // default shader's list.
            if (a.type == FloatAttr.DIFFUSE_COEF_TYPE) {
                prefix.append("#define diffuseCoeffFlag\n");
            }
        }

        // Base-class defines precede this prefix.
        return (super.buildDefines(renderable, shaderConfig) + prefix.toString());
    }


    /**
     * Selector creator that returns a new LambertShaderPrefix on each call.
     */
    public static class LambertFactory
            implements ShaderSelector.SelectorCreator {


        @Override
        public MaterialShader create(final Renderable renderable, final ShaderConfig config) {
            return new LambertShaderPrefix(renderable, config);
        }

    }


}
