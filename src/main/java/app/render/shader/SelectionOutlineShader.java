/*
 * Post-processes an offscreen image. frameBuffer is a screen-sized colour-and-depth target, and
 * each render draws a full-screen quad that samples its colour texture, mixing an outline colour
 * in where alpha changes sharply. Every size is fixed at construction from the screen metrics: the
 * framebuffer, the orthographic projection held by spriteBatch, and the quad filled by
 * MaskedTextureLayer.fillQuad. Calls go begin, render, end. begin binds the framebuffer texture to
 * unit 0 and starts the program, render sets the uniforms and draws, and end stops the program.
 */
package app.render.shader;

import app.math.vector.vec4.Color2;
import app.render.ScreenMetrics;
import app.render.scene2.SceneSettings;
import render.shader.texture.util.Closeables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class SelectionOutlineShader implements Shader {
    public FrameBuffer frameBuffer;
    public final Mesh quadMesh;
    public final ShaderProgram shader;
    /**
     * Serves here as the holder of the projection matrix that render passes as u_projTrans, and is
     * released in dispose.
     */
    public final SpriteBatch spriteBatch;

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void init() {
    }

    public SelectionOutlineShader() {
        int w;
        int h;
        ScreenMetrics canvas = Closeables.getScreenMetrics();
        w = (int) canvas.getWidth();
        h = (int) canvas.getHeight();
        // RGBA8888 keeps the alpha channel that the outline detection reads; the final argument
        // requests a depth attachment.
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, true);
        this.frameBuffer = frameBuffer;
        // Linear filtering blends neighbouring texels for the offset samples the fragment shader
        // takes.
        frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        SpriteBatch spriteBatch = new SpriteBatch();
        this.spriteBatch = spriteBatch;
        spriteBatch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, w, h);
        Mesh mesh = new Mesh(true, 6, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
        this.quadMesh = mesh;
        MaskedTextureLayer.fillQuad(mesh, 0.0f, 0.0f, w, h, 0.0f);
        // The fragment shader reads alpha 0.003 texture units left, right, below and above each
        // pixel. The larger of the horizontal and vertical differences sets how far the colour
        // moves toward u_selection_color, and this only applies where the pixel's own alpha is
        // above 0.5. For example, with pixel alpha 1, left sample 0 and right sample 1, the edge
        // strength is 1 and the pixel becomes the selection colour. On a 1000-pixel-wide buffer,
        // 0.003 is 3 pixels. Output alpha is always 1.
        this.shader = new ShaderProgram("#ifdef GL_ES                                                               \nprecision highp float;                                                     \n#endif                                                                     \nattribute vec4 a_position;                                                 \nattribute vec4 a_color;                                                    \nattribute vec2 a_texCoord0;                                                \nuniform mat4 u_projTrans;                                                  \nvarying vec4 v_color;                                                      \nvarying vec2 v_texCoords;                                                  \nvoid main() {                                                              \n    v_color = a_color;                                                     \n    v_texCoords = a_texCoord0;                                             \n    gl_Position = u_projTrans * a_position;                                \n}                                                                          \n", "#ifdef GL_ES                                                               \nprecision highp float;                                                     \n#endif                                                                     \nvarying vec4 v_color;                                                      \nvarying vec2 v_texCoords;                                                  \nuniform sampler2D u_texture;                                               \nuniform vec4 u_selection_color;                                            \nvec3 selectionEffect(vec3 color) {                                         \n    float a = texture2D(u_texture, v_texCoords).a > 0.5 ? 1.0 : 0.0;       \n    vec4 c1 = texture2D(u_texture, v_texCoords - vec2(0.003, 0.0));        \n    vec4 c2 = texture2D(u_texture, v_texCoords + vec2(0.003, 0.0));        \n    vec4 c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.003));        \n    vec4 c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.003));        \n    vec2 sobel = vec2(-(c1.w - c2.w), c3.w - c4.w);                        \n    float sobeli = max(abs(sobel.x), abs(sobel.y));                        \n    vec3 selColor = mix(color,u_selection_color.xyz, sobeli);              \n    return mix(color, selColor, a);                                        \n}                                                                          \nvoid main() {                                                              \n    vec4 color = texture2D(u_texture, v_texCoords);                        \n    color.rgb = selectionEffect(color.rgb);                                \n    gl_FragColor = vec4(color.rgb, 1.0);                                   \n}                                                                          \n");
        if (!this.shader.isCompiled()) {
            throw new GdxRuntimeException(this.shader.getLog());
        }
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void begin(Camera camera, RenderContext context) {
        // Unit 0 matches the u_texture value that render sets.
        this.frameBuffer.getColorBufferTexture().bind(0);
        this.shader.begin();
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public void dispose() {
        FrameBuffer frameBuffer = this.frameBuffer;
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        this.spriteBatch.dispose();
        this.quadMesh.dispose();
        this.shader.dispose();
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void end() {
        this.shader.end();
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public int compareTo(Shader other) {
        // Reports no ordering preference against any other shader.
        return 0;
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public boolean canRender(Renderable instance) {
        // Accepts every renderable; render ignores its argument and always draws the same
        // full-screen quad.
        return true;
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void render(Renderable renderable) {
        this.shader.setUniformMatrix("u_projTrans", this.spriteBatch.getProjectionMatrix());
        // The outline colour is read from SceneSettings.backgroundColor on every draw, so a change
        // shows on the next frame.
        Color2 selection = SceneSettings.backgroundColor;
        this.shader.setUniformi("u_texture", 0);
        this.shader.setUniformf("u_selection_color", selection.alpha, selection.red, selection.green, selection.blue);
        // Draws the six vertices fillQuad wrote as two triangles.
        this.quadMesh.render(this.shader, GL20.GL_TRIANGLES);
    }
}
