/*
 * Drives PracticeActivity under Robolectric against a local StandInServer, which the activity
 * reaches through the "assistant.relay" system property. setUp starts a fresh server for each test
 * and tearDown stops it and clears the property. Replies come back from server threads, so the
 * tests poll with waitUntil, which runs the main looper's queued tasks between short sleeps until
 * a condition holds. The first test goes through opening, sending by button and by keyboard, coach
 * scoring, switching scenario and restarting mid-reply. The second points the relay at a
 * placeholder address and checks that only a note shows.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat2.Preset;
import app.chat2.PresetCatalog;

import com.lantatro.assistant.R;
import com.lantatro.assistant.stub.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // A new server per test means the per-device counts of used relay requests start at zero
        // each time.
        server = StandInServer.start(20);
        System.setProperty("assistant.relay", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the address, or the placeholder the second test sets, does not carry over
        // into later tests.
        System.clearProperty("assistant.relay");
    }

    @Test
    public void practiceOpensRepliesCoachesAndRestarts() {
        PracticeActivity activity = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        // The counterpart opens the chat.
        waitUntil(() -> activity.messages.size() == 1);
        // Each message is a pair whose first value is true for lines the user sent (see the check
        // after sending below), so false here means the counterpart spoke first.
        assertFalse(activity.messages.get(0).getFirst());
        assertNull(activity.typingIndicator);
        assertNotNull(find(activity.chatBox, activity.messages.get(0).getSecond()));

        // Send by button: the line goes out, the counterpart answers and the coach scores it.
        activity.input.setText("周六一起去看猫展吧");
        activity.sendBtn.performClick();
        // The input box is emptied as soon as the line goes out, before any reply has arrived.
        assertEquals("", activity.input.getText().toString());
        // Three entries: the opener, the user's line and the counterpart's answer.
        waitUntil(() -> activity.messages.size() == 3);
        assertTrue(activity.messages.get(1).getFirst());
        assertNotNull(find(activity.chatBox, activity.messages.get(2).getSecond()));
        TextView coach = find(activity.chatBox, "教练");
        assertNotNull(coach);
        int score = Integer.parseInt(coach.getText().toString().replaceAll("\\D", ""));
        // Score bands: 80 and up is success, 60 to 79 is warning, and below 60 is error_red. The
        // 66 above gives warning.
        assertEquals(activity.getColor(score >= 80 ? R.color.success : score >= 60 ? R.color.warning : R.color.error_red), coach.getCurrentTextColor());

        // Send by the keyboard's send action.
        activity.input.setText("那我订票啦");
        activity.input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Two more entries, the sent line and its answer, bring the count from three to five.
        waitUntil(() -> activity.messages.size() == 5);

        // The score bands and the unscored card.
        int[][] bands = {{85, R.color.success}, {65, R.color.warning}, {30, R.color.error_red}, {-1, R.color.text_secondary}};
        for (int[] band : bands) {
            PracticeActivity.addCoachFeedback(activity, "点评", band[0]);
            // addCoachFeedback appends its card as the last child of chatBox, and the card's first
            // child is the title.
            LinearLayout card = (LinearLayout) activity.chatBox.getChildAt(activity.chatBox.getChildCount() - 1);
            TextView title = (TextView) card.getChildAt(0);
            assertEquals(band[0] >= 0 ? "教练 · " + band[0] + "分" : "教练", title.getText().toString());
            assertEquals(activity.getColor(band[1]), title.getCurrentTextColor());
        }

        // A scenario chip switches to the preset's counterpart and starts over.
        Preset preset = null;
        // Scans every preset, so the last one with this name wins. If none matches, preset stays
        // null and the header check below throws.
        for (Object p : PresetCatalog.loadPresets(activity).presets) {
            if (((Preset) p).name.equals("冷战破冰")) {
                preset = (Preset) p;
            }
        }
        // Searches the whole window rather than chatBox, because the scenario chips sit outside
        // the chat list.
        find(activity.getWindow().getDecorView(), "冷战破冰").performClick();
        assertEquals("对方：" + preset.persona.counterpart + " · 冷战破冰", activity.headerSub.getText().toString());
        // The switch empties the messages at once; the new counterpart's opener only arrives later
        // through the server.
        assertEquals(0, activity.messages.size());
        waitUntil(() -> activity.messages.size() == 1);

        // Restart, with a reply in flight, clears the chat and the counterpart opens again; the
        // cancelled reply leaves no trace.
        activity.input.setText("你还在生气吗");
        activity.sendBtn.performClick();
        // One looper pass lets the send get under way before the restart cancels it.
        idle();
        find(activity.getWindow().getDecorView(), "重开").performClick();
        assertEquals(0, activity.messages.size());
        // After a restart the chat shows a banner naming the current scene.
        assertNotNull(find(activity.chatBox, "场景「冷战破冰」"));
        waitUntil(() -> activity.messages.size() == 1);
        assertFalse(activity.messages.get(0).getFirst());
        assertNull(find(activity.chatBox, "你还在生气吗"));
        long until = System.currentTimeMillis() + 500;
        // Waits half a second so a late answer or failure from the cancelled request would have
        // time to reach the chat before the check below.
        waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(find(activity.chatBox, "这条没生成成功"));
    }

    @Test
    public void withoutKeyOrRelayOnlyTheNoteShows() {
        // No key and a placeholder relay address, so the activity has no route to a model.
        System.setProperty("assistant.relay", "https://your-server.example");
        PracticeActivity activity = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        idle();
        assertNotNull(find(activity.chatBox, "还没配大模型（也没有免费额度）"));
        // No reply request was ever started.
        assertNull(activity.replyJob);
        assertNull(activity.typingIndicator);
    }

    /**
     * Depth-first search for the first TextView whose text starts with prefix; returns null when
     * no view matches.
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier done) {
        // Checks the condition before each round, so a condition that already holds returns
        // without idling. Otherwise it tries at most 200 rounds of about 50 ms each.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's main looper, which is where work handed back to
        // the UI thread waits until the test lets it run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
