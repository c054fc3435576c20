/*
 * Creates an OpenGL ES 3 framebuffer with a color renderbuffer and a depth renderbuffer, each
 * multisampled at a fixed count of 2 and sized width by height. Color uses RGBA8 and depth uses
 * 32-bit float. The constructor checks completeness and, on failure, deletes what it made and
 * throws; on success it leaves the default framebuffer bound. dispose deletes all three GL
 * objects, and unbind returns drawing to the default framebuffer at the back buffer's size.
 */
package app.render.shader2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

public class MultisampleFramebuffer {
    public final int width;
    public final int height;
    public final int colorBuffer;
    public final int depthBuffer;
    public final int framebuffer;

    public MultisampleFramebuffer(final int width, final int height) {
        this.height = height;
        this.width = width;

        this.framebuffer = Gdx.gl30.glGenFramebuffer();
        // Must be bound before attaching, since glFramebufferRenderbuffer attaches to the
        // currently bound framebuffer.
        Gdx.gl30.glBindFramebuffer(GL20.GL_FRAMEBUFFER, this.framebuffer);


        this.colorBuffer = Gdx.gl30.glGenRenderbuffer();
        // Storage is allocated for whichever renderbuffer is bound, so each renderbuffer is bound
        // just before its storage call.
        Gdx.gl30.glBindRenderbuffer(GL20.GL_RENDERBUFFER, this.colorBuffer);
        Gdx.gl30.glRenderbufferStorageMultisample(GL20.GL_RENDERBUFFER, 2, GL30.GL_RGBA8, width, height);
        Gdx.gl30.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, GL20.GL_RENDERBUFFER, this.colorBuffer);

        this.depthBuffer = Gdx.gl30.glGenRenderbuffer();
        Gdx.gl30.glBindRenderbuffer(GL20.GL_RENDERBUFFER, this.depthBuffer);
        Gdx.gl30.glRenderbufferStorageMultisample(GL20.GL_RENDERBUFFER, 2, GL30.GL_DEPTH_COMPONENT32F, width, height);
        Gdx.gl30.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER, GL20.GL_DEPTH_ATTACHMENT, GL20.GL_RENDERBUFFER, this.depthBuffer);
        // Status is checked after both attachments are in place; any incomplete state throws, after
        // the GL objects already created are unbound and deleted.
        final int result = Gdx.gl.glCheckFramebufferStatus(GL20.GL_FRAMEBUFFER);
        if (result != GL20.GL_FRAMEBUFFER_COMPLETE) {
            Gdx.gl30.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
            Gdx.gl30.glBindRenderbuffer(GL20.GL_RENDERBUFFER, 0);
            // All three ids are assigned by this point, so dispose deletes every object created
            // above.
            dispose();
            switch (result) {
                case GL20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                    throw new IllegalStateException("frame buffer couldn't be constructed: incomplete attachment");
                case GL20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
                    throw new IllegalStateException("frame buffer couldn't be constructed: incomplete dimensions");
                case GL20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                    throw new IllegalStateException("frame buffer couldn't be constructed: missing attachment");
                case GL20.GL_FRAMEBUFFER_UNSUPPORTED:
                    throw new IllegalStateException("frame buffer couldn't be constructed: unsupported combination of formats");
                default:
                    throw new IllegalStateException("frame buffer couldn't be constructed: unknown error " + result);
            }
        }
        // On success only the framebuffer is unbound; the depth renderbuffer remains the bound
        // renderbuffer.
        Gdx.gl30.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
    }

    public void dispose() {
        Gdx.gl30.glDeleteFramebuffer(this.framebuffer);
        Gdx.gl30.glDeleteRenderbuffer(this.colorBuffer);
        Gdx.gl30.glDeleteRenderbuffer(this.depthBuffer);
    }

    public void unbind() {
        Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        // Resets the viewport to the full back buffer, whatever width and height were in use
        // before.
        Gdx.gl30.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
    }
}
