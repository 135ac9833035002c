/*
 * Maps taps on the practice screen to PracticeActivity calls, chosen by action: 0 finishes the
 * activity, 1 calls restart, and any other value calls sendInput.
 */
package app.chat3;

import android.view.View;

import com.lantatro.assistant.ui.PracticeActivity;

import kotlin.jvm.internal.Intrinsics;

/* Click handlers for PracticeActivity buttons (back / restart / send). */
public final class PracticeClickHandler implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 reaches the send branch.
     */
    public final int action;
    public final PracticeActivity activity;

    public PracticeClickHandler(PracticeActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PracticeActivity activity = this.activity;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.restart();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.sendInput();
                return;
        }
    }
}
