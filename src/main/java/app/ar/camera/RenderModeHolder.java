/*
 * Holds the mutable current mode and the listeners of its changes, and sorts the modes by what
 * they draw. mode and listeners are public and are changed by the code that runs the three-round
 * change.
 */
package app.ar.camera;

import com.badlogic.gdx.utils.Array;

/**
 * The view's current render mode and the listeners told when it changes.
 */
public class RenderModeHolder {

    public enum RenderMode {
        RENDER_MODE_VIEWER,
        RENDER_MODE_AR,
        RENDER_MODE_FREEZE,
        RENDER_MODE_EDITOR,
        RENDER_MODE_LINE_EDITOR,
        RENDER_MODE_WHITE_PAGE_EDITOR,
        RENDER_MODE_WHITE_PAGE_VIEWER,
        RENDER_MODE_CORNER_POINTER,
        RENDER_MODE_Y_UP_EDITION;

        /** The modes that track the live camera image: AR and the corner pointer. */
        public final boolean isAR = name().equals("RENDER_MODE_AR") || name().equals("RENDER_MODE_CORNER_POINTER");

        /** The modes that edit lines over a still picture instead of showing the 3D scene. */
        public boolean is2DEditor() {
            // The white page viewer is not an editor, though its editor counterpart is.
            return this == RENDER_MODE_EDITOR || this == RENDER_MODE_LINE_EDITOR || this == RENDER_MODE_WHITE_PAGE_EDITOR;
        }

        /** The modes drawn over a camera picture, live or captured. */
        public boolean hasBackgroundCapture() {
            // Freeze and the white page viewer draw over a captured picture; AR and the corner
            // pointer, the two modes isAR covers, draw over the live one.
            return this == RENDER_MODE_AR || this == RENDER_MODE_FREEZE || this == RENDER_MODE_WHITE_PAGE_VIEWER || this == RENDER_MODE_CORNER_POINTER;
        }
    }

    public RenderMode mode;
    public final Array<ModeChangeListener> listeners = new Array<>();

    public RenderModeHolder(RenderMode mode) {
        this.mode = mode;
    }
}
