/*
 * Static helper that appends a copy of each corner of a panel's world bounding box to the given
 * array. It never clears the array, so repeated calls accumulate the corners of several panels.
 */
package app.common.scene;

import com.badlogic.gdx.math.Vector3;

import app.scene.objects.Panel;
import d.a.e.a.array.InnerArray;

/**
 * Anchor points of the panels of a layout: the corners of each panel's box in the scene.
 */
public final class PanelAnchors {

    private PanelAnchors() {
    }

    public static void collect(Panel panel, InnerArray<Vector3> anchors) {
        for (Vector3 corner : panel.getWorldBoundingBox().getCorners()) {
            anchors.add(corner.cpy());
        }
    }
}
