/*
 * Common base for editor tools: a composed scene object holding the camera, the scene arranger and
 * a floor grid gizmo that follows the selection. updateGridFor moves the shared position vector to
 * the selection centre, or to the box's Z face for wall groups. It also sizes the grid's halo to
 * the selection and rebuilds the grid model's transform, standing it up for walls. snapGroup is
 * the shared rollback used when one object in a group moves less than asked, and input and
 * lifecycle hooks stay abstract.
 */
package app.editor.tools;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;
import math.matrix.Matrix42;
import app.math.vector.vec3.Vector32;
import app.render.overlay.VectorUtils;
import app.render.scene2.SceneComponent;
import app.ecs.core.EngineRegistry;
import app.model.loader.scene.SceneModel;
import app.render.shader.HaloShader;
import app.scene.objects.FurnitureObj;
import app.scene.primitives.FloorGrid;

import java.util.Iterator;

public abstract class BaseTool extends ComposedObj implements Disposable {

    public final FloorGrid grid; // Mobile floor for y=0 axis modality
    public final Vector32 position; // Position of FloorGrid
    /**
     * refreshGrid and updateGridFor do nothing while this is false.
     */
    public boolean active;       // Activation flag
    public boolean labelVisible;
    public final Camera camera;        // Camera used to render
    public final ObjectArranger sceneContext;  // Parent scene

    /**
     * Creates a new composed object managed by given sceneContext.
     */
    public BaseTool(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component);
        this.sceneContext = sceneContext;
        this.camera = camera;
        this.position = new Vector32(0);
        grid = new FloorGrid(this, 100f, Model3D.Orientation.floor, new Vector32(0));
        grid.setSelectable(false);
    }

    public void refreshGrid() {
        if (active) {
            grid.show();
        }
    }

    /**
     * Refresh the floor gizmo's scale and position
     */
    public void updateGridFor(OrientedBoundingBox selectionBox) {

        // With no selection box or an inactive tool, the grid is left unchanged.
        if (selectionBox == null || !active) {
            return;
        }
        Vector3 center = sceneContext.getCenter(new Vector3());
        position.setValues(center.x, center.y, center.z);

        if (sceneContext.objectSet.orientation == Model3D.Orientation.wall) {
            Vector3 border = selectionBox.getFaceCenterZ();
            // Wall groups take the depth of the box's Z face centre, so the grid sits against that
            // face rather than at the centre.
            position.z = border.z;
            grid.setPosition(border.x, border.y, position.z, false);
        }

        Vector3 dim = new Vector3();
        dim.set(selectionBox.getSize());
        // The halo size is 80% of the largest box dimension: a 2 by 1 by 4 box gives 3.2.
        float size = VectorUtils.maxOf(new float[]{dim.x, dim.y, dim.z}) * .8f;
        Model3D.Orientation orientation = sceneContext.objectSet.orientation;
        InnerArray modelRepresentations = grid.modelRepresentations;
        // Only a grid with exactly one representation whose shader config class is exactly
        // HaloMaterial is adjusted; subclasses of HaloMaterial fail the getClass test.
        if (modelRepresentations.size == 1) {
            Iterator iterator = modelRepresentations.iterator();
            while (iterator.hasNext()) {
                SceneComponent representation = (SceneComponent) iterator.next();
                if (representation.getShaderConfig().getClass() == HaloShader.HaloMaterial.class) {
                    HaloShader.HaloMaterial shader = (HaloShader.HaloMaterial) representation.getShaderConfig();
                    shader.haloSize = size;
                    switch (orientation) {
                        case wall: {
                            // The shader holds a reference to the shared position vector, so later
                            // changes to position also move the halo centre.
                            shader.center = position;
                            shader.autoCenter = false;
                            // Stand the grid up and place it at the grid's depth
                            Matrix42 transform = new Matrix42();
                            transform.setToRotation(Vector32.UNIT_X, 1.570795f);
                            float z = grid.getPosition().z;
                            float[] values = transform.values;
                            values[12] = 0;
                            values[13] = 0;
                            values[14] = z;
                            SceneModel model = (SceneModel) representation.modelInstance;
                            // The final transform is the model's tracker matrix times the local
                            // transform, copied into the instance's transform.
                            transform.set(new Matrix42(model.tracker).mul(transform));
                            model.instance.transform.set(transform.values);
                            break;
                        }
                        case floor:
                        case floor_and_wall: {
                            // Floor groups flatten the centre onto y = 0, which also changes the
                            // shared position field.
                            position.y = 0;
                            shader.center = position;
                            shader.autoCenter = false;
                            Matrix42 transform = new Matrix42();
                            SceneModel model = (SceneModel) representation.modelInstance;
                            // The local transform is the identity, so the instance transform
                            // equals the tracker.
                            transform.set(new Matrix42(model.tracker).mul(transform));
                            model.instance.transform.set(transform.values);
                            break;
                        }
                        default:
                            // Ceiling groups reach this branch and only log.
                            EngineRegistry.logger.logError("[FloorGrid] : Error, orientation not recognized");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Roll back the previous objects of the group when an object did not reach its target position
     */
    public void snapGroup(final int index, final Vector3 targetPos, final FurnitureObj furniture, final Vector3 translation, final Vector3 previousPos) {
        // targetPos.sub leaves targetPos holding the shortfall, target minus actual. If it is not
        // near zero within 0.1, earlier objects are moved back by it and translation becomes the
        // actual move. Example: with translation (10, 0, 0) and the object reaching only 6 along
        // X, earlier objects move by (-4, 0, 0) and later ones get (6, 0, 0).
        if (!VectorUtils.isNearZero(targetPos.sub(furniture.getPosition()), 0.1f)) {
            // Rollback all objects before position:
            targetPos.scl(-1);
            translation.set(furniture.getPosition()).sub(previousPos);
            for (int j = index - 1; j >= 0; j--) {
                sceneContext.objectSet.items.get(j).setPosition(targetPos.x, targetPos.y, targetPos.z, true);
            }
        }
    }

    public abstract boolean touchDragged(int screenX, int screenY, int pointer);

    public abstract boolean touchDown(int screenX, int screenY, int pointer, int button);

    public abstract void deactivate();

    public abstract boolean touchUp(int screenX, int screenY, int pointer, int button);

    public abstract void activate();

    public abstract void end();

}
