/*
 * Routes two clicks on the history screen. Action 0 closes the activity, and any other action asks
 * for confirmation before clearing every contact's chat history.
 */
package app.chat3;

import android.app.AlertDialog;
import android.view.View;

import com.lantatro.assistant.ui.HistoryActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryClickHandler implements View.OnClickListener {
    public final int action;
    public final HistoryActivity activity;

    public HistoryClickHandler(HistoryActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        HistoryActivity activity = this.activity;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("清空所有联系人的聊天记录？此操作不可恢复。");
                // The confirm button hands off to DialogClickListener with action 7. The negative
                // button has no listener, so it only dismisses the dialog.
                builder.setPositiveButton("清空", new DialogClickListener(activity, 7));
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
        }
    }
}
