/*
 * Holds the current tracking and orientation states and publishes each change through a
 * ValueSubject that starts with a default value.
 */
package app.tracking;

import app.reactive.Observable;
import app.reactive.ValueSubject;
import app.tracking.config.InitializationStates;

public class TrackingStateModel implements InitializationStates {
    public final ValueSubject<OrientationState> orientationValue = new ValueSubject<>(OrientationState.ORIENTATION_ENOUGH, true);
    public final ValueSubject<TrackingState> searchValue = new ValueSubject<>(TrackingState.SEARCHING, true);
    public TrackingState searchState = TrackingState.SEARCHING;
    public OrientationState orientationState = OrientationState.ORIENTATION_ENOUGH;

    public Observable<DistanceState> getSearchSource() {
        return null;
    }

    /**
     * Only an actual change emits. The subject's value and hasValue are set before emit, so
     * subscribers reading the subject see the new state.
     */
    public void setSearchState(TrackingState trackingState) {
        if (trackingState != searchState) {
            searchValue.value = trackingState;
            searchValue.hasValue = true;
            searchValue.emit(trackingState);
            searchState = trackingState;
        }
    }

    public Observable<OrientationState> getOrientationSource() {
        return orientationValue;
    }

    public void setOrientationState(OrientationState orientationState_) {
        // The states are compared with equals, so passing null throws NullPointerException instead
        // of emitting.
        if (!orientationState_.equals(orientationState)) {
            orientationValue.value = orientationState_;
            orientationValue.hasValue = true;
            orientationValue.emit(orientationState_);
            orientationState = orientationState_;
        }
    }
}
