/*
 * Handles two kinds of taps, chosen by action. Action 0 drafts a conversation note from chat
 * history. It shows a toast when generation is not set up or the conversation has no messages.
 * Otherwise it disables the button, shows a progress text and launches a coroutine with the
 * messages, the input and the button. Any other action toggles a refinement option in a shared
 * set, saves the set to preferences and restyles the chip to show its new state. What owner, extra
 * and target hold depends on the action.
 */
package app.chat3;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.lantatro.assistant.ui.HistoryActivity;
import com.lantatro.assistant.ui.MainActivity;

import java.util.List;
import java.util.Set;

import app.chat.ConversationMeta;
import app.chat2.ProfileStore;
import kotlin.jvm.internal.Intrinsics;
import app.prompt.ChatSupport;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class OptionClickHandler implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object extra;
    /**
     * The field is typed as KeyEvent.Callback so it can hold either the EditText or the
     * MainActivity, because both implement that interface.
     */
    public final KeyEvent.Callback target;
    public final TextView view;

    public OptionClickHandler(Object owner, Object extra, KeyEvent.Callback target, TextView view, int action) {
        super();
        this.action = action;
        this.owner = owner;
        this.extra = extra;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        KeyEvent.Callback callback = target;
        Object context = extra;
        Object source = owner;
        switch (action) {
            case 0: {
                HistoryActivity activity = (HistoryActivity) source;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ConversationMeta m = (ConversationMeta) context;
                Intrinsics.checkNotNullParameter(m, "$m");
                EditText editText = (EditText) callback;
                Intrinsics.checkNotNullParameter(editText, "$input");
                TextView status = this.view;
                Intrinsics.checkNotNullParameter(status, "$this_apply");
                ProfileStore profile = activity.settings.getValue();
                Intrinsics.checkNotNullParameter(profile, "settings");
                // Without an API key, generation only works through a configured relay URL.
                if (!profile.hasApiKey() && (profile.hasApiKey()
                        || !StringsKt.startsWith(ChatSupport.relayUrl(), "http", false)
                        || StringsKt.contains(ChatSupport.relayUrl(), "your-server", false))) {
                    Toast.makeText(activity, "先到「大模型」页填 API Key 才能自动生成", Toast.LENGTH_LONG).show();
                } else {
                    // The messages are fetched once, so the empty check and the coroutine use the
                    // same list.
                    List histMsgs = activity.getStore().getMessages(m.key);
                    if (histMsgs.isEmpty()) {
                        Toast.makeText(activity, "这个人还没有聊天记录，先聊几句再来", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabling the button blocks further taps on it until something enables
                        // it again.
                        status.setEnabled(false);
                        status.setText("正在读聊天记录…");
                        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HistoryFillCoroutine(activity, histMsgs, editText, status, null));
                    }
                }
                return;
            }
            default: {
                Set sel = (Set) source;
                Intrinsics.checkNotNullParameter(sel, "$selected");
                String opt = (String) context;
                Intrinsics.checkNotNullParameter(opt, "$opt");
                MainActivity main = (MainActivity) callback;
                Intrinsics.checkNotNullParameter(main, "this$0");
                TextView textView = this.view;
                Intrinsics.checkNotNullParameter(textView, "$this_apply");
                // Example: with the set {"A"}, tapping "A" leaves it empty, and tapping "B" makes
                // it {"A","B"}.
                if (sel.contains(opt)) {
                    sel.remove(opt);
                } else {
                    sel.add(opt);
                }
                ProfileStore settings = main.settings;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // The whole set is saved under refine_options after each toggle.
                settings.prefs.edit().putStringSet("refine_options", sel).apply();
                // The style comes from the set after the toggle, so the chip matches what was just
                // saved.
                boolean selected = sel.contains(opt);
                textView.setBackgroundResource(selected ? 2131165463 : 2131165462);
                textView.setTextColor(selected ? Color.WHITE : main.getColor(2131034919));
                return;
            }
        }
    }
}
