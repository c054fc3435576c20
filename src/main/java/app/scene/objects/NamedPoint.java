/*
 * Non-colliding object shown through an external model: the constructor requests that model for
 * itself from the material descriptor via MapController, and takes the descriptor's file name as
 * its name.
 */
package app.scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.render.overlay.CollisionType;
import app.poi.map.MapController;
import asset.AssetDescriptor2;
import app.render.model.ExternalModel3D;

public
class NamedPoint extends AttributedObj
{
    public
    NamedPoint(
            final BasicObj parent,
            final AssetDescriptor2.MaterialDescriptor descriptor
    )
    {
        super( parent );
        this.setPhysicMode( CollisionType.NO_PHYSIC );
        MapController.dispatchEventById( this,
                                         new ExternalModel3D.ExternalModel3DRequest( descriptor ) );
        this.setName( descriptor.fileName );
    }
}
