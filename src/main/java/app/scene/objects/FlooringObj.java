/*
 * Cursor object that follows the camera's gaze on each update while visible. In floor mode it sits
 * where the view segment meets the y = 0 plane and turns to face back toward the camera in the
 * ground plane. In axis mode it slides along axis from pivot according to the camera's elevation
 * angle. Each matrix update reports the new world position to callback2 when one is set.
 */
package app.scene.objects;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.render.overlay.CollisionType;
import app.poi.map.MapController;
import app.ar.camera.SceneCamera;
import app.scene.finder.SquareViewFinder3D.SquareFinderType;

public
class FlooringObj extends TouchableObj
{

    public final Vector3         hitPoint   = new Vector3();
    public       Plane           floorPlane;
    public       PerspectiveCamera camera;
    public SupportType  supportType;
    public PositionListener callback2;
    public  Vector3          lastPosition;
    public Vector3 axis;
    public Vector3 pivot;

    public
    enum SupportType
    {
        SUPPORT_FLOOR,
        SUPPORT_AXIS
    }

    public
    interface PositionListener
    {
        public
        void onPositionChanged(final Vector3 pPosition);
    }

    /**
     * The object has no physics and is not a physical support. It starts in floor mode on the
     * plane through the origin with normal Y, and requests a square finder representation for
     * itself.
     */
    public
    FlooringObj(final BasicObj pParent, final PerspectiveCamera pCamera)
    {
        super( pParent );
        this.setPhysicMode( CollisionType.NO_PHYSIC );
        this.setPhysicalSupport( false );
        this.supportType = SupportType.SUPPORT_FLOOR;
        this.floorPlane = new Plane( Vector3.Y, Vector3.Zero );
        this.camera = pCamera;
        MapController.dispatchEventById( this,
                                         new SquareFinderType() );
        this.lastPosition = new Vector3();
        this.enabled = true;
    }

    @Override
    public
    void update(final SceneCamera pCamera)
    {
        if (this.isVisible)
        {
            final Vector3 start = this.camera.position.cpy();
            // The view segment runs along the camera direction, for a length scaled by the
            // camera's squared distance from the origin.
            final Vector3 end = start.cpy()
                    .add( this.camera.direction.cpy().scl( start.len2() ) );
            switch (this.supportType)
            {
                case SUPPORT_FLOOR:
                    if (Intersector.intersectSegmentPlane( start, end, this.floorPlane, this.hitPoint ))
                    {
                        this.setPosition( this.hitPoint.x, this.hitPoint.y, this.hitPoint.z, false );
                    }
                    // This is the camera direction with x and z negated and y dropped, so the
                    // object's Z axis turns toward the camera in the ground plane.
                    Vector3 dir = this.camera.direction.cpy().scl( -1, 0, -1 ).nor();
                    this.setRotation( Vector3.Z.cpy(), dir, false );
                    break;
                case SUPPORT_AXIS:
                    final Vector3 cameraAxis = end.cpy().sub( start ).nor();
                    final Vector3 axisDirection = this.pivot.cpy().add( 0, start.y, 0 )
                            .sub( start )
                            .nor();
                    final float dot = cameraAxis.dot( axisDirection );
                    // The object only moves when the camera looks toward the pivot side; otherwise
                    // it keeps its last position.
                    if (dot > 0)
                    {
                        final Vector3 cameraXZ = cameraAxis.cpy().scl( 1, 0, 1 );
                        // cameraAxis has unit length, so this is the angle between the view and
                        // its horizontal projection.
                        final double angl = Math.acos( cameraAxis.dot( cameraXZ ) / cameraXZ.len() );

                        // Sign depends on whether the camera looks up or down
                        final float sign = (cameraAxis.cpy().dot( Vector3.Y ) < 0) ? -1 : 1;

                        final double dist = new Vector3( this.pivot.x - start.x, 0, this.pivot.z - start.z ).len();
                        // Height along the axis is tan(angle) · horizontal distance · sign, plus
                        // the camera height. A camera at y 1.5 looking 45° down at a pivot 2 away
                        // gives 1 · 2 · -1 + 1.5 = -0.5.
                        final Vector3 pos = this.pivot.cpy()
                                .add( this.axis.cpy().nor().scl( (float) ((Math.tan( angl ) * dist * sign) + start.y) ) );
                        this.setPosition( pos.x, pos.y, pos.z, false );
                    }
                    break;
            }
        }
        super.update( pCamera );
    }

    @Override
    public
    void updateMatrix()
    {
        super.updateMatrix();

        if (this.callback2 != null)
        {
            this.lastPosition = this.getWorldPosition();
            this.callback2.onPositionChanged( this.lastPosition );
        }
    }
}
