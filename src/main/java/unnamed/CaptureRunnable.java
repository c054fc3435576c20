/*
 * Runs one of two RxJava actions against a SaveAction owner. Index 0 processes the owner's input
 * file into its capture file using the controller's current capture. It then records that capture
 * file as the controller's temporary file and clears its reset flag. Index 1 restores the
 * controller's state from the owner's session and then executes the session's opening mode. Any
 * other index throws a NullPointerException.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;

import app.configurator.capture.CaptureEffectController;
import app.configurator.capture.SaveAction;

import java.io.File;

public final class CaptureRunnable implements io.reactivex.functions.Action {
    // Selects which of the merged actions runs.
    public final int index;
    public final Object owner;

    public CaptureRunnable(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.index;
        if (i == 0) {
            CaptureEffectController captureEffectController = ((SaveAction) this.owner).processor.captureController;
            String inputFile = ((SaveAction) this.owner).fileName;
            // A null fileName throws here, before any image processing starts.
            Intrinsics.checkNotNullParameter(inputFile, "inputFile");
            // Both Optionals must be present; calling get on an absent value is not expected to
            // succeed here.
            Object output = ((SaveAction) this.owner).captureFile.get();
            Intrinsics.checkNotNullExpressionValue(output, "outputFile.get()");
            String outputFile = (String) output;
            Object capture = ((SaveAction) this.owner).processor.captureController.capture.get();
            Intrinsics.checkNotNullExpressionValue(capture, "capture.get()");
            captureEffectController.processImage(inputFile, outputFile, (BaseCapture) capture);
            SaveAction saveAction = (SaveAction) this.owner;
            CaptureEffectController captureEffectController2 = saveAction.processor.captureController;
            String savedFile = (String) saveAction.captureFile.get();
            // These fields are set only after processImage returns, so an exception from
            // processing leaves the reset flag and temporary file as they were.
            captureEffectController2.shouldReset = false;
            captureEffectController2.temporaryFile = Optional.of(new File(savedFile));
        } else if (i == 1) {
            ((SaveAction) this.owner).processor.captureController.restoreState(((SaveAction) this.owner).session);
            ((SaveAction) this.owner).session.openingMode.execute();
        } else {
            throw null;
        }
    }
}
