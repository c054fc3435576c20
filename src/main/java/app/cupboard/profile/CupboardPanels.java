/*
 * Places fixed-size surrounding panels, side walls, a floor and an optional upper filler, around a
 * cupboard frame. The frame's length, depth and thickness set their sizes and positions. The
 * composite's own bounding boxes are always reset and never grown, so it reports no extent of its
 * own.
 */
package app.cupboard.profile;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.collision.obb.OrientedBoundingBox;
import app.scene.objects.Panel;
import scene.mesh.PointCloud;

public class CupboardPanels extends ComposedObj {

    /**
     * Surrounding panels placed around the cupboard frame
     */
    public CupboardPanels(RailsModel parent, CupboardFrame frame){

        super(parent);
        this.frame = frame;

        // Half the top rail's X extent. Together with the 18-unit margin and minus the thickness,
        // it sets the Z position of the wall panels.
        float halfBahiaWidth = PointCloud.getDimensions(frame.topRailPoints).x / 2.0f;

        // 1 - Side panels
        Panel floor = new Panel(this, 2000.0f, 10.0f, frame.depth, frame.settings.nicheMaterial);
        floor.setRotation(Vector3.X, -90f, true);
        // The two 2000-wide side panels sit at ±(length/2 + 1000), one on each side of the frame.
        floor.setPosition(frame.length * 0.5f + 1000f , frame.depth * 0.5f, -frame.thickness + halfBahiaWidth + 18f, true);

        Panel roof = new Panel(this, 2000.0f, 10.0f, frame.depth, frame.settings.nicheMaterial);
        roof.setRotation(Vector3.X, -90f, true);
        roof.setPosition(-frame.length * 0.5f - 1000f , frame.depth * 0.5f, -frame.thickness + halfBahiaWidth + 18f, true);

        // 2 - Floor
        Panel leftSpacer = new Panel(this, frame.length + 4000f, 10.0f, frame.thickness + 3000.0f, frame.settings.floorMaterial);
        // The floor is 3000 deeper than the frame thickness. Its Z centre is -thickness +
        // (thickness + 3000)/2.
        leftSpacer.setPosition(0.0f, -5.0f,  -frame.thickness + (frame.thickness + 3000f) * 0.5f, true);

        // 3 - Upper panel (for shallow niches)
        if (frame.depth < 2500.0f) {
            Panel gap = new Panel(this, frame.length + 4000.0f, 10.0f, 2500.0f - frame.depth, frame.settings.nicheMaterial);
            gap.setRotation(Vector3.X, -90f, true);
            gap.setPosition(0.0f, frame.depth + (2500.0f - frame.depth) * 0.5f, -frame.thickness + halfBahiaWidth + 18f, true);
        }
    }

    @Override
    public OrientedBoundingBox getObjectBoundingBox() {
        // Returns the box right after reset, without adding the children's bounds.
        boundingBox.reset();
        return boundingBox;
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 spaceMatrix, final Vector3 localScale) {
        worldBoundingBox.reset();
        return worldBoundingBox;
    }

    @Override
    public void updateBoundingBoxes() {
        boundingBox.reset();
        worldBoundingBox.reset();
    }


    /** Cupboard frame */
    public final CupboardFrame frame;
}
