/*
 * Both fields start null, so a slot read without filter or symmetry data carries neither.
 */
package app.serial.symmetry;

import com.badlogic.gdx.math.Vector3;

import app.scene.node.SceneNode;

/** An anchor of a model where another item can be attached, with its tags and symmetry axis. */
public class AnchorSlot extends SceneNode {
    public Filter filter;
    public Vector3 symmetry;
}
