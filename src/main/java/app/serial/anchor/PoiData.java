/*
 * Both lists are final and start empty, so PoiDataSerializer.read adds to them rather than
 * replacing them.
 */
package app.serial.anchor;

import com.badlogic.gdx.utils.Array;

/**
 * The points of interest of a model, as read from its JSON: configuration points (anchored to
 * slots) and plain information points.
 */
public class PoiData {
    public final Array<PoiEntry> pois = new Array<>();
    public final Array<PoiPointEntry> points = new Array<>();
}
