package app.tracking.config;

/**
 Identifiers of the tracking initialization states
 */
public
interface InitializationStates
{
    /**
     * Whether enough device orientation has been gathered.
     */
    public
    enum OrientationState
    {
        ORIENTATION_NOT_ENOUGH,
        ORIENTATION_ENOUGH;
    }

    /**
     * Whether enough travelled distance has been gathered.
     */
    public
    enum DistanceState
    {
        DISTANCE_NOT_ENOUGH,
        DISTANCE_ENOUGH
    }

    /**
     * Listed in progression order, from searching through initializing to tracking.
     */
    public
    enum TrackingState
    {
        /// The tracking engine is not tracking anything
        SEARCHING,
        /// The tracking engine is currently initializing
        INITIALIZING,
        /// The tracking engine is tracking
        TRACKING;
    }
}
