/*
 * Holds only a final listener list that starts empty, so listeners are added to this one list.
 * Nothing here notifies them.
 */
package app.session;

import com.badlogic.gdx.utils.Array;

import app.tracking.config.PointCloudConfig;
import app.tracking.config.TrackingListener;

/**
 * The tracking session the background follows: the listeners waiting for its frames.
 */
public class TrackingSession implements PointCloudConfig {

    public final Array<TrackingListener> listeners = new Array<>();
}
