/*
 * Stores the listener lists in a public map that its users read and fill directly; init only
 * clears it and drops every listener.
 */
package app.ar.blanksheet.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The listeners of the calibration events, by event name, in the order they were added.
 */
public class ListenerRegistry {

    public final HashMap<String, List<Listener>> listenersByName = new HashMap<>();

    /** Starts with no listener. */
    public void init() {
        listenersByName.clear();
    }
}
