/*
 * Lets the keyboard's send key submit practice input through PracticeActivity.sendInput, the same
 * call that PracticeClickHandler's send branch makes.
 */
package app.chat3;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lantatro.assistant.ui.PracticeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PracticeEditorActionHandler implements TextView.OnEditorActionListener {
    public final PracticeActivity activity;

    public PracticeEditorActionHandler(PracticeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        PracticeActivity practiceActivity = this.activity;
        Intrinsics.checkNotNullParameter(practiceActivity, "this$0");
        boolean handled;
        // Only IME_ACTION_SEND sends, and other actions return
        // false so the platform handles them.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            practiceActivity.sendInput();
            handled = true;
        } else {
            handled = false;
        }
        // Returning true consumes the event, so the keyboard does not also apply its default
        // handling.
        return handled;
    }
}
