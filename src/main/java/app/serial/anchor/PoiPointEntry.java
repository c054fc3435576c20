package app.serial.anchor;

import app.scene.node.SceneNode;

/** An information point of a model. */
public class PoiPointEntry extends SceneNode {
}
