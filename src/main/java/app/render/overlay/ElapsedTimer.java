/*
 * Turns a millisecond start stamp into elapsed seconds. Starting means setting the public running
 * and startTime fields, and reset clears both.
 */
package app.render.overlay;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Measures the seconds since it was started; a reset stops it until it is started again.
 */
public class ElapsedTimer {

    public boolean running;
    public long startTime;

    public void reset() {
        running = false;
        startTime = 0L;
    }

    /** Seconds since the start, or 0 while stopped. */
    public float elapsed() {
        // The millisecond difference is divided by 1000: a start of 1000 and a current time of
        // 3500 give 2.5.
        return running ? (TimeUtils.millis() - startTime) / 1000f : 0f;
    }
}
