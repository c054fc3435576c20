/*
 * Resets the view; it is never undone. When the arranger holds exactly one object and no room,
 * that object goes back to the origin with identity rotation. Its position is recorded, the focus
 * camera's bounds are refit to it, and its highlight is shown again if one was visible. The camera
 * view is then reset, once more in the single-object case.
 */
package app.command.edit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;

import app.camera.trackball.CameraFocusController;
import app.camera.trackball.CameraInputHandler;
import app.command.Command;
import common.text.build.concat.Strings2;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.SceneController;
import app.scene.objects.FurnitureObj;

public class ResetCameraCommand
extends Command {

    /**
     * Passed to the final resetView call; the earlier call in the single-object branch always
     * passes true.
     */
    public boolean instant;


    public ResetCameraCommand(SceneController manager) {
        super(manager);
        label = "CmdResetCamera";
        undoable = false; // never call undo()
    }


    @Override public void perform() {
        if (manager.arranger.hasSingleObject()) {
            final ObjectArranger arranger = manager.arranger;
            if (arranger.hasSingleObject() && !arranger.hasRoom()) {
                final FurnitureObj furniture = arranger.objects.get(0);
                furniture.setPosition(0, 0, 0, false);
                furniture.setRotation(new Quaternion(), false);
                arranger.recordPositions(arranger.objects);
                // Assumes the arranger's owner is a CameraFocusController; the bounds come from
                // the first object of that controller's own arranger.
                CameraFocusController cameraController = (CameraFocusController) arranger.owner;
                cameraController.updateBounds(cameraController.arranger.objects.get(0).getWorldBoundingBox());

                if (arranger.isBusy() && arranger.highlighter.getVisibility()) {
                    // highlight the reset furniture again
                    arranger.highlighter.setFurniture(furniture);
                    arranger.highlighter.show();
                }
            }
            manager.cameraController.resetView(true);

            if (manager.arranger.hasObjects() && !manager.arranger.hasVisibleObject()) {
                manager.gizmoController.refreshScene();
            }
        }

        // Runs whether or not the arranger holds a single object; without a camera only an error
        // is logged.
        final CameraInputHandler camera = manager.cameraController;
        if (camera != null) {
            camera.resetView(instant);
        } else {
            Gdx.app.error("CmdResetCamera Error", "no camera manipulator");
        }
    }

    @Override public void undo() {}


    @Override public String toString() {
        return Strings2.concat(new StringBuilder(50), super.toString(), " []");
    }

}
