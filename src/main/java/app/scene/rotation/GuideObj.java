package app.scene.rotation;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.scene.primitives.FloorGrid;

public class GuideObj extends ComposedObj {
    /**
     * Composite guide object shown while rotating.
     */
    public GuideObj(BasicObj holder) {
        super(holder);
        // the grid is created with this object as its parent
        new FloorGrid(this, 20000.0F, 40, FloorGrid.WHITE);
    }
}
