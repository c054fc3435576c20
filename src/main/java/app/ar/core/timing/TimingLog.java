/*
 * Starts are stacked, so a nested step pops its own start before the step around it pops its
 * start.
 */
package app.ar.core.timing;

import java.util.Stack;

/**
 * Start times of the AR steps being timed; a step pushes its start and pops it when it reports
 * how long it took.
 */
public final class TimingLog {

    public static final Stack<Long> timestamps = new Stack<>();

    private TimingLog() {
    }
}
