/*
 * Draws each mesh as a flat, single-coloured silhouette that is pushed outward or towards the
 * camera, so it can show as an outline around the normally shaded model. One of two GPU programs
 * is chosen by scaledOutline: the scaled one offsets vertices along a_alignedNormal in proportion
 * to camera distance, and the fixed one moves them a constant 0.4 units towards the camera. The
 * call order begin, then render per object, then end is required. begin binds the chosen program
 * and uploads the per-frame uniforms, render uploads the world and normal matrices and draws
 * triangles, and end unbinds the same program.
 */
package app.render.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import javax.annotation.Nonnull;

import app.math.vector.vec4.Color2;
import app.render.scene.SceneRenderer;
import app.render.scene2.SceneSettings;

@SuppressWarnings ( "NewApi" )
public class OutlineShader implements Shader {
    
    // Static scratch matrix shared by every instance; render overwrites it with the normal matrix
    // before each upload, so it carries no value between objects.
    public final static Matrix3 normalMatrix = new Matrix3();
    // Selects the program in begin, render and end alike, so it must not change between begin and
    // end or a different program would be ended than the one begun.
    public boolean scaledOutline = true;
    // Pushes vertices out along their aligned normals, scaled by the distance to the camera
    public final ShaderProgram scaledShader = new ShaderProgram (
            "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \n#if defined(tangentFlag) && defined(binormalFlag)                                  \n    attribute vec3 a_tangent;                                                      \n    attribute vec3 a_binormal;                                                     \n#endif                                                                             \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec3 a_alignedNormal;                                        \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nuniform mat3 u_normalTrans;                                            \nuniform float u_scale;                                                 \nuniform vec3 u_camPos;                                                 \nvoid main() {                                                          \n    // world space position                                            \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    worldPos.xyz += u_scale * distance(worldPos.xyz, u_camPos) * (u_normalTrans * normalize(a_alignedNormal));\n    // finish                                                          \n    gl_Position = u_projection * worldPos;                             \n}",
            "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nuniform vec4 u_selectionColor;                                         \nvoid main() {                                                          \n    gl_FragColor = u_selectionColor;                                   \n}                                                                      \n"
    );
    // Built in the constructor only after scaledShader, which the field initializer creates first,
    // has been checked, so a scaled compile error is reported before this program is built.
    public final ShaderProgram fixedShader;
    // Kept from begin so render can switch face culling per object.
    public RenderContext renderContext;
    
    // Both programs compile on construction, and any compile failure throws with the GLSL log as
    // its message, so an instance never exists with a broken program.
    public OutlineShader ( ) {
        if ( !scaledShader.isCompiled ( ) ) {
            throw new GdxRuntimeException ( scaledShader.getLog ( ) );
        }
        // Moves vertices a fixed distance towards the camera
        fixedShader = new ShaderProgram (
                "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \n#if defined(tangentFlag) && defined(binormalFlag)                                  \n    attribute vec3 a_tangent;                                                      \n    attribute vec3 a_binormal;                                                     \n#endif                                                                             \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec3 a_alignedNormal;                                        \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nuniform mat3 u_normalTrans;                                            \nuniform float u_scale;                                                 \nuniform vec3 u_camPos;                                                 \nvoid main() {                                                          \n    // world space position                                            \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    worldPos.xyz += 0.4 * normalize(u_camPos - worldPos.xyz);\n    // finish                                                          \n    gl_Position = u_projection * worldPos;                             \n}",
                "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nuniform vec4 u_selectionColor;                                         \nvoid main() {                                                          \n    gl_FragColor = u_selectionColor;                                   \n}                                                                      \n"
        );
        if ( !fixedShader.isCompiled ( ) ) {
            throw new GdxRuntimeException ( fixedShader.getLog ( ) );
        }
    }
    
    // Sets the uniforms that stay the same for every object in the pass, leaving the chosen
    // program bound for the render calls that follow.
    @Override
    public void begin (
            @Nonnull final Camera camera,
            @Nonnull final RenderContext renderContext ) {
        this.renderContext = renderContext;
        final ShaderProgram shader = scaledOutline ? scaledShader : fixedShader;
        shader.begin ( );
        shader.setUniformMatrix ( "u_projection", camera.combined );
        // The outline colour comes from the scene's background colour setting and is passed to the
        // fragment shader's u_selectionColor, which is written unchanged to every fragment.
        final Color2 color = SceneSettings.backgroundColor;
        shader.setUniformf ( "u_selectionColor", color.alpha, color.red, color.green, color.blue );
        // The scaled program needs the camera position to measure the distance for each vertex,
        // and the fixed program needs it for the direction towards the camera.
        shader.setUniformf ( "u_camPos", camera.position );
        if ( scaledOutline ) {
            // Dividing by the far plane keeps the outline width proportional to the view range;
            // for example, scale 0.5 and far 1000 give u_scale 0.05, so a vertex 20 units from the
            // camera moves 0.05 × 20 = 1 unit along its normal.
            shader.setUniformf ( "u_scale", SceneSettings.scale / camera.far * 100f );
        }
    }
    
    // Returning 0 ranks this shader equal to any other, so it gives no ordering preference when
    // renderables are sorted.
    @Override
    public int compareTo (
            @Nonnull final Shader shader ) {
        return 0;
    }
    
    // Accepts every renderable; the filtering of blended and shadow materials is done inside
    // render instead.
    @Override
    public boolean canRender (
            @Nonnull final Renderable renderable ) {
        return true;
    }
    
    // Nothing to prepare, because both programs are compiled in the constructor.
    @Override
    public void init ( ) {
    }
    
    // userData must be a SceneRenderer.RenderRequest, or the cast throws a ClassCastException.
    @Override
    public void render ( @Nonnull final Renderable renderable ) {
        // Skips a material that carries a BlendingAttribute unless its request's options have
        // blend set, so those transparent parts get no outline.
        if ( ! ( (SceneRenderer.RenderRequest) renderable.userData ).material.blend &&
                renderable.material.has ( BlendingAttribute.Type ) ) {
            return;
        }
    
        // Shadow geometry, which ShadowShader draws, is never outlined.
        if ( renderable.material.id.equals ( "Material__Shadow" ) ) {
            return;
        }
    
        // A negative 3×3 determinant means the transform mirrors the mesh, which reverses triangle
        // winding, so front faces are culled for that draw in fixed mode to keep the correct side
        // visible.
        if ( !scaledOutline && renderable.worldTransform.det3x3 ( ) < 0 ) {
            renderContext.setCullFace ( GL20.GL_FRONT );
        }
        final ShaderProgram shader = scaledOutline ? scaledShader : fixedShader;
        // The world matrix is sent as a copy of the renderable's transform.
        shader.setUniformMatrix ( "u_world", renderable.worldTransform.cpy ( ) );
        if ( scaledOutline ) {
            // The inverse transpose of the upper 3×3 keeps normals perpendicular to surfaces under
            // non-uniform scale; Matrix3.inv throws if the transform is singular, for example when
            // one axis is scaled to zero.
            shader.setUniformMatrix ( "u_normalTrans", normalMatrix.set (
                    renderable.worldTransform ).inv ( ).transpose ( ) );
        }
    
        renderable.meshPart.mesh.render ( shader, GL20.GL_TRIANGLES );
    
        // Back-face culling is restored after every draw, undoing the per-object GL_FRONT switch
        // so the next object starts from the default.
        renderContext.setCullFace ( GL20.GL_BACK );
    }
    
    // Ends the program selected by the current scaledOutline, which matches the one begun only if
    // the flag was left unchanged.
    @Override
    public void end ( ) {
        final ShaderProgram shader = scaledOutline ? scaledShader : fixedShader;
        shader.end ( );
    }
    
    // Frees both GPU programs; the instance cannot render afterwards.
    @Override
    public void dispose ( ) {
        fixedShader.dispose ( );
        scaledShader.dispose ( );
    }
}
