/*
 * Generic scene object tied to a SceneComponent type, built only by subclasses and with no parent.
 */
package app.scene.base;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.scene2.SceneComponent;

public
class RenderableHolder<T extends SceneComponent> extends SimpleObj
{
    protected
    RenderableHolder()
    {
        super( null );
    }
}
