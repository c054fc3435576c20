/*
 * Hidden composite under a furniture object that keeps highlight boxes for child models and,
 * through its POI controller, hides visible points. The constructor hides it before pois is set,
 * so that first hide only reaches the base class. The rectangle selection callbacks do nothing.
 */
package app.scene.objects;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.scene.poi.PoiController;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec4.Color2;
import app.render.scene2.SceneComponent;

import java.util.Map;

public
class PoiComposite extends ComposedObj
{

    public PoiController     pois;
    public int                   flags;
    /// Child models to highlight with their associated box
    public Map<FurnitureObj, LineBox> modelsByKey;

    public static final Color2 DEFAULT_COLOR   = new Color2( 0.094f, 0.925f, 0.847f, 0.8f );

    static
    {
        new Color2( 0.945f, 0.211f, 0.196f, 0.8f );
        new Color2( 0.313f, 0.807f, 0.109f, 0.8f );
    }

    public
    PoiComposite(final FurnitureObj parent, final InnerArray<FurnitureObj> array)
    {
        super( parent );

        this.hide();
    }

    public
    void onRectRelease(final Rectangle currentSelectionRect)
    {

    }

    public
    void onRectSelect(final Rectangle currentSelectionRect)
    {

    }

    public
    void onRectDrag(final Rectangle currentSelectionRect)
    {

    }

    // Removes the highlight model of the given object
    public
    void removeModel(final FurnitureObj pObj)
    {
        // Bit 0x10 must be set in flags: flags 0x12 passes and 0x02 does not. The box is removed
        // from the scene and then from the map.
        if ((this.flags & 0x10) == 16)
        {
            if (this.modelsByKey != null)
            {
                this.modelsByKey.get( pObj ).remove();
                this.modelsByKey.remove( pObj );
            }
        }

    }

    /**
     Hides the composite and the representations of the visible POI
     */
    @Override
    public
    void hide()
    {
        super.hide();

        if (this.pois != null)
        {
            // For each visible point, model components are unmarked dirty, the point is
            // unreferenced and flagged invisible, and setState(previousState) swaps its current
            // and previous states.
            for (int i = 0; i < this.pois.visibleItems.size; i++)
            {
                final BasePoint poi = this.pois.visibleItems.get( i );

                for (final SceneComponent component : poi.modelRepresentations)
                {
                    component.dirty = false;
                }

                poi.unRef();

                poi.isVisible = false;
                poi.setState( poi.previousState );
            }
        }

    }
}
