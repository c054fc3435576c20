/*
 * Arguments arrive untyped, so each listener must know the shape its event name carries.
 */
package app.ar.blanksheet.events;

/**
 * Called back with the arguments of a named calibration event.
 */
public interface Listener {

    void onEvent(Object... arguments);
}
