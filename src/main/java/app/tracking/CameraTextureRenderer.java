/*
 * Draws an external OES texture as a screen-sized quad through an orthographic camera. The
 * constructor compiles the shader, allocates one texture name on unit 0 and creates a mesh whose
 * positions are all zero, so nothing is visible until fitToScreen sizes the quad. fitToScreen
 * computes viewWidth and viewHeight, then updateVertices rebuilds and rotates the quad; render
 * binds the texture and draws it. Every method issues GL calls and needs a current GL context.
 */
package app.tracking;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public class CameraTextureRenderer implements Disposable {
    public final ShaderProgram shader;
    public final Camera camera;
    public final Mesh mesh;
    public final int[] textureId;
    public int viewWidth, viewHeight;

    public CameraTextureRenderer() {
        textureId = new int[1];
        shader = new ShaderProgram(
                "" +
                        "attribute highp vec4 a_position; \n" +
                        "attribute highp vec2 a_texCoord0;" +
                        "uniform highp mat4 camTransform;" +
                        "varying highp vec2 varTexCoordinate;" +

                        "void main() \n" +
                        "{ \n" +
                        " gl_Position = camTransform * a_position; \n" +
                        " varTexCoordinate = a_texCoord0;\n" +
                        "} \n",

                "" +
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "uniform samplerExternalOES texture;\n" +
                        "varying highp vec2 varTexCoordinate;\n" +

                        "void main()                 \n" +
                        "{                           \n" +
                        "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n" +
                        "}"
        );

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);

        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        mesh = new Mesh(true, 4, 6,
                VertexAttribute.Position(),
                VertexAttribute.TexCoords(0)
        );

        // Each vertex is x, y, z followed by u, v. v is 1 at the bottom edge and 0 at the top,
        // which flips the image vertically relative to position.
        mesh.setVertices(new float[]{
                0, 0, 0, 0, 1,
                0, 0, 0, 1, 1,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 0
        });

        mesh.setIndices(new short[]{
                0, 1, 2, 2, 3, 0,
        });
    }


    public void fitToScreen(int width, int height, boolean isPortrait, boolean inverse) {

        //Find scale between camera texture and the screen
        final float arScreen = Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
        final float arCamera = isPortrait ? width / (float) height : height / (float) width;

        // Scale fits the matching screen edge. For a 1080x1920 screen (ratio 1.78) and a 1920x1080
        // portrait frame (ratio 1.78) the ratios tie, so scale = 1920 / 1920 = 1.0. The view is
        // then 1920x1080 until its -90 degree turn makes it cover 1080x1920.
        final float scale = arScreen < arCamera
                ? Gdx.graphics.getWidth() / (float) (isPortrait ? height : width)
                : Gdx.graphics.getHeight() / (float) (isPortrait ? width : height);

        Vector2 scaled = new Vector2(width * scale, height * scale);
        // The casts truncate, so fractional sizes round toward zero.
        this.viewWidth = (int) scaled.x;
        this.viewHeight = (int) scaled.y;
        updateVertices(isPortrait, inverse);
    }

    @Override
    public void dispose() {
        shader.dispose();
        mesh.dispose();
        GLES20.glDeleteTextures(1, textureId, 0);
    }

    public void updateVertices(boolean isPortrait, boolean flip) {
        // Integer division happens before the float conversion. An odd width such as 1081 gives
        // -540, so the quad sits half a pixel off centre.
        float left = -viewWidth / 2;
        float bot = -viewHeight / 2;
        // Positions are rewritten from scratch before rotating, so repeated calls don't stack
        // rotations.
        mesh.setVertices(new float[]{
                left, bot, 0, 0, 1,
                left + viewWidth, bot, 0, 1, 1,
                left + viewWidth, bot + viewHeight, 0, 1, 0,
                left, bot + viewHeight, 0, 0, 0
        });
        Matrix4 trans = new Matrix4();
        // Portrait turns the quad -90 degrees about Z, and flip adds 180, giving 90 when both are
        // set.
        if (isPortrait) trans.rotate(Vector3.Z, -90f);
        if (flip) trans.rotate(Vector3.Z, 180f);

        mesh.transform(trans);
        camera.update();
    }

    public void render() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
        shader.begin();
        shader.setUniformMatrix("camTransform", camera.combined);
        mesh.render(shader, GLES20.GL_TRIANGLES);
        shader.end();
    }
}
