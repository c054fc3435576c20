/*
 * Common base for renderers that own a RenderContext. bindPass and bindPassWith begin the context
 * and init ends it, so subclasses wrap their own batch begin and end inside that pair. The
 * remaining methods set culling, stencil, colour-mask and depth state, some through the context
 * and some directly on GL.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.model.loader.bones.BoneConfig;
import app.render.pass.shader.ShaderBase;
import app.render.pass2.RenderPass;
import app.render.shader4.UnexpectedArgumentException;
import d.a.e.a.asset.component.ComponentDisposable;

public abstract class BaseRenderer<Option> implements ShaderBase<Option> {
    public final RenderContext renderContext;
    /**
     * Set only by bindPassWith; it keeps the last BoneConfig bound, even through later plain
     * bindPass calls.
     */
    public BoneConfig material;

    public BaseRenderer(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    @Override
    public void init() {
        renderContext.end();
    }

    @Override
    public void bindPass(RenderPass pass) {
        // Any pass other than a CameraAdapter throws before the context is begun.
        if (pass instanceof CameraAdapter) {

        }else{
            throw new UnexpectedArgumentException(this.getClass(), CameraAdapter.class);
        }
        renderContext.begin();
    }

    @Override
    public void bindPassWith(RenderPass pass, ComponentDisposable material) {
        // Only the material's type is checked here, not the pass.
        if (material instanceof BoneConfig) {
            this.material = (BoneConfig) material;
            renderContext.begin();
        } else {
            throw new UnexpectedArgumentException(this.getClass(), BoneConfig.class);
        }
    }

    public void disableCulling() {
        // The context turns culling off for a value that is not a face constant such as GL_BACK.
        renderContext.setCullFace(0);
    }

    public void enableCullBack() {
        renderContext.setCullFace(GL20.GL_BACK);
    }

    public void enableStencilWrite() {
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        // The stencil keeps its value when the stencil or depth test fails and takes the reference
        // value where both pass; mask 0xFF lets all eight bits be written.
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
        Gdx.gl.glStencilMask(0xFF);
    }

    public void setStencilFunc(int ref, int mask) {
        // A fragment passes only where (ref & mask) equals (stored & mask); with ref 1 and mask
        // 0xFF, only pixels marked 1 by an earlier write pass.
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, ref, mask);
    }

    public void disableStencil() {
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    public void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        Gdx.gl20.glColorMask(red, green, blue, alpha);
    }

    public void enableDepthTest() {
        // LEQUAL lets a second pass over the same geometry, at equal depth, still draw.
        renderContext.setDepthTest(GL20.GL_LEQUAL);
    }

    public void enableDepthWrite() {
        Gdx.gl.glDepthMask(true);
    }

    public void disableDepthWrite() {
        Gdx.gl.glDepthMask(false);
    }
}
