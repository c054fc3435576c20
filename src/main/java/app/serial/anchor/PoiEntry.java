/*
 * Every flag defaults to false, and anchorIds stays null until it is assigned, which is not the
 * same as an empty list.
 */
package app.serial.anchor;

import java.util.List;

import app.scene.node.SceneNode;

/** A configuration point: the ids of the anchors it serves; a shade point serves none. */
public class PoiEntry extends SceneNode {
    public List<String> anchorIds;
    public boolean isShadePoi;
    public boolean strictMatch;
    /** The POI of the frame itself (the rails of a cupboard), not of one of its parts. */
    public boolean isStructural;
    /** The POI of a door. */
    public boolean isDoor;
}
