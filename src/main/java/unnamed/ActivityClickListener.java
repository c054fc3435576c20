/*
 * Runs one click action chosen by the index. Index 0 invokes the stored Function0 and index 1
 * opens the current session's link URL from the stored Activity. Any other index throws
 * NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import app.datalayer.AppSession;
import app.ui.util.UrlLauncher;
import kotlin.jvm.functions.Function0;

public final class ActivityClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ActivityClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ((Function0) this.target).invoke();
        } else if (i == 1) {
            UrlLauncher.openUrl((Activity) this.target, AppSession.current().linkUrl());
        } else {
            throw null;
        }
    }
}
