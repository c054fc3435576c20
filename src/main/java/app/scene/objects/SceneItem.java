/*
 * Furniture item with group, highlight, visibility and lock flags, plus a fixed label and creation
 * time. It reports its localOffset as its max bounds and adds its slot point from the parent when
 * the config's POI mode is ALL_POI. It also passes selection on to its children and serves as its
 * own accessory parent.
 */
package app.scene.objects;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;

import app.scene.poi.PoiSettings;

/**
 @class SceneItem

 Custom 3D object used for model displaying in the touchable layout and AR mode
 */
public
class SceneItem extends FurnitureObj
{

    public int     groupId;
    public boolean highlighted;
    public boolean visible;
    public boolean locked;
    public final long    createdAt;
    public final String  label;

    public
    SceneItem(final FurnitureObj parent, final long identifier, final String pLabel, final long pCreatedAt, final String pName)
    {
        super( parent, identifier, pName );
        this.createdAt = pCreatedAt;
        this.label = pLabel;
    }

    @Override
    public
    Vector3 getMaxBounds()
    {
        // Returns the localOffset vector itself, not a copy, so callers that modify it change the
        // item.
        return localOffset;
    }

    @Override
    public
    Array<BasePoint> getAnchoredPois()
    {
        final Array<BasePoint> anchoredPois = super.getAnchoredPois();
        if (this.getConfig().poiMode == PoiSettings.PoiMode.ALL_POI)
        {
            if (this.getParent() != null)
            {
                // The parent's point for this item's slot is added only when found; a null parent,
                // or any other mode, returns the base list unchanged.
                final ConfigPoint configSlot = this.getParent().findPoiForSlot( this );

                if (configSlot != null)
                {
                    anchoredPois.add( configSlot );
                }
            }
        }
        return anchoredPois;
    }

    /**
     Hides the current object representation
     */
    public
    void hideRepresentation()
    {
        // Only disables picking; no visibility field is changed here.
        this.pickState.enabled = false;
    }

    @Override
    public
    void setSelection(final Pickable.Selection pSelectionLevel)
    {
        this.selection = pSelectionLevel;
        for (final BasicObj child : this.getChildren())
        {
            child.setSelection( pSelectionLevel );
        }
    }

    @Override
    public
    SceneItem getAccessoryParent()
    {
        return this;
    }
}
