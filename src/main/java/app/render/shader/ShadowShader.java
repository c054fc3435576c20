/*
 * Draws meshes whose material id is "Material__Shadow" as a colour overlay on what is already
 * rendered, without writing depth. canRender admits only those materials that also have an ambient
 * texture or ambient colour, and render picks the texture program or the colour program
 * accordingly. Both fragment programs apply the same saturation, contrast and luminosity
 * adjustment, then set alpha to one minus the result's luminance. begin sets blending and the
 * depth mask for the pass, render binds, draws and unbinds one program per object, and end
 * restores blending and the depth mask. The tuning values come either from fixed constants or from
 * MapController, depending on the material's ShadeVersionAttribute.
 */
package app.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import javax.annotation.Nonnull;

import app.math.vector.vec3.Vector32;
import app.poi.map.MapController;
import app.render.pass.shader.SceneShader.SceneOptions;
import app.render.scene.SceneRenderer;
import app.render.scene2.SceneSettings;
import app.render.shader3.MaterialShader;
import render.attribute.ShadeVersionAttribute;

@SuppressWarnings ( "NewApi" )
public class ShadowShader implements Shader {
    
    // Samples the ambient texture and applies saturation, contrast and luminosity
    public final ShaderProgram textureShader = new ShaderProgram (
            "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \n#if defined(tangentFlag) && defined(binormalFlag)                                  \n    attribute vec3 a_tangent;                                                      \n    attribute vec3 a_binormal;                                                     \n#endif                                                                             \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec3 a_alignedNormal;                                        \nvarying vec2 v_texCoords;                                              \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nvoid main() {                                                          \n    v_texCoords = a_texCoord0;                                         \n    // world space position                                            \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    // finish                                                          \n    gl_Position = u_projection * worldPos;                             \n}",
            "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nvarying vec2 v_texCoords;                                              \nuniform sampler2D u_texture;                                           \nuniform float u_saturation;                                             \nuniform float u_contrast;                                               \nuniform vec3 u_luminosity;                                             \nvoid main() {                                                          \n    vec3 color = texture2D(u_texture, v_texCoords).rgb;                \n    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n    vec3 intensity = vec3(dot(color, LumCoeff));                       \n    vec3 satColor = mix(intensity, color, u_saturation);               \n    color = mix(AvgLumin, satColor, u_contrast);                       \n    color += u_luminosity;                                             \n    gl_FragColor = vec4(color, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), color));\n}                                                                      \n"
    );
    // Built after textureShader has been checked; its fragment stage reads u_color instead of
    // sampling a texture and otherwise matches textureShader's colour adjustment.
    public final ShaderProgram colorShader;
    // Stored in begin for use by render, which binds textures and sets culling through it.
    public RenderContext renderContext;
    // Stored in begin because render uploads camera.combined as the projection for every object.
    public Camera camera;
    
    // A program that fails to compile throws with its GLSL log, so an instance never holds a
    // broken program.
    public ShadowShader ( ) {
        if ( !textureShader.isCompiled ( ) ) {
            throw new GdxRuntimeException ( textureShader.getLog ( ) );
        }
        // Uses the ambient color instead of a texture
        colorShader = new ShaderProgram (
                "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \n#if defined(tangentFlag) && defined(binormalFlag)                                  \n    attribute vec3 a_tangent;                                                      \n    attribute vec3 a_binormal;                                                     \n#endif                                                                             \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec3 a_alignedNormal;                                        \nvarying vec2 v_texCoords;                                              \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nvoid main() {                                                          \n    v_texCoords = a_texCoord0;                                         \n    // world space position                                            \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    // finish                                                          \n    gl_Position = u_projection * worldPos;                             \n}",
                "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nvarying vec2 v_texCoords;                                              \nuniform vec4 u_color;                                                  \nuniform float u_saturation;                                            \nuniform float u_contrast;                                              \nuniform vec3 u_luminosity;                                             \nvoid main() {                                                          \n    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n    vec3 intensity = vec3(dot(u_color.rgb, LumCoeff));                 \n    vec3 satColor = mix(intensity, u_color.rgb, u_saturation);         \n    vec3 finalColor =  mix(AvgLumin, satColor, u_contrast);            \n    finalColor += u_luminosity;                                        \n    gl_FragColor = vec4(finalColor.rgb, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), finalColor.rgb));\n}                                                                      \n"
        );
        if ( !colorShader.isCompiled ( ) ) {
            throw new GdxRuntimeException ( colorShader.getLog ( ) );
        }
    }
    
    // A shadow material with neither an ambient texture nor an ambient colour is rejected, which
    // ensures render always finds one of the two.
    @Override
    public boolean canRender (
            @Nonnull final Renderable renderable ) {
        return renderable.material.id.equals ( "Material__Shadow" ) &&
                ( renderable.material.has ( TextureAttribute.Ambient ) ||
                        renderable.material.has ( ColorAttribute.Ambient ) );
    }
    
    // Returning 0 ranks this shader equal to any other when renderables are sorted.
    @Override
    public int compareTo (
            @Nonnull final Shader shader ) {
        return 0;
    }
    
    // Nothing to prepare, because both programs are compiled in the constructor.
    @Override
    public void init ( ) {
    }
    
    // Configures blend state once for the whole pass; the programs themselves are begun per object
    // in render.
    @Override
    public void begin (
            @Nonnull final Camera camera,
            @Nonnull final RenderContext renderContext ) {
        this.camera = camera;
        this.renderContext = renderContext;
        // When mirroring and stencil are both on, ordinary alpha blending is used, so the shader's
        // alpha (one minus luminance) controls how strongly the shadow covers the scene.
        if ( SceneSettings.mirrorEnabled && SceneSettings.stencilEnabled ) {
            renderContext.setBlending ( true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
        } else {
            // Otherwise the blend factors zero and source colour multiply the framebuffer by the
            // shadow's RGB: a texel of 0.5 halves the pixel below it, and 1.0 leaves it unchanged.
            renderContext.setBlending ( true, GL20.GL_ZERO, GL20.GL_SRC_COLOR );
        }
        // Depth writes are off so the shadow overlay cannot hide geometry drawn after it; end
        // turns them back on.
        renderContext.setDepthMask ( false );
    }
    
    // Each call begins and ends its own program because the texture and colour variants can
    // alternate between objects.
    @Override
    public void render (
            @Nonnull final Renderable renderable ) {
        final TextureAttribute textureAttribute = (TextureAttribute) renderable.material.get ( TextureAttribute.Ambient );
        final ColorAttribute colorAttribute = (ColorAttribute) renderable.material.get ( ColorAttribute.Ambient );
        // The ambient texture takes priority when a material has both a texture and a colour.
        final ShaderProgram shader = textureAttribute != null ? textureShader : colorShader;
        shader.begin ( );
        // Culling is off so the shadow shows whichever way its triangles are wound.
        renderContext.setCullFace ( GL20.GL_NONE );
    
        final SceneOptions options = ( (SceneRenderer.RenderRequest) renderable.userData ).material;
        // The comparison passes only where the stored stencil value equals options.width after
        // both are masked with options.height; userData must be a SceneRenderer.RenderRequest for
        // this cast.
        Gdx.gl.glStencilFunc ( GL20.GL_EQUAL, options.width, options.height );
    
        shader.setUniformMatrix ( "u_world", renderable.worldTransform );
        shader.setUniformMatrix ( "u_projection", camera.combined );
        if ( textureAttribute != null ) {
            // textureBinder.bind returns the texture unit it used, which is the value the sampler
            // uniform needs.
            shader.setUniformi ( "u_texture", renderContext.textureBinder.bind ( textureAttribute.textureDescription ) );
        } else {
            // colorAttribute is non-null here only when canRender accepted the renderable, since a
            // material without a texture must then have an ambient colour.
            final Color color = colorAttribute.color;
            shader.setUniformf ( "u_color", color.r, color.g, color.b, color.a );
        }
    
        // Materials at shade version 30 or above use fixed tuning; all others, including those
        // without the attribute, take their values from MapController.
        if ( renderable.material.has ( ShadeVersionAttribute.TYPE ) &&
                ( (IntAttribute) renderable.material.get (
                        ShadeVersionAttribute.TYPE ) ).value >= 30 ) {
            // Above 1 both values exaggerate: the fragment stage computes mix(0.5, c, 1.35), so a
            // channel of 0.3 becomes 0.5 + 1.35 × (0.3 − 0.5) = 0.23 before luminosity is added.
            shader.setUniformf ( "u_saturation", 1.35f );
            shader.setUniformf ( "u_contrast", 1.35f );
            final Vector32 luminosity = MaterialShader.defaultColor;
            shader.setUniformf ( "u_luminosity", luminosity.x,
                    luminosity.y,
                    luminosity.z );
        } else {
            // MapController's highScale drives saturation and lowScale drives contrast, and its
            // ambient colour is added as the luminosity offset.
            shader.setUniformf ( "u_saturation", MapController.getInstance ( ).highScale );
            shader.setUniformf ( "u_contrast", MapController.getInstance ( ).lowScale );
            shader.setUniformf ( "u_luminosity", MapController.getAmbientColor ( ).x,
                    MapController.getAmbientColor ( ).y,
                    MapController.getAmbientColor ( ).z );
        }
    
        // The program is ended right after the draw, so no program stays bound between render
        // calls or after the pass.
        renderable.meshPart.mesh.render ( shader, GL20.GL_TRIANGLES );
        shader.end ( );
    }
    
    // Puts blending back to disabled and re-enables depth writes, undoing what begin changed for
    // the pass.
    @Override
    public void end ( ) {
        renderContext.setBlending ( false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
        renderContext.setDepthMask ( true );
    }
    
    // Frees both GPU programs; the instance cannot render afterwards.
    @Override
    public void dispose ( ) {
        textureShader.dispose ( );
        colorShader.dispose ( );
    }
    
}
