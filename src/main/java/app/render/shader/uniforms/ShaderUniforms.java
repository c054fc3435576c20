/*
 * Declares the specular, reflection and shininess shader uniforms as ShaderKey constants, with one
 * hook per key whose render method uploads that uniform's value for a renderable. Each key pairs a
 * GLSL uniform name with the attribute type it reads. The matching setter looks up that attribute
 * in the combined attributes and passes its value to the shader at the given input ID.
 * StandardUniformBinder registers every key here with its setter.
 */
package app.render.shader.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

public class ShaderUniforms {

    /** the specular color */
    public final static ShaderKey specularColor = new ShaderKey("u_specularColor", 0, 0, ColorAttribute.Specular );
    /** the specular coefficient */
    public final static ShaderKey specularCoeff = new ShaderKey("u_specularCoeff", 0, 0, FloatAttr.SPECULAR_COEF_TYPE);
    /** specular texture */
    public final static ShaderKey specularTexture  = new ShaderKey( "u_specularTexture", 0, 0, TextureAttribute.Specular );
    /** specular UV transform */
    public final static ShaderKey specularUVTransform  = new ShaderKey( "u_specularUVTransform", 0, 0, TextureAttribute.Specular );

    public final static ShaderKey reflectionColor = new ShaderKey( "u_reflectionColor", 0, 0, ColorAttribute.Reflection);
    public final static ShaderKey reflectionTexture = new ShaderKey( "u_reflectionTexture", 0, 0, TextureAttribute.Reflection );
    public final static ShaderKey reflectionUVTransform = new ShaderKey( "u_reflectionUVTransform", 0, 0, TextureAttribute.Reflection );

    public final static ShaderKey shininess = new ShaderKey( "u_shininess", 0, 0, FloatAttribute.Shininess );
    public final static ShaderKey shininessTexture =  new ShaderKey( "u_shininessTexture", 0, 0, TextureAttr.SHININESS_TEXTURE_TYPE );
    public final static ShaderKey shininessUVTransform =  new ShaderKey( "u_shininessUVTransform", 0, 0, TextureAttr.SHININESS_TEXTURE_TYPE );

    /**
     * Reads the environment cubemap attribute, unlike the reflection keys above, which read the
     * Reflection color and texture attributes.
     */
    public final static ShaderKey reflectionCubeMap = new ShaderKey( "u_reflectionCubeMap", 0, 0, CubemapAttribute.EnvironmentMap );

    //
    //S-E-T-T-E-R-S
    //

    public static final ShaderHook specularColorSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            // Casts without a null check, so the combined attributes must hold a Specular color
            // attribute whenever this hook runs; otherwise dereferencing color throws
            // NullPointerException.
            shader.set( inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Specular)).color );
        }
    };

    public static final ShaderHook specularCoeffSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            // Looks the coefficient up under the FloatAttr type key but casts to FloatAttribute,
            // so the stored attribute must be a FloatAttribute. Like the color setters, it assumes
            // the attribute is present.
            shader.set( inputID, ((FloatAttribute)combinedAttributes.get(FloatAttr.SPECULAR_COEF_TYPE)).value );
        }
    };

    public static final ShaderHook specularTextureSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            TextureAttribute tex = (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
            // Binds the texture through the shader context's texture binder and uploads the value
            // bind returns. With no Specular texture attribute, nothing is uploaded for this
            // renderable.
            if (tex != null) shader.set( inputID, shader.context.textureBinder.bind(tex.textureDescription));
        }
    };

    public static final ShaderHook specularUVTransformSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            TextureAttribute tex = (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
            // Packs the transform as offsetU, offsetV, scaleU, scaleV in that order, so the shader
            // side must read offsets from the first two components and scales from the last two.
            if (tex != null)
                shader.set( inputID, tex.offsetU, tex.offsetV, tex.scaleU, tex.scaleV );
        }
    };

    public static final ShaderHook reflectionColorSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            // Like specularColorSetter, this requires a Reflection color attribute whenever it
            // runs.
            shader.set( inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Reflection)).color );
        }
    };

    public static final ShaderHook reflectionTextureSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            TextureAttribute tex = (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
            if (tex != null) shader.set( inputID, shader.context.textureBinder.bind(tex.textureDescription));
        }
    };

    public static final ShaderHook reflectionUVTransformSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            TextureAttribute tex = (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
            // Same component layout as the specular transform, taken from the Reflection texture.
            if (tex != null)
                shader.set( inputID, tex.offsetU, tex.offsetV, tex.scaleU, tex.scaleV );
        }
    };

    public static final ShaderHook shininessSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            // Requires a Shininess float attribute; an absent one leaves the cast result null, and
            // reading value then throws.
            shader.set( inputID, ((FloatAttribute)combinedAttributes.get(FloatAttribute.Shininess)).value );
        }
    };

    public static final ShaderHook shininessTextureSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            // Looks the shininess texture up under TextureAttr.SHININESS_TEXTURE_TYPE and casts to
            // TextureAttr, so that is the class the material must store under that type.
            TextureAttr tex = ((TextureAttr)combinedAttributes.get(TextureAttr.SHININESS_TEXTURE_TYPE));
            if (tex != null) shader.set( inputID, shader.context.textureBinder.bind(tex.textureDescription));
        }
    };

    public static final ShaderHook shininessUVTransformSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            TextureAttr tex = (TextureAttr) combinedAttributes.get(TextureAttr.SHININESS_TEXTURE_TYPE);
            if (tex != null)
                shader.set( inputID, tex.offsetU, tex.offsetV, tex.scaleU, tex.scaleV );
        }
    };

    public static final ShaderHook reflectionCubeMapSetter = new DenyHook(){
        @Override
        public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes){
            CubemapAttribute tex = (CubemapAttribute)combinedAttributes.get(CubemapAttribute.EnvironmentMap);
            // Binds the environment cubemap the same way the 2D textures are bound. Without an
            // EnvironmentMap attribute, no value is uploaded.
            if (tex != null) shader.set( inputID, shader.context.textureBinder.bind(tex.textureDescription));
        }
    };
}
