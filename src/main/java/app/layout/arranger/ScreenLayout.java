/*
 * Holds the three rectangles as public fields, each set on its own through a setter.
 */
package app.layout.arranger;

import com.badlogic.gdx.math.Rectangle;

/**
 * The parts of the screen the 3D view may use, as the screen dimension command hands them: the
 * screen, full and POI rectangles, kept by reference.
 */
public class ScreenLayout {
    public Rectangle screenRect;
    public Rectangle fullRect;
    public Rectangle poiRect;

    /**
     * Null is stored as given; no setter checks or copies its argument.
     */
    public void setScreenRect(Rectangle screenRect) {
        this.screenRect = screenRect;
    }

    public void setFullRect(Rectangle fullRect) {
        this.fullRect = fullRect;
    }

    public void setPoiRect(Rectangle poiRect) {
        this.poiRect = poiRect;
    }
}
