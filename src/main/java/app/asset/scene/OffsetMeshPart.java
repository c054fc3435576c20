/*
 * A MeshPart with a 2D offset that ModelBuilder2 fills from a part's meshMaterial x and y.
 */
package app.asset.scene;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;

public class OffsetMeshPart extends MeshPart {

    public float offsetX;
    public float offsetY;
}
