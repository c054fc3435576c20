/*
 * Writes a depth mask from a texture. When maskTexture is set, render draws a screen-sized quad
 * with colour writes off. The fragment shader discards pixels whose mask red value is above 0.5,
 * so only the remaining pixels receive depth. init must run first: it compiles the shader, creates
 * quadMesh and sets the orthographic projection from the screen size. resize refills the quad and
 * projection for a new size, and the other listener hooks do nothing. fillQuad is static and also
 * fills the quad in SelectionOutlineShader.
 */
package app.render.shader;

import app.layout.arranger.CameraListener;
import app.render.ScreenMetrics;
import render.shader.texture.util.Closeables;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class MaskedTextureLayer implements CameraListener {
    public Mesh quadMesh;
    public ShaderProgram shader;
    /**
     * render draws nothing while this is null.
     */
    public Texture maskTexture = null;
    public Matrix4 projection = null;

    @Override // app.layout.arranger.CameraListener
    public void onStart() {
    }

    @Override // app.layout.arranger.CameraListener
    public void onStop() {
    }

    /**
     * Writes six vertices of five floats each (x, y, z, u, v) as two triangles. Together they
     * cover the rectangle from (x, y) to (x+width, y+height), with uv 0,0 at (x, y) and uv 1,1 at
     * the opposite corner. The mesh needs room for six vertices in a position-3, texcoord-2
     * layout. For 0, 0, 800, 600 the first triangle is (0,600), (800,600), (0,0) and the second is
     * (800,600), (800,0), (0,0).
     */
    public static void fillQuad(Mesh quad, float x, float y, float width, float height, float z) {
        float[] verts = new float[30];
        verts[0] = x;
        verts[1] = height + y;
        verts[2] = z;
        verts[3] = 0.0f;
        verts[4] = 1.0f;
        verts[5] = width + x;
        verts[6] = height + y;
        verts[7] = z;
        verts[8] = 1.0f;
        verts[9] = 1.0f;
        verts[10] = x;
        verts[11] = y;
        verts[12] = z;
        verts[13] = 0.0f;
        verts[14] = 0.0f;
        verts[15] = width + x;
        verts[16] = height + y;
        verts[17] = z;
        verts[18] = 1.0f;
        verts[19] = 1.0f;
        verts[20] = width + x;
        verts[21] = y;
        verts[22] = z;
        verts[23] = 1.0f;
        verts[24] = 0.0f;
        verts[25] = x;
        verts[26] = y;
        verts[27] = z;
        verts[28] = 0.0f;
        verts[29] = 0.0f;
        quad.setVertices(verts);
    }

    @Override // app.layout.arranger.CameraListener
    public void init() {
        ScreenMetrics canvas = Closeables.getScreenMetrics();
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        this.shader = new ShaderProgram("#ifdef GL_ES                                                                       \nprecision highp float;                                                             \n#endif                                                                             \nattribute vec4 a_position;                                                         \nattribute vec2 a_texCoord0;                                                        \nuniform mat4 u_projTrans;                                                          \nvarying vec2 v_texCoords;                                                          \nvoid main() {                                                                      \n    v_texCoords = a_texCoord0;                                                     \n    gl_Position = u_projTrans * a_position;                                        \n}                                                                                  \n", "#ifdef GL_ES                                                                       \nprecision highp float;                                                             \n#endif                                                                             \nvarying vec2 v_texCoords;                                                          \nuniform sampler2D u_texture;                                                       \nvoid main() {                                                                      \n        vec3 color = texture2D(u_texture, v_texCoords).rgb;                        \n        if (color.x > 0.5)                                                         \n            discard;                                                               \n        else                                                                       \n            gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);                               \n}                                                                                  \n");
        // A compile failure throws with the shader log instead of leaving a program that cannot be
        // used.
        if (!this.shader.isCompiled()) {
            throw new GdxRuntimeException(this.shader.getLog());
        }
        // A static mesh with room for the six vertices fillQuad writes, and no indices.
        this.quadMesh = new Mesh(true, 6, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
        fillQuad(this.quadMesh, 0.0f, 0.0f, width, height, 0.0f);
        this.projection = new Matrix4();
        // One unit per pixel, with the origin at the bottom-left, matching the quad's coordinates.
        this.projection.setToOrtho2D(0.0f, 0.0f, width, height);
    }

    @Override // app.layout.arranger.CameraListener
    public void resize(int width, int height) {
        // quadMesh must already exist, so resize only works after init; projection is created here
        // if it is missing.
        fillQuad(this.quadMesh, 0.0f, 0.0f, width, height, 0.0f);
        if (this.projection == null) {
            this.projection = new Matrix4();
        }
        this.projection.setToOrtho2D(0.0f, 0.0f, width, height);
    }

    @Override // app.layout.arranger.CameraListener
    public void render(boolean isCameraActive) {
        // Depth testing is turned on here and left on for later passes.
        if (this.maskTexture != null) {
            // The colour mask is cleared so only depth is written, and
            // restored afterwards so later passes draw colour again.
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl20.glColorMask(false, false, false, false);
            // The mask is bound to texture unit 0, matching the u_texture value set below.
            this.maskTexture.bind(0);
            this.shader.begin();
            this.shader.setUniformMatrix("u_projTrans", this.projection);
            this.shader.setUniformi("u_texture", 0);
            // Drawn as a fan from the first (top-left) vertex, the six vertices give four
            // triangles whose union is the full rectangle.
            this.quadMesh.render(this.shader, GL20.GL_TRIANGLE_FAN);
            this.shader.end();
            Gdx.gl20.glColorMask(true, true, true, true);
        }
    }

    @Override // app.layout.arranger.CameraListener
    public void onPause() {
    }

    @Override // app.layout.arranger.CameraListener
    public void onResume() {
    }

    @Override // app.layout.arranger.CameraListener
    public void onDestroy() {
    }

    @Override // app.layout.arranger.CameraListener
    public void onShow() {
    }

    @Override // app.layout.arranger.CameraListener
    public void onHide() {
    }
}
