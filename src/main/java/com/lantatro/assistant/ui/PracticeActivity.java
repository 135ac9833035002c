/*
 * Hosts a chat-style practice screen where the user rehearses a conversation with an AI
 * counterpart and gets coach feedback. onCreate builds the whole view tree in code, stores the
 * parts it later updates (chatBox, scroll, input, sendBtn, headerSub) in fields, then calls
 * restart. restart clears the history and calls sendMessage(null) so the counterpart speaks first.
 * After that, sendInput adds the user's line to messages and to chatBox and launches a
 * PracticeReplyCoroutine in the shared scope, with replyJob holding that coroutine. Every
 * view-adding helper ends with scrollToBottom, and onCreate must run before any of them, because
 * they all need chatBox and scroll.
 */
package com.lantatro.assistant.ui;

import app.text.StringFormatter;

import kotlin.collections.CollectionsKt;

import actions.ActivityAction;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat2.PersonaProfile;
import app.chat2.Preset;
import app.chat2.PresetCatalog;
import app.chat2.ProfileStore;
import app.prompt.ChatSupport;

import app.chat3.PracticeClickHandler;
import app.chat3.PracticeEditorActionHandler;
import app.chat3.PracticeReplyCoroutine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.overlay.ActionClickHandler;

import kotlin.text.StringsKt;

import selection.PresetSelection;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import tasks.UiTask;

import kotlinx.coroutines.SupervisorKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class PracticeActivity extends Activity {

    /** 滚动容器里装气泡的那一列。 */
    public LinearLayout chatBox;
    /** 主对话区：内部一列 [chatBox]。 */
    public ScrollView scroll;
    /**
     * Send action and send button both route here through sendInput; a non-blank trimmed value is
     * cleared only once it is actually sent.
     */
    public EditText input;
    public TextView sendBtn;
    /**
     * Subtitle under the title; restart rewrites it as "对方：<counterpart> · <scenario>".
     */
    public TextView headerSub;
    /**
     * The "typing" line currently in chatBox, or null when none is shown; sendMessage and
     * removeTypingIndicator keep at most one in place.
     */
    public TextView typingIndicator;
    /**
     * Latest reply coroutine; sendInput refuses new input while it is active, and restart cancels
     * it.
     */
    public Job replyJob;
    /** 设置：读「当前人设 + 配置」。 */
    public ProfileStore settings;
    /** 现在正在练的是哪个人设场景。 */
    public PersonaProfile persona;
    /** 当前场景显示名。 */
    public String scenario;
    /**
     * Conversation history in order, each entry pairing true for the user's own line with its
     * text; restart empties it.
     */
    public final ArrayList<Pair<Boolean, String>> messages;
    /**
     * Preset names offered as chips; onCreate shows one only when the preset catalog has an entry
     * with exactly that name, so the chip order follows this list.
     */
    public final List<String> suggestions;

    /** 关掉页面时取消在飞的 AI 回复。 */
    public final CoroutineScope scope;

    /**
     * The scope pairs a SupervisorJob with the main dispatcher, so a failed reply coroutine does
     * not cancel the scope or later replies, and coroutine bodies start on the UI thread.
     */
    public PracticeActivity() {
        Job job = SupervisorKt.SupervisorJob(null);
        // Adds a Job only when the combined context has none.
        CoroutineContext context = job.plus(Dispatchers.getMain());
        if (context.get(Job.Key) == null) {
            context = context.plus(JobKt.Job(null));
        }
        this.scope = CoroutineScopeKt.CoroutineScope(context);
        // Placeholder persona so the field is never null before onCreate loads the active
        // profile's persona.
        this.persona = new PersonaProfile(null, null, null, null, null, null, null, null, null, null, null, null, null, 32767);
        // The default scenario label matches the first chip's text, "当前人设".
        this.scenario = "当前人设";
        this.messages = new ArrayList<>();
        this.suggestions = CollectionsKt.listOf(new String[]{"哄对象 / 认错道歉", "冷战破冰", "刚加好友·开场破冰", "被冷落·把天聊回暖", "相亲", "约对方出来", "表白", "挽回 / 复合", "高情商怼人（嘴替）", "被催婚·应对长辈", "提议开放关系", "谈薪 / 加薪", "被裁员·谈补偿"});
    }

    /**
     * Appends a coach card (score line plus comment) to chatBox and scrolls down. The title color
     * is chosen by score band: i at 80 or above, 60 to 79, 0 to 59, or negative, each with its own
     * color. A negative i also drops the score from the title, so -1 gives plain "教练" while 85
     * gives "教练 · 85分". chatBox must already be built by onCreate.
     */
    public static final void addCoachFeedback(PracticeActivity practiceActivity, String str, int i) {
        int color;
        if (i >= 80) {
            color = practiceActivity.getColor(2131034894);
        } else if (i >= 60) {
            color = practiceActivity.getColor(2131034923);
        } else if (i >= 0) {
            color = practiceActivity.getColor(2131034171);
        } else {
            color = practiceActivity.getColor(2131034919);
        }
        String title = i >= 0 ? StringFormatter.concat("教练 · ", i, "分") : "教练";
        LinearLayout linearLayout = new LinearLayout(practiceActivity);
        linearLayout.setOrientation(1);
        linearLayout.setBackground(practiceActivity.roundedBackground(practiceActivity.getColor(2131034156), 10.0f));
        linearLayout.setPadding(practiceActivity.dp(12), practiceActivity.dp(8), practiceActivity.dp(12), practiceActivity.dp(8));
        // Full width, wrapped height, with 4dp above and below to separate the card from
        // neighbouring bubbles.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = practiceActivity.dp(4);
        layoutParams.bottomMargin = practiceActivity.dp(4);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(practiceActivity);
        textView.setText(title);
        textView.setTextSize(11.0f);
        textView.setTypeface(null, 1);
        textView.setTextColor(color);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(practiceActivity);
        textView2.setText(str);
        textView2.setTextSize(13.0f);
        textView2.setTextColor(practiceActivity.getColor(2131034155));
        linearLayout.addView(textView2);
        LinearLayout linearLayout2 = practiceActivity.chatBox;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        linearLayout2.addView(linearLayout);
        practiceActivity.scrollToBottom();
    }

    /**
     * Builds one pill-shaped chip for the horizontal bar; f is the screen density, used directly
     * instead of dp(). At density 3 the chip is at least 132 px tall, with 48 px side padding, 24
     * px vertical padding and 24 px gap to the next chip. Taps run action through an
     * ActionClickHandler.
     */
    public static final TextView createChip(PracticeActivity practiceActivity, float f, String str, Function0 action) {
        TextView textView = new TextView(practiceActivity);
        textView.setText(str);
        textView.setTextSize(12.0f);
        textView.setGravity(17);
        textView.setMinHeight((int) (44 * f));
        textView.setTextColor(practiceActivity.getColor(2131034154));
        textView.setBackground(practiceActivity.roundedBackground(practiceActivity.getColor(2131034156), 22.0f));
        int i = (int) (16 * f);
        int i2 = (int) (8 * f);
        textView.setPadding(i, i2, i, i2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = i2;
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new ActionClickHandler(action, 6));
        return textView;
    }

    /**
     * Adds one chat bubble: z true means the user's line, right-aligned on green; false means the
     * counterpart's, left-aligned on white. The wrapping row carries the alignment, so the bubble
     * itself only needs a width cap.
     */
    public final void addBubble(boolean z, String str) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(z ? Gravity.END : Gravity.START);
        linearLayout.setPadding(0, dp(4), 0, dp(4));
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(15.0f);
        textView.setTextColor(getColor(2131034918));
        textView.setBackground(roundedBackground(z ? Color.parseColor("#95EC69") : Color.WHITE, 12.0f));
        textView.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Caps bubble width at 72% of the screen, e.g. 1080 px wide gives (int) 777.6 = 777 px, so
        // long lines wrap instead of spanning edge to edge.
        textView.setMaxWidth((int) (textView.getResources().getDisplayMetrics().widthPixels * 0.72f));
        linearLayout.addView(textView);
        LinearLayout linearLayout2 = this.chatBox;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        linearLayout2.addView(linearLayout);
        scrollToBottom();
    }

    /**
     * Centered small-print line used for scenario intros and configuration hints; it is not added
     * to messages, so it is not part of the conversation history.
     */
    public final void addSystemNote(String str) {
        LinearLayout linearLayout = this.chatBox;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(12.0f);
        textView.setTextColor(getColor(2131034917));
        textView.setGravity(17);
        textView.setPadding(dp(16), dp(8), dp(16), dp(8));
        linearLayout.addView(textView);
        scrollToBottom();
    }

    /**
     * The radius f is in dp and is scaled by density here, so 22 at density 3 gives a 66 px
     * corner, which on a 44dp-high control makes fully round ends.
     */
    public final GradientDrawable roundedBackground(int i, float f) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(f * getResources().getDisplayMetrics().density);
        gradientDrawable.setColor(i);
        return gradientDrawable;
    }

    /**
     * Truncates rather than rounds: dp(4) at density 2.625 is 10.5, which becomes 10 px.
     */
    public final int dp(int i) {
        return (int) (getResources().getDisplayMetrics().density * i);
    }

    /**
     * Leaves the layout untouched when no indicator is showing, and always resets the field, so
     * repeated calls are harmless.
     */
    public final void removeTypingIndicator() {
        TextView textView = this.typingIndicator;
        if (textView != null) {
            LinearLayout linearLayout = this.chatBox;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chatBox");
                throw null;
            }
            linearLayout.removeView(textView);
        }
        this.typingIndicator = null;
    }

    /**
     * Ignores empty or whitespace-only input without clearing the field. While a reply is still
     * running it shows a toast and keeps the typed text, so the user can send it once the
     * counterpart has answered.
     */
    public final void sendInput() {
        EditText editText = this.input;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("input");
            throw null;
        }
        String text = StringsKt.trim(editText.getText().toString()).toString();
        if (StringsKt.isBlank(text)) {
            return;
        }
        Job job = this.replyJob;
        // A null job (nothing sent yet) or a finished or cancelled one both allow sending.
        if (job == null || !job.isActive()) {
            TextView textView = this.input;
            if (textView != null) {
                textView.setText("");
                sendMessage(text);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("input");
                throw null;
            }
        }
        Toast.makeText(this, "等对方回完这句", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null str means no new user line, as restart uses it to let the counterpart open. Otherwise
     * the line is recorded in messages before the bubble is drawn, so the reply coroutine can see
     * it.
     */
    public final void sendMessage(String str) {
        if (str != null) {
            this.messages.add(new Pair<>(Boolean.TRUE, str));
            addBubble(true, str);
        }
        // Clearing first keeps a single typing line even if a previous reply left one behind.
        removeTypingIndicator();
        TextView textView = new TextView(this);
        textView.setText("对方正在输入…");
        textView.setTextSize(12.0f);
        textView.setTextColor(getColor(2131034917));
        textView.setPadding(dp(4), dp(4), 0, dp(4));
        this.typingIndicator = textView;
        LinearLayout linearLayout = this.chatBox;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        linearLayout.addView(textView);
        scrollToBottom();
        // The coroutine is launched in scope, so onDestroy's cancel and restart's job.cancel both
        // reach it. Storing the Job in replyJob is what lets sendInput block overlapping sends.
        PracticeReplyCoroutine practiceReplyCoroutine = new PracticeReplyCoroutine(this, str, null);
        this.replyJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, practiceReplyCoroutine);
    }

    /**
     * Resets the session for the current persona and scenario. It cancels any in-flight reply
     * before clearing messages and views, so a late reply cannot land in the new session. It then
     * rewrites the header, adds the scenario intro and, when a model is usable, asks for the
     * counterpart's opening line.
     */
    public final void restart() {
        Job job = this.replyJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        this.messages.clear();
        LinearLayout linearLayout = this.chatBox;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        linearLayout.removeAllViews();
        TextView textView = this.headerSub;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headerSub");
            throw null;
        }
        String str2 = this.persona.counterpart;
        // A blank counterpart shows a placeholder instead, giving "对方：（主页人设里没设对方） · 当前人设" by
        // default.
        if (StringsKt.isBlank(str2)) {
            str2 = "（主页人设里没设对方）";
        }
        textView.setText("对方：" + str2 + " · " + this.scenario);
        addSystemNote("场景「" + this.scenario + "」：AI 会像真人一样跟你过招——说得好 ta 回暖，说得烂 ta 冷淡。每句话教练当场点评。");
        ProfileStore profileStore = this.settings;
        if (profileStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        // 没有自己的 key，且内置中转地址不可用时，提示先去配置模型
        if (!profileStore.hasApiKey() && (profileStore.hasApiKey() || !StringsKt.startsWith(ChatSupport.relayUrl(), "http", false) || StringsKt.contains(ChatSupport.relayUrl(), "your-server", false))) {
            // Stops before sendMessage(null), so no reply coroutine starts and the user sees only
            // the intro note and this hint.
            addSystemNote("还没配大模型（也没有免费额度），去主页「大模型」页配一下再来练。");
            return;
        }
        // A null message skips the user bubble and only triggers the counterpart's opening reply.
        sendMessage(null);
    }

    /**
     * Scrolling is posted to the ScrollView rather than done inline, so it runs on the UI thread
     * after the current call returns. It throws if onCreate has not yet assigned scroll.
     */
    public final void scrollToBottom() {
        ScrollView scrollView = this.scroll;
        if (scrollView != null) {
            scrollView.post(new UiTask(13, this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("scroll");
            throw null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The settings must be created before restart, which reads them to decide whether a model
        // is configured.
        ProfileStore profileStore = new ProfileStore(this);
        this.settings = profileStore;
        this.persona = profileStore.getActiveProfile().persona;
        // Raw density is used for sizing throughout this method; it gives the same result as dp()
        // for these whole-number values.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(getColor(2131034153));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        linearLayout2.setBackgroundColor(getColor(2131034910));
        linearLayout2.setPadding((int) (8 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(2131165337);
        imageView.setColorFilter(getColor(2131034918));
        int i = (int) (10 * density);
        imageView.setPadding(i, i, i, i);
        imageView.setClickable(true);
        imageView.setContentDescription("返回");
        // A 44dp square touch target for the back icon, with 10dp padding around the image.
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (44 * density), (int) (density * 44)));
        imageView.setOnClickListener(new PracticeClickHandler(this, 0));
        linearLayout2.addView(imageView);
        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(1);
        // Zero width with weight 1 lets the title column take all space between the back icon and
        // the restart button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginStart((int) (4 * density));
        linearLayout3.setLayoutParams(layoutParams);
        TextView textView = new TextView(this);
        textView.setText("模拟练手");
        textView.setTextSize(22.0f);
        textView.setTypeface(null, 1);
        textView.setTextColor(getColor(2131034918));
        linearLayout3.addView(textView);
        TextView textView2 = new TextView(this);
        textView2.setTextSize(12.0f);
        textView2.setTextColor(getColor(2131034919));
        this.headerSub = textView2;
        linearLayout3.addView(textView2);
        linearLayout2.addView(linearLayout3);
        TextView textView3 = new TextView(this);
        textView3.setText("重开");
        textView3.setTextSize(13.0f);
        textView3.setTextColor(getColor(2131034154));
        textView3.setTypeface(null, 1);
        textView3.setGravity(17);
        textView3.setMinHeight((int) (44 * density));
        textView3.setBackground(roundedBackground(getColor(2131034156), 22.0f));
        int i2 = (int) (8 * density);
        textView3.setPadding((int) (16 * density), i2, (int) (16 * density), i2);
        // Restart button handler; restart itself cancels any pending reply before rebuilding the
        // chat.
        textView3.setOnClickListener(new PracticeClickHandler(this, 1));
        linearLayout2.addView(textView3);
        linearLayout.addView(linearLayout2);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setBackgroundColor(getColor(2131034910));
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(0);
        linearLayout4.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (12 * density));
        ActivityAction currentPersonaAction = new ActivityAction(4, this);
        linearLayout4.addView(createChip(this, density, "当前人设", currentPersonaAction));
        List presets = PresetCatalog.loadPresets(this).presets;
        // Linear search for the first preset whose name equals the suggestion; names absent from
        // the catalog get no chip, and duplicates resolve to the first match.
        for (String str : this.suggestions) {
            Preset preset;
            Iterator it = presets.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (Intrinsics.areEqual(((Preset) next).name, str)) {
                        preset = (Preset) next;
                        break;
                    }
                } else {
                    preset = null;
                    break;
                }
            }
            if (preset != null) {
                linearLayout4.addView(createChip(this, density, str, new PresetSelection(this, preset, str, 1)));
            }
        }
        horizontalScrollView.addView(linearLayout4);
        linearLayout.addView(horizontalScrollView);
        View view = new View(this);
        view.setBackgroundColor(getColor(2131034215));
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (1 * density)));
        linearLayout.addView(view);
        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(1);
        linearLayout5.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
        this.chatBox = linearLayout5;
        ScrollView scrollView = new ScrollView(this);
        // Zero height with weight 1 makes the chat area fill whatever the header, chip bar,
        // divider and input row leave, keeping the input row pinned at the bottom.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        // Lets chatBox stretch to the viewport even when it holds only a note or two.
        scrollView.setFillViewport(true);
        LinearLayout linearLayout6 = this.chatBox;
        if (linearLayout6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatBox");
            throw null;
        }
        scrollView.addView(linearLayout6);
        this.scroll = scrollView;
        linearLayout.addView(scrollView);
        LinearLayout linearLayout7 = new LinearLayout(this);
        linearLayout7.setOrientation(0);
        linearLayout7.setGravity(16);
        linearLayout7.setBackgroundColor(getColor(2131034910));
        int i3 = (int) (8 * density);
        linearLayout7.setPadding((int) (12 * density), i3, (int) (12 * density), i3);
        EditText editText = new EditText(this);
        editText.setHint("输入你要回的话，练完教练当场点评");
        editText.setTextSize(15.0f);
        editText.setMinHeight((int) (44 * density));
        editText.setBackground(roundedBackground(getColor(2131034153), 22.0f));
        editText.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        // The input grows up to four lines, then scrolls internally, so long drafts do not push
        // the chat area away.
        editText.setMaxLines(4);
        // Shows a send key on the soft keyboard, handled by PracticeEditorActionHandler.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        editText.setOnEditorActionListener(new PracticeEditorActionHandler(this));
        this.input = editText;
        TextView textView4 = new TextView(this);
        textView4.setText("发送");
        textView4.setTextSize(15.0f);
        textView4.setTextColor(Color.WHITE);
        textView4.setTypeface(null, 1);
        textView4.setGravity(17);
        textView4.setMinHeight((int) (44 * density));
        textView4.setBackground(roundedBackground(getColor(2131034154), 22.0f));
        textView4.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.leftMargin = i3;
        textView4.setLayoutParams(layoutParams2);
        textView4.setOnClickListener(new PracticeClickHandler(this, 2));
        this.sendBtn = textView4;
        EditText editText2 = this.input;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("input");
            throw null;
        }
        linearLayout7.addView(editText2);
        TextView textView5 = this.sendBtn;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sendBtn");
            throw null;
        }
        linearLayout7.addView(textView5);
        linearLayout.addView(linearLayout7);
        setContentView(linearLayout);
        // Must come last: restart writes to headerSub and chatBox and reads settings, all of which
        // are assigned above.
        restart();
    }

    @Override
    public final void onDestroy() {
        // Cancelling the scope also cancels replyJob and any other coroutine launched in it, so no
        // reply tries to touch views after the activity is gone.
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }
}
