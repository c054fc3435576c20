/*
 * Declares one visit overload per node class. Java picks an overload from the argument's static
 * type. So when a node's accept passes this, it reaches the overload for the class that declares
 * that accept, and a subclass that does not override accept is visited as its parent's kind.
 */
package app.render.overlay;

import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Walks the scene graph: each node calls back the method for its own kind from {@code accept}.
 */
public interface RenderVisitor {

    void visit(InfoPoint infoPoint);

    void visit(ConfigPoint configPoint);

    void visit(BasePoint basePoint);

    void visit(FurnitureObj furnitureObj);

    void visit(BasicObj basicObj);

    void visit(ComposedObj composedObj);

    void visit(SimpleObj simpleObj);
}
