// Stand-in for com.google.android.gms.vision.Detector (Play Services Vision is an outside host that this
// machine has not): a detector keeps the processor it is given and finds nothing itself.
package com.google.android.gms.vision;

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();
    }

    public void setProcessor(Processor<T> processor) {
        if (this.processor != null) this.processor.release();
        this.processor = processor;
    }

    /** Whether the detector's native part is there; on this machine it never is. */
    public boolean isOperational() {
        return false;
    }

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }
}
