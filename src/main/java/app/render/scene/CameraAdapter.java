/*
 * Wraps a libGDX Camera as a RenderPass and exposes its position, direction and up vectors as
 * Vector32 values. The getters return new copies, so changing them does not move the camera.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

import app.math.vector.vec3.Vector32;
import app.render.pass2.RenderPass;

public class CameraAdapter<C extends Camera> implements RenderPass {
    public C camera;

    public CameraAdapter(C camera) {
        this.camera = camera;
    }

    public Vector32 getDirection() {
        return new Vector32(camera.direction.x, camera.direction.y, camera.direction.z);
    }

    public void setDirection(float x, float y, float z) {
        camera.direction.set(x, y, z);
        // The vector is normalised on set, so (0, 0, -5) is stored as (0, 0, -1); a zero vector
        // stays zero.
        camera.direction.nor();
    }

    public Vector32 getUp() {
        return new Vector32(camera.up.x, camera.up.y, camera.up.z);
    }

    public void setUp(float x, float y, float z) {
        camera.up.set(x, y, z);
        camera.up.nor();
    }

    public Vector32 getPosition() {
        return new Vector32(camera.position.x,camera.position.y,camera.position.z);
    }

    public void setPosition(Vector32 point) {
        camera.position.set(point.x, point.y,point.z);
    }

    public void setPositionXyz(float x, float y, float z) {
        camera.position.set(x,y,z);
    }

    public Vector32 project(Vector32 point) {
        return projectToScreen(point.x,point.y,point.z);
    }

    /**
     * Camera.project maps the world point to window coordinates, with the origin at the
     * bottom-left and z as depth in 0..1; the camera's matrices must be current.
     */
    public Vector32 projectToScreen(float x, float y, float z){
        Vector3 pos=new Vector3(x,y,z);
        camera.project(pos);
        return new Vector32(pos.x,pos.y,pos.z);
    }
}
