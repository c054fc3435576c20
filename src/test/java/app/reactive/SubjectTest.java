/*
 * Checks two edge cases of a subject's teardown. Disposing twice throws nothing and leaves a
 * disposed subject with no observers. An observer that disposes the subject during emit does not
 * stop that emission from reaching the observers after it.
 */
package app.reactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Subjects as the engine's screens use them: emitted values reach the observers until disposed. */
public class SubjectTest {

    @Test
    public void secondDisposeFromAnotherTeardownIsHarmless() {
        ValueSubject<String> subject = new ValueSubject<>("a", true);
        subject.dispose();
        subject.dispose();
        assertTrue(subject.isDisposed);
        assertTrue(subject.observers.isEmpty());
    }

    @Test
    public void observerMayDisposeTheSubjectInOnNextAndTheRunningEmissionFinishes() {
        PublishSubject<String> subject = new PublishSubject<>();
        List<String> seen = new ArrayList<>();
        subject.subscribe(value -> {
            seen.add("first " + value);
            // Disposing here clears the observers, yet the second observer still receives this
            // value.
            subject.dispose();
        });
        subject.subscribe(value -> seen.add("second " + value));

        subject.emit("frame");

        assertEquals(List.of("first frame", "second frame"), seen);
        assertTrue(subject.observers.isEmpty());
    }
}
