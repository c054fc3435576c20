/*
 * Base of point markers attached to furniture. Each holds a local direction, an icon scale and a
 * state, and every update projects its world position to the screen and moves its widget
 * representations there. Representations are requested through MapController events: an icon actor
 * from createRepresentation, and a debug arrow when the state becomes POI_DEBUG. Ray picking uses
 * a cached oriented box built from the world position and direction, refreshed when the position
 * moves. setState keeps the prior state so refresh can swap back, and POI_DEBUG blocks hide and
 * show.
 */
package app.scene.objects;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.collision.obb.OrientedBoundingBox;
import app.render.overlay.RenderVisitor;
import app.render.Constants;
import app.poi.map.MapController;
import app.report.layout.PoiActor;
import app.cupboard.profile.CupboardDoor;
import app.cupboard.profile.RailsModel;
import app.ar.camera.SceneCamera;
import app.scene.poi.PoiController.PoiState;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Colors;
import app.render.model.shape.Arrow3D;
import app.ui.widget.Widget;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.render.scene.CameraAdapter;

/**
 @class BasePoint

 Base class for POI diplay in the touchable layout and AR mode
 */
public abstract
class BasePoint extends SimpleObj
{
    public static final String configIconPath = Constants.ASSET_PATH + "poic_add.png";
    public static final String infoIconPath = Constants.ASSET_PATH + "poic_add.png";

    /**
     * Edge lengths of the collider box; its dot product with direction also sets how far the box
     * is offset and enlarged.
     */
    public static final Vector3 DEFAULT_SIZE = new Vector3( 10f,
                                                            10f,
                                                            10f );
    /// Floor direction vector
    public final Vector3          direction         = new Vector3();
    public final Vector2          screenPosition    = new Vector2();
    public final Vector2    cachedPosition    = new Vector2();
    /**
     * Screen coordinates of the world position, rewritten by each update together with
     * cachedPosition and offset.
     */
    public       Vector2    projectedPosition = new Vector2();
    public        PoiState   state;
    /// Icon scale
    public     float      scale;
    public     boolean    enabled           = true; // False when poi are disabled
    /// Last state before state modification
    public PoiState previousState;
    /// Offset of colliders
    public Vector2  offset            = new Vector2();
    /// Bounding box used for Ray collision
    public       OrientedBoundingBox boundingBox;

    /**The component type of the POI**/
    public enum PoiType
    {
        CONFIG_POI,
        INFO_POI
    }

    public
    BasePoint(final BasicObj parent)
    {
        super( parent );
    }

    /**
     * Builds an icon actor config from the type's icon path and the current scale, copies offset
     * into it and dispatches it for this point; any other type throws. Because update overwrites
     * offset with screen coordinates, the values copied depend on whether an update has already
     * run.
     */
    public
    void createRepresentation(final PoiType poiType)
    {
        final PoiActor.ComponentConfig2 actorConfig2;
        switch (poiType)
        {
            case CONFIG_POI:
                actorConfig2 = new PoiActor.ComponentConfig2( configIconPath, poiType, this.scale );
                break;
            case INFO_POI:
                actorConfig2 = new PoiActor.ComponentConfig2( infoIconPath, poiType, this.scale );
                break;
            default:
                throw new GdxRuntimeException( "[ Basepoint ] : Erreur POIRepresentation" );
        }
        final float   x     = this.offset.x;
        final float   y     = this.offset.y;
        final Vector22 offset2 = actorConfig2.offset;
        offset2.x = x;
        offset2.y = y;
        MapController.dispatchEventById( this, actorConfig2 );
    }

    @Override
    public
    void accept(final RenderVisitor pRenderVisitor)
    {
        pRenderVisitor.visit( this );
    }

    public
    float getIconScale()
    {
        return this.scale;
    }

    /**
     * Returns a copy, so the direction field is never rotated in place. Points on rails or doors
     * take the root object's rotation, other parented points take the parent's main object's world
     * rotation, and unparented points get the local direction unchanged.
     */
    public
    Vector3 getWorldDirection()
    {
        if (this.getParent() != null)
        {
            if ((this.getParent() instanceof RailsModel) || (this.getParent() instanceof CupboardDoor))
            {
                return this.direction.cpy().mul( this.getRootParent().getRotation() );
            }
            else
            {
                return this.direction.cpy().mul( this.getParent().mainObj.getWorldRotation() );
            }
        }
        else
        {
            return this.direction.cpy();
        }
    }

    public
    void refresh()
    {
        // setState stores the current state as previous, so this swaps the two: with state B and
        // previous A, refresh leaves state A and previous B.
        this.setState( this.previousState );
    }

    @Override
    public
    OrientedBoundingBox getObjectBoundingBox()
    {
        // The box center sits half of DEFAULT_SIZE·direction along the direction from the
        // position; for a unit direction (0, 1, 0) the dot is 10, so the center is 5 units out.
        return new OrientedBoundingBox( this.getPosition()
                                        .cpy()
                                        .add( this.direction.cpy()
                                              .setLength( DEFAULT_SIZE.dot( this.direction ) / 2 ) ),
                                        this.direction,
                                        DEFAULT_SIZE );
    }

    @Override
    public
    float getRayIntersection(final Ray pRay)
    {
        final Vector3 vector3 = new Vector3();
        // Returns the distance from the ray origin to the hit point, or -1 when the world box is
        // missed.
        if (this.getWorldBoundingBox().intersectRay( pRay, vector3 ))
        {
            return pRay.origin.dst( vector3 );
        }
        else
        {
            return -1.0f;
        }
    }

    @Override
    public
    OrientedBoundingBox getWorldBoundingBox(
            final Matrix4 parentMatrix,
            final Vector3 offset
    )
    {
        // The box is built once and kept; later calls only move it when its center no longer
        // equals the world position. Both paths set the offset to the world position, apply the
        // root's world rotation, and include the world direction scaled to a third of the dot
        // product: 10 / 3 ≈ 3.33 for a unit axis direction.
        if (this.boundingBox == null)
        {
            this.boundingBox = new OrientedBoundingBox( this.getWorldPosition(),
                                                        this.getWorldDirection(),
                                                        DEFAULT_SIZE );
            this.boundingBox.offset.set( this.getWorldPosition() );
            // Rotate the bounding box according to the model world rotation
            this.boundingBox.rotate( this.getRootParent().getWorldRotation() );
            // Enlarge the bounding box along the direction axis
            this.boundingBox.includePoint( this.getWorldDirection()
                                           .setLength( DEFAULT_SIZE.dot( this.direction ) / 3 ) );
            return this.boundingBox;
        }
        else if (!this.boundingBox.getCenter().equals( this.getWorldPosition() ))
        {
            this.boundingBox.closestPoint( this.getWorldPosition() );
            this.boundingBox.offset.set( this.getWorldPosition() );
            // Rotate the bounding box according to the model world rotation
            this.boundingBox.rotate( this.getRootParent().getWorldRotation() );
            // Enlarge the bounding box along the direction axis
            this.boundingBox.includePoint( this.getWorldDirection()
                                           .setLength( DEFAULT_SIZE.dot( this.direction ) / 3 ) );
        }

        return this.boundingBox;
    }

    @Override
    public
    void hide()
    {
        // A point in POI_DEBUG state keeps its current visibility through both hide and show.
        if (this.state != PoiState.POI_DEBUG)
        {
            super.hide();
        }
    }

    @Override
    public
    void show()
    {
        if (this.state != PoiState.POI_DEBUG)
        {
            super.show();
        }
    }

    @Override
    public
    void update(final SceneCamera pCamera)
    {
        // Disabled points, and points with no widget yet, skip projection and keep their last
        // screen position.
        if (this.enabled && !this.shapeRepresentations.isEmpty())
        {
            final Vector3      worldPositionVec = this.getWorldPosition();
            final CameraAdapter camera        = (CameraAdapter) pCamera.perspectiveCamera;
            // The camera must be a CameraAdapter or the cast throws.
            final Vector32     screenVector     = camera.projectToScreen( worldPositionVec.x,
                                                                                              worldPositionVec.y,
                                                                                              worldPositionVec.z );
            this.projectedPosition.set( screenVector.x, screenVector.y );
            this.offset.set( screenVector.x, screenVector.y );
            this.cachedPosition.set( screenVector.x, screenVector.y );

            // asConfigPoint is null for other subclasses, so only config points can be hidden
            // here. An inaccessible one outside debug state gets scale 0, which also zeroes its
            // actor alpha.
            final ConfigPoint configPoint = this.asConfigPoint();

            if ((configPoint != null)
                    && !configPoint.isAccessible()
                    && this.state != PoiState.POI_DEBUG)
            {
                this.setIconScale( 0.0f );
            }

            for (final Widget shape : this.shapeRepresentations)
            {
                shape.setPosition( screenVector.x, screenVector.y );
            }
        }
    }

    @Override
    public
    FurnitureObj getParent()
    {
        // A parent that is not a FurnitureObj makes this cast throw.
        return (FurnitureObj) super.getParent();
    }

    public
    void setIconScale(final float pScale)
    {
        this.scale = pScale;
        for (final Widget shape : this.shapeRepresentations)
        {
            // The match is on the exact class, so subclasses of PoiActor are not updated. The
            // scale doubles as the actor's alpha.
            if (shape.getClass() == PoiActor.class)
            {
                ((PoiActor) shape).alpha = pScale;
            }
        }
    }

    public
    void setState(final PoiState pState)
    {
        // Saved before being overwritten, which refresh relies on.
        this.previousState = this.state;
        this.state = pState;

        // Add a model representation if the new state is debug and the POI has none
        if (this.state == PoiState.POI_DEBUG && this.modelRepresentations.isEmpty())
        {
            // The debug arrow runs 50 units from the world position along the world direction, and
            // is requested only while modelRepresentations is empty.
            final Vector3 worldPosVec = this.getWorldPosition();
            final Vector3 endVector   = worldPosVec.cpy().add( this.getWorldDirection().setLength( 50 ) );
            MapController.dispatchEventById( this,
                                             new Arrow3D.Arrow3DRequest( worldPosVec.x,
                                                                         worldPosVec.y,
                                                                         worldPosVec.z,
                                                                         endVector.x,
                                                                         endVector.y,
                                                                         endVector.z,
                                                                         Colors.TRANSPARENT_MAGENTA ) );
        }
    }

    public
    ConfigPoint asConfigPoint()
    {
        // ConfigPoint overrides this to return itself, and update uses the result as a type test.
        return null;
    }

    @Override
    public
    BasePoint asBasePoint()
    {
        return this;
    }

    public
    InfoPoint getPickInfo()
    {
        return null;
    }
}
