package tasks;

import android.view.View;
import android.widget.ScrollView;

import com.lantatro.assistant.ui.PracticeActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable posted to a view so it runs after the views just added are laid out. Kind 13 scrolls
 * the practice chat to its last line.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        PracticeActivity activity = (PracticeActivity) target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ScrollView scrollView = activity.scroll;
        if (scrollView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scroll");
            throw null;
        }
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
