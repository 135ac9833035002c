/*
 * Click listener that closes the activity it was given: each click null-checks the stored activity
 * and then calls finish on it, whatever the stored kind value is.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Back arrow of a screen's top bar (kind 4): closes the screen.
 */
public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public BackClickListener(int kind, Activity activity) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }
}
