/*
 * Wraps an externally loaded model as a physics-free attributed object: the constructor sends a
 * model request for the descriptor and names the object after the descriptor's file name. Scene
 * components get onCreate as soon as they are added. hide and show each change three things
 * together: the isVisible flag, the reference count (unRef or ref) and the visibility of every
 * shape widget.
 */
package composite;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.poi.map.MapController;
import app.scene.objects.AttributedObj;
import app.render.overlay.CollisionType;
import app.ecs.core.Component;
import app.render.scene2.SceneComponent;
import app.render.model.ExternalModel3D;
import app.ui.widget.Widget;
import asset.AssetDescriptor2.MaterialDescriptor;

public class AnnotatedObj extends AttributedObj {
    public AnnotatedObj(final BasicObj parent, final MaterialDescriptor descriptor) {
        super(parent);
        setPhysicMode(CollisionType.NO_PHYSIC);

        MapController.dispatchEventById(this, new ExternalModel3D.ExternalModel3DRequest(descriptor));
        setName(descriptor.fileName);
    }

    @Override
    public void addNewComponent(final Component component) {
        super.addNewComponent(component);

        // Only SceneComponent instances get onCreate here. Any other component is passed to the
        // superclass and nothing more.
        if (component instanceof SceneComponent) {
            component.onCreate();
        }
    }

    @Override
    public void hide() {
        isVisible = false;
        // Each hide calls unRef and each show calls ref, so calls should come in pairs to keep the
        // reference count balanced.
        unRef();
        for (Widget w : shapeRepresentations)
            w.visible = false;
    }

    @Override
    public void show() {
        isVisible = true;
        ref();
        for (Widget w : shapeRepresentations)
            w.visible = true;
    }
}
