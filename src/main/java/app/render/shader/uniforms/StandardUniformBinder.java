/*
 * Extends the base material binder so a shader also receives the specular, reflection and
 * shininess uniforms defined in ShaderUniforms. registerUniforms pairs each of those eleven keys
 * with its setter on the shader passed to the constructor.
 */
package app.render.shader.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class StandardUniformBinder extends BaseMaterialBinder {

    public StandardUniformBinder( InnerBaseShader shader ){
        super( shader );
    }

    @Override
    public void registerUniforms(){
        // Runs the base registrations before adding the uniforms below. Overriding this without
        // calling super would skip whatever the base binder registers.
        super.registerUniforms();

        shader.register(ShaderUniforms.specularColor, ShaderUniforms.specularColorSetter);
        shader.register(ShaderUniforms.specularCoeff, ShaderUniforms.specularCoeffSetter);
        shader.register(ShaderUniforms.specularTexture, ShaderUniforms.specularTextureSetter);
        shader.register(ShaderUniforms.specularUVTransform, ShaderUniforms.specularUVTransformSetter);

        shader.register(ShaderUniforms.reflectionColor, ShaderUniforms.reflectionColorSetter);
        shader.register(ShaderUniforms.reflectionTexture, ShaderUniforms.reflectionTextureSetter);
        shader.register(ShaderUniforms.reflectionCubeMap, ShaderUniforms.reflectionCubeMapSetter);
        shader.register(ShaderUniforms.reflectionUVTransform, ShaderUniforms.reflectionUVTransformSetter);

        shader.register(ShaderUniforms.shininess, ShaderUniforms.shininessSetter);
        shader.register(ShaderUniforms.shininessTexture, ShaderUniforms.shininessTextureSetter);
        shader.register(ShaderUniforms.shininessUVTransform, ShaderUniforms.shininessUVTransformSetter);

    }
}
