/*
 * Declares a background that does nothing. Its orientation hook and every lifecycle override have
 * empty bodies, so it can fill any OrientedBackground slot without drawing anything or holding
 * resources.
 */
package app.background.variant;

import app.background.BackgroundBase;
import app.render.pass.shader.BackgroundShader;

public class NullBackdrop extends BackgroundBase.OrientedBackground {
    @Override // app.background.BackgroundBase.OrientedBackground
    public void applyOrientation(BackgroundShader shader) {
    }

    @Override // app.background.BackgroundBase
    public void dispose() {
    }

    @Override // app.background.BackgroundBase
    public void release() {
    }

    @Override // app.background.BackgroundBase
    public void prepare() {
    }

    @Override // app.background.BackgroundBase
    public void resize(int width, int height) {
    }
}
