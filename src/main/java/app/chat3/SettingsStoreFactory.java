/*
 * On each invoke, creates a new store bound to the given HistoryActivity. Action 0 builds a
 * ProfileStore, and any other action builds a ConversationStore.
 */
package app.chat3;

import com.lantatro.assistant.ui.HistoryActivity;

import app.chat.ConversationStore;
import app.chat2.ProfileStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SettingsStoreFactory extends Lambda implements Function0 {
    public final int action;
    public final HistoryActivity activity;

    public SettingsStoreFactory(HistoryActivity historyActivity, int i) {
        super(0);
        this.action = i;
        this.activity = historyActivity;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                return new ProfileStore(activity);
            default:
                return new ConversationStore(activity);
        }
    }
}
