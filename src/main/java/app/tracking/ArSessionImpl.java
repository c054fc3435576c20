/*
 * Holds the InitializationStates passed in, as the same object, in a final field for the session's
 * lifetime.
 */
package app.tracking;

import app.tracking.config.ArSession;
import app.tracking.config.InitializationStates;

/**
 * An AR tracking session and the tracking states it publishes.
 */
public class ArSessionImpl implements ArSession {

    public final InitializationStates states;

    public ArSessionImpl(InitializationStates states) {
        this.states = states;
    }
}
