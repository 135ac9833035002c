/*
 * Builds and shows one of three dialogs for a conversation in the history list, chosen by action,
 * and returns Unit. Action 0 opens a note editor prefilled from the store. It has a button that
 * drafts the note from chat history through OptionClickHandler and a save button handled by
 * DialogChoiceHandler. Action 1 shows the conversation's messages as selectable, scrollable text.
 * Any other action asks the user to confirm deletion and passes the confirm button to
 * DialogClickHandler action 0. The object is a no-argument function, so invoking it is what shows
 * the dialog.
 */
package app.chat3;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantatro.assistant.ui.HistoryActivity;

import java.util.List;

import app.text.StringFormatter;
import kotlin.Unit;
import app.chat.ConversationMeta;
import app.chat.ConversationStore;
import app.chat.ChatMessage;
import app.chat.Side;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HistoryDialogFactory extends Lambda implements Function0 {
    public final int action;
    public final HistoryActivity activity;
    public final ConversationMeta item;

    public HistoryDialogFactory(HistoryActivity activity, ConversationMeta meta, int i) {
        super(0);
        this.action = i;
        this.activity = activity;
        this.item = meta;
    }

    @Override
    public final Object invoke() {
        ConversationMeta item = this.item;
        HistoryActivity activity = this.activity;
        switch (action) {
            case 0: {
                EditText input = new EditText(activity);
                ConversationStore store = activity.getStore();
                // The editor starts from the saved note, so an existing note is edited rather than
                // retyped.
                input.setText(store.readNote(item.key));
                input.setHint("如：大学同学，暗恋三年，她爱猫怕辣，上次约饭被婉拒…");
                // The text wraps instead of scrolling sideways, and the field grows to at most
                // eight lines.
                input.setHorizontallyScrolling(false);
                input.setMaxLines(8);
                input.setPadding(activity.dpToPx(20), activity.dpToPx(12), activity.dpToPx(20), activity.dpToPx(12));
                // Unit 2 is scaled pixels, so the size follows the user's font scale.
                input.setTextSize(2, 15.0F);
                TextView generateButton = new TextView(activity);
                generateButton.setText("用聊天记录自动生成");
                // Gravity 17 centers the label both horizontally and vertically.
                generateButton.setGravity(17);
                generateButton.setMinHeight(activity.dpToPx(44));
                generateButton.setTextColor(activity.getColor(2131034154));
                generateButton.setTextSize(2, 15.0F);
                // Style 1 makes the label bold.
                generateButton.setTypeface(generateButton.getTypeface(), 1);
                int color = activity.getColor(2131034156);
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(activity.dpToPx(22));
                background.setColor(color);
                generateButton.setBackground(background);
                generateButton.setClickable(true);
                generateButton.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8));
                // The same input and button are passed to the handler. The handler can disable the
                // button and give the input to the drafting coroutine.
                generateButton.setOnClickListener(new OptionClickHandler(activity, item, input, generateButton, 0));
                LinearLayout layout = new LinearLayout(activity);
                // Orientation 1 stacks the input above the button.
                layout.setOrientation(1);
                layout.addView(input);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the button spans the width with
                // a 16dp inset on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.leftMargin = activity.dpToPx(16);
                params.rightMargin = activity.dpToPx(16);
                layout.addView(generateButton, params);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String title = StringFormatter.concatToString(new StringBuilder("「"), item.title, "」的背景");
                builder.setTitle(title);
                builder.setMessage("写下你和 ta 的关系、ta 的喜好/忌讳、目前进展等。切到这个人聊天时，悬浮球生成回复会自动带上。\n没空写？点下面让 AI 用聊天记录帮你拟。");
                builder.setView(layout);
                // Saving reads the input's text when the button is clicked, so text filled in by
                // the drafting step is saved as well.
                builder.setPositiveButton("保存", new DialogChoiceHandler(activity, item, input, 0));
                builder.setNegativeButton("取消", null);
                builder.show();
                return Unit.INSTANCE;
            }
            case 1: {
                List messages = activity.getStore().getMessages(item.key);
                // Each message becomes one line with a speaker prefix, and the limit -1 means
                // nothing is cut off. Example: my "hi" and their "yo" give "我：hi\n对方：yo". An empty
                // list shows the placeholder instead.
                String text = messages.isEmpty() ? "(空)" : CollectionsKt.joinToString((List<ChatMessage>) messages, "\n", "", "", -1, "...", (Function1<ChatMessage, CharSequence>) message -> (message.side == Side.ME ? "我：" : "对方：") + message.text);
                TextView textView = new TextView(activity);
                textView.setText(text);
                textView.setTextIsSelectable(true);
                textView.setPadding(activity.dpToPx(20), activity.dpToPx(12), activity.dpToPx(20), activity.dpToPx(12));
                textView.setTextSize(2, 15.0F);
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(textView);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String title = item.title;
                builder.setTitle(title);
                builder.setView(scrollView);
                builder.setPositiveButton("关闭", null);
                builder.show();
                return Unit.INSTANCE;
            }
            default: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The prompt uses the item's stored count. For example, a title A with a count of
                // 12 asks about 12 records.
                String message = "删除与「" + item.title + "」的 " + item.count + " 条记录？";
                builder.setMessage(message);
                // The arguments are host, action and payload, in the order DialogClickHandler's
                // action 0 casts them.
                builder.setPositiveButton("删除", new DialogClickHandler(activity, 0, item));
                builder.setNegativeButton("取消", null);
                builder.show();
                return Unit.INSTANCE;
            }
        }
    }
}
