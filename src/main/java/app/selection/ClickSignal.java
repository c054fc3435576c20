/*
 * A pick handler that answers every pick by emitting true on its subject and claiming the pick, so
 * subscribers hear of each click that reaches it.
 */
package app.selection;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.reactive.Observable;
import app.reactive.PublishSubject;

public class ClickSignal extends PickerChain.Handler2 {
    public final PublishSubject<Boolean> subject = new PublishSubject<>();

    @Override public void dispose() {
        if (subject != null) {
            subject.dispose();
        }
    }

    @Override public boolean pick(Referencer.Ticket ticket) {
        subject.emit(true);
        return true;
    }

    public Observable<Boolean> getSubject() {
        return subject;
    }
}
