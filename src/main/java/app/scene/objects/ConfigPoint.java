package app.scene.objects;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.collision.obb.OrientedBoundingBox;
import app.render.overlay.RenderVisitor;
import app.render.overlay.VectorUtils;
import app.report.layout.PoiActor;
import app.scene.poi.PoiController.PoiState;
import app.scene.poi.PoiSettings;
import app.serial.anchor.PoiEntry;
import app.ui.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 Manages 3D point of interest model rendering in the Configuration layout and AR mode
 */

public class ConfigPoint extends BasePoint
{
    /**
     * Forwarded as the match mode of containsAny in placement checks.
     */
    public boolean          strictMatch;
    /** Attached model */
    public SceneItem       attachedTo;

    /**
     * Holds the entry's list reference directly.
     */
    public final List<String> anchorIds;
    public final List<String> anchorNames;

    public
    enum ConfigPointState {
        ADD_ACCESSORY,
        CONFIG,
        SHADE
    }

    public boolean anchored;
    public boolean  shown   = true;
    /// Position restored when the POI is detached
    public Vector3 originalPosition;
    public boolean  modular;

    public ConfigPointState displayMode;

    public
    ConfigPoint(final PoiEntry pPoiEntry, final FurnitureObj defaultLayout)
    {
        super( defaultLayout );
        this.anchorIds = pPoiEntry.anchorIds;
        this.anchorNames = new ArrayList<>();

        // New points start compatible with modular configurations.
        modular = true;

        this.setName( pPoiEntry.name );

        this.createRepresentation( PoiType.CONFIG_POI );

        // Retrieving the POI type to set the display mode
        if (this.anchorIds.isEmpty()) {
            // No anchors means shade mode; otherwise add-accessory mode.
            this.displayMode = ConfigPointState.SHADE;
        } else {
            this.displayMode = ConfigPointState.ADD_ACCESSORY;
        }
    }

    @Override
    public
    void setIconScale(final float pScale)
    {
        // A disabled point is held at scale 0 whatever is requested.
        if (!this.enabled)
        {
            super.setIconScale( 0 );
        }
        else
        {
            super.setIconScale( pScale );
        }
    }

    @Override
    public
    void accept(final RenderVisitor pRenderVisitor)
    {
        pRenderVisitor.visit( this );
    }

    @Override
    public
    void refresh()
    {
        super.refresh();

        // Reapplies the stored mode after the base restores the previous state.
        this.applyDisplayMode( this.displayMode );
    }

    /**
     Returns if the poi is attached to an object whose children have a volume.
     */
    public
    boolean hasValidAttachment()
    {
        return this.attachedTo != null && this.attachedTo.computeChildBoundingBox().hasVolume();
    }

    /**
     @return if the poi is not incompatible with a modular config.
     */
    public
    boolean isAccessible()
    {
        // Always accessible when the root is not modular.
        return !this.getRootParent().isModular() || this.modular;
    }

    /**
     Return if the Poi is flagged
     @return whether or not flagged
     */
    public
    boolean isFlagged()
    {
        return this.anchored;
    }

    /**
     @return if the poi matches the anchors of its parent or attached model.
     */
    public
    boolean isValidForPlacement()
    {
        final FurnitureObj parent = this.getParent();

        // Anchored with no anchor ids is valid whenever the parent has any POI ids.
        if (this.anchored && this.anchorIds.isEmpty())
        {
            return !parent.poiIds.isEmpty();
        }

        if (this.hasValidAttachment())
        {
            // With a volumed attachment, only a locked item with POI ids qualifies; anchor ids are
            // ignored.
            return this.attachedTo.locked && !this.attachedTo.poiIds.isEmpty();
        }
        else
        {
            return VectorUtils.containsAny( parent.poiIds, this.anchorIds, this.strictMatch );
        }
    }

    @Override
    public
    String toString()
    {
        return "ConfigPoint (anchorIds : " + anchorIds + ", anchorNames : " + anchorNames + ")";
    }

    /**
     Placing poi as config or accessory
     @param pModel: SceneItem to attach POI to, or null to detach it.
     @param pPoints: Other POI in scene
     */
    public
    void attachTo(
            final SceneItem    pModel,
            final Array<BasePoint> pPoints,
            final boolean          pIsAnchored
    )
    {
        if (pModel == null)
        {
            this.attachedTo = null;
            if (!pIsAnchored)
            {
                // originalPosition must be set before detaching an unanchored point.
                this.setPosition( this.originalPosition.x,
                                  this.originalPosition.y,
                                  this.originalPosition.z,
                                  false );
            }

            // Reinitializing POI representation
            this.applyDisplayMode( ConfigPointState.ADD_ACCESSORY );

            // Enabling POI when removed from model
            this.enabled = true;
        }
        else
        {
            if (!pIsAnchored)
            {
                final OrientedBoundingBox bb = pModel.getWorldBoundingBox();
                if (bb.hasVolume())
                {
                    final Vector3 mainAxis = new Vector3();
                    mainAxis.set( bb.centroid );
                    // Face centre along Z: box position plus half the depth, e.g. depth 40 places
                    // it 20 units out.
                    mainAxis.add( bb.getAxisZ().scl( bb.size.z / 2 ) );
                    this.setPosition( mainAxis.x, mainAxis.y, mainAxis.z, false );

                    // Move POI on axis X if position is not free
                    final Vector3 basePos = this.getWorldPosition();
                    final Vector3 posPoi  = new Vector3();
                    for (int i = 0; i < pPoints.size; i++)
                    {
                        posPoi.set( pPoints.get( i ).getWorldPosition() );
                        // Another visible point, or one on the same model, within a tenth of the
                        // box width and height occupies the spot.
                        if ((pPoints.get( i ) != this && ((pPoints.get( i )).scale > 0.001f || ((pPoints.get( i )).getParent() == pModel)))
                                &&
                                Math.abs( basePos.x - posPoi.x ) < bb.size.x / 10
                                && Math.abs( basePos.y - posPoi.y ) < bb.size.y / 10)
                        {
                            final Vector3 shift = bb.getAxisX().scl( bb.size.x / 10 );
                            // Moves once by a tenth of the width along X, relative to the current
                            // position; the new spot is not rechecked.
                            this.setPosition( shift.x, shift.y, shift.z, true );
                            break;
                        }
                    }

                    this.attachedTo = pModel;
                    // Attached unanchored points are disabled, which keeps their scale at 0.
                    this.enabled = false;
                }
                else // When BB has no volume POI is not attached to model
                {
                    // No volume is handled like a detach, but enabled is left unchanged.
                    this.attachedTo = null;
                    this.setPosition( this.originalPosition.x,
                                      this.originalPosition.y,
                                      this.originalPosition.z,
                                      false );

                    // Resetting Representation
                    this.applyDisplayMode( ConfigPointState.ADD_ACCESSORY );
                }
            }
            else // Anchored POI are not moved
            {
                this.attachedTo = pModel;

                // Disabling POI only if model children have volume
                if (this.attachedTo.getConfig().poiMode != PoiSettings.PoiMode.ALL_POI &&
                        pModel.computeChildBoundingBox().hasVolume())
                {
                    this.enabled = false;
                }

                // Reinitializing POI representation
                this.applyDisplayMode( ConfigPointState.CONFIG );
            }
        }
    }

    /**
     Changes the representation of the poi depending on its state.

     @param pState:
     the new state to apply
     */
    @Override
    public
    void setState(final PoiState pState)
    {
        super.setState( pState );

        final FurnitureObj rootParent = (FurnitureObj) this.getRootParent();
        // Focus toggles enabled only for a flagged ALL_POI root in CONFIG mode.
        if (rootParent != null &&
            rootParent.isModular() &&
            rootParent.getConfig().poiMode == PoiSettings.PoiMode.ALL_POI &&
            displayMode == ConfigPointState.CONFIG)
        {
            if (this.state == PoiState.POI_FOCUS)
            {
                this.enabled = false;
            }
            else if (this.previousState == PoiState.POI_FOCUS)
            {
                this.enabled = true;
            }
        }

        // Changing poi representation to reflect its new state
        this.applyDisplayMode( this.displayMode );
    }

    public
    void applyDisplayMode(final ConfigPointState pConfigPointState)
    {
        // The mode is stored even when no widget matches.
        this.displayMode = pConfigPointState;

        for (final Widget shape : this.shapeRepresentations)
        {
            if (shape.getClass() == PoiActor.class)
            {
                ((PoiActor) shape).applyState( this.state, pConfigPointState );
            }
        }
    }

    @Override
    public
    ConfigPoint asConfigPoint()
    {
        return this;
    }

}
