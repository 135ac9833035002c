/*
 * Dispatches three dialog button actions, chosen by action. Action 0 deletes a conversation's file
 * under the store's lock. If that was the open conversation, it also clears the cached messages
 * and the current key, and then it refreshes the list. Action 1 records agreement in
 * SharedPreferences and goes on to the gender dialog. Any other action passes an activation
 * error's message to the support contact flow. host and payload change roles between branches, so
 * callers must pass them in the order that each branch casts them.
 */
package app.chat3;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lantatro.assistant.ui.HistoryActivity;
import com.lantatro.assistant.ui.MainActivity;

import java.io.File;

import app.chat.ConversationMeta;
import app.chat.ConversationStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int action;
    public final Object host;
    public final Object payload;

    public DialogClickHandler(Object host, int action, Object payload) {
        super();
        this.action = action;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                HistoryActivity historyActivity = (HistoryActivity) this.host;
                ConversationMeta conversationMeta = (ConversationMeta) this.payload;
                Intrinsics.checkNotNullParameter(historyActivity, "this$0");
                Intrinsics.checkNotNullParameter(conversationMeta, "$m");
                ConversationStore store = historyActivity.getStore();
                String key = conversationMeta.key;
                synchronized (store) {
                    Intrinsics.checkNotNullParameter(key, "key");
                    // The result of delete is ignored, so a missing file still goes on to the
                    // cache check.
                    new File(store.directory, key.concat(".json")).delete();
                    // Clearing the cache and the key stops the store from serving messages of a
                    // conversation that was just deleted.
                    if (key.equals(store.currentKey)) {
                        store.cachedMessages.clear();
                        store.currentKey = null;
                    }
                }
                historyActivity.refreshList();
                return;
            }
            case 1: {
                MainActivity main = (MainActivity) this.payload;
                Intrinsics.checkNotNullParameter(main, "this$0");
                ((SharedPreferences) this.host).edit().putBoolean("agreed", true).apply();
                main.showGenderDialog();
                return;
            }
            default: {
                MainActivity main = (MainActivity) this.host;
                Intrinsics.checkNotNullParameter(main, "this$0");
                Throwable error = (Throwable) this.payload;
                Intrinsics.checkNotNullParameter(error, "$it");
                String message = error.getMessage();
                // Only the first 40 characters of the message are kept. A null message gives the
                // literal text "null" after the prefix.
                main.contactSupport("激活失败：" + (message != null ? StringsKt.take(message, 40) : null));
                return;
            }
        }
    }
}
