/*
 * A physics-free simple object that turns its sources' rendered models into one compressed-model
 * request. It sends an event for itself first, then collects each renderer component's
 * modelInstance from every source that is not itself a ShadowCasterObj, and sends the request by
 * its id. Afterwards it sets the shader config's enabled flag to false on its own renderer
 * components.
 */
package composite;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.poi.map.MapController;
import app.render.overlay.CollisionType;
import scene.material.MaterialWrapper;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.model.CompressedModel3D;

public class ShadowCasterObj extends SimpleObj {

    public ShadowCasterObj(BasicObj parent) {
        super(parent);
        setPhysicMode(CollisionType.NO_PHYSIC);
    }

    public void setShadowSources(Iterable<SimpleObj> sources) {

        CompressedModel3D.CompressedModel3DRequest request = new CompressedModel3D.CompressedModel3DRequest();
        MapController.dispatchEvent(this);
        for (SimpleObj source : sources) {
            // Other shadow casters are skipped, so no caster's combined model is fed into another.
            if (!(source instanceof ShadowCasterObj)) {
                for (SceneComponent component
                        : source.<SceneComponent>getComponent(ModelRenderer.componentId)) {
                    MaterialWrapper modelInstance = component.modelInstance;
                    request.entities.add(modelInstance);
                }
            }
        }

        MapController.dispatchEventById(this, request);
        for (SceneComponent component : this.<SceneComponent>getComponent(ModelRenderer.componentId)) {
            // Runs after the request is sent and affects only the renderer components this object
            // has at that point.
            component.getShaderConfig().enabled = false;
        }
    }
}
