/*
 * Tests HistoryActivity against conversation files written directly into the ConversationStore
 * directory, in its JSON form: title, pkg, and m as a list of s/t pairs. setUp starts a
 * StandInServer as the relay and writes two files for one contact plus one file holding only an
 * image placeholder. Opening the activity merges the pair and removes the useless file. The first
 * test then goes through a card's actions in order — view, add a note, fill the note from the
 * chat, delete, clear all — and each step relies on the state left by the one before. The second
 * test blocks the merge's write target with a folder.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.ConversationStore;
import app.chat.Side;

import com.lantatro.assistant.stub.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private static final String PKG = "com.tencent.mm";
    private StandInServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(20);
        System.setProperty("assistant.relay", server.baseUrl());
        // The folder is taken from the store itself, so the files land where the activity reads.
        dir = new ConversationStore(RuntimeEnvironment.getApplication()).directory;
        // A side is written as the first letter of its enum name, which msg puts into "s".
        String me = Side.ME.name().substring(0, 1);
        String other = Side.OTHER.name().substring(0, 1);
        // Two files of one contact: the current one and an older one under a title with an unread
        // counter; plus one file with nothing useful in it.
        write("old-xiaomei", "{\"title\":\"小美(3)\",\"pkg\":\"" + PKG + "\",\"m\":["
                + msg(other, "周末去看猫展吗") + "," + msg(me, "好呀") + "]}");
        new File(dir, "old-xiaomei.json").setLastModified(System.currentTimeMillis() - 60_000);
        write(ConversationStore.cacheKey(PKG, "小美"), "{\"title\":\"小美\",\"pkg\":\"" + PKG + "\",\"m\":["
                + msg(me, "好呀") + "," + msg(other, "那周六十点见") + "]}");
        // Holds only an image placeholder, which the activity treats as an invalid record.
        write("empty", "{\"title\":\"小王\",\"pkg\":\"" + PKG + "\",\"m\":[" + msg(other, "[图片]") + "]}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("assistant.relay");
    }

    @Test
    public void historyScreenMergesCleansAndManagesRecords() {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity activity = controller.get();
        idle();

        // Open: the duplicates became one card, the empty file went, and the toast says so.
        assertEquals("已合并 1 条重复、清理 1 条无效记录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.listContainer.getChildCount());
        String key = ConversationStore.cacheKey(PKG, "小美");
        // Only the merged file remains, under the cacheKey name. Both old-xiaomei and empty are
        // gone.
        assertEquals(1, dir.listFiles().length);
        assertTrue(new File(dir, key + ".json").exists());
        ViewGroup card = (ViewGroup) activity.listContainer.getChildAt(0);
        assertEquals("小美", ((TextView) card.getChildAt(0)).getText().toString());
        String stats = ((TextView) card.getChildAt(1)).getText().toString();
        // Two messages in each file, with "好呀" shared, make 3 after the merge. No note is set yet.
        assertTrue(stats, stats.startsWith("微信 · 3 条 · ") && !stats.contains("已设背景"));

        // View shows the merged messages, one line each.
        click(card, "查看");
        // find matches by prefix, so this locates the text view that starts with the first merged
        // line.
        String shown = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), TextView.class, "对方：周末去看猫展吗").getText().toString();
        // The older file's messages come first, and the shared "好呀" appears once.
        assertEquals("对方：周末去看猫展吗\n我：好呀\n对方：那周六十点见", shown);

        // Background note: typed, saved, shown on the card.
        click(card, "加背景");
        AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text matches the first EditText in the dialog.
        EditText input = find(noteDialog.getWindow().getDecorView(), EditText.class, null);
        input.setText("大学同学，爱猫");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("大学同学，爱猫", activity.getStore().readNote(key));
        // The card is fetched again because saving the note rebuilt the list.
        card = (ViewGroup) activity.listContainer.getChildAt(0);
        assertTrue(((TextView) card.getChildAt(1)).getText().toString().endsWith(" · 已设背景"));

        // AI fill through the relay stand-in: the summary is appended under the typed text.
        click(card, "改背景");
        noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        input = find(noteDialog.getWindow().getDecorView(), EditText.class, null);
        TextView fill = find(noteDialog.getWindow().getDecorView(), TextView.class, "用聊天记录自动生成");
        // The button is disabled while the request runs. The loop waits up to 200 rounds, about
        // ten seconds of sleep plus idling, for it to come back.
        fill.performClick();
        assertFalse(fill.isEnabled());
        for (int i = 0; i < 200 && !fill.isEnabled(); i++) {
            idle();
            sleep();
        }
        assertTrue(fill.isEnabled());
        String filled = input.getText().toString();
        // The summary is appended after the typed note and a newline, never replacing it.
        assertTrue(filled, filled.startsWith("大学同学，爱猫\n") && filled.length() > "大学同学，爱猫\n".length());

        // Delete asks first; cancel keeps the record, confirm removes it.
        click(card, "删除");
        // The negative button cancels, so the file must still exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(dir, key + ".json").exists());
        click(card, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, key + ".json").exists());
        // With no records left, the list is empty and the empty hint shows.
        assertEquals(0, activity.listContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.emptyHint.getVisibility());

        // Clear all asks first, then empties the folder.
        write("other", "{\"title\":\"老张\",\"pkg\":\"" + PKG + "\",\"m\":[" + msg(Side.OTHER.name().substring(0, 1), "明天开会") + "]}");
        activity.refreshList();
        click(activity.getWindow().getDecorView(), "一键清空全部聊天记录");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog alone deletes nothing: one file is still there until confirm.
        assertEquals(1, dir.listFiles().length);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, activity.listContainer.getChildCount());
        // Runs the rest of the lifecycle so the activity is torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedMergeWriteKeepsTheDuplicates() {
        // A folder holds the merged file's name, so writing the merge fails: neither copy may go.
        String key = ConversationStore.cacheKey(PKG, "小美");
        // The current file moves to new-xiaomei.json, and a folder takes its cacheKey name, so the
        // merged file cannot be written there.
        assertTrue(new File(dir, key + ".json").renameTo(new File(dir, "new-xiaomei.json")));
        assertTrue(new File(dir, key + ".json").mkdir());
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        idle();
        // The merge failed, so both source files survive.
        assertTrue(new File(dir, "old-xiaomei.json").exists());
        assertTrue(new File(dir, "new-xiaomei.json").exists());
        controller.pause().stop().destroy();
    }

    /**
     * Builds the JSON by joining strings without escaping, so text must hold no quotes or
     * backslashes.
     */
    private static String msg(String side, String text) {
        return "{\"s\":\"" + side + "\",\"t\":\"" + text + "\"}";
    }

    /**
     * Turns any IO failure into an assertion error, so callers need no checked exceptions.
     */
    private void write(String key, String json) {
        try {
            Files.write(new File(dir, key + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View root, String label) {
        TextView view = find(root, TextView.class, label);
        assertNotNull(label, view);
        view.performClick();
        idle();
    }

    /**
     * A depth-first search where the first match wins. With a non-null text, the view is cast to
     * TextView and compared by prefix, so type must then be a TextView subtype.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives background threads real time between looper idles.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
