/*
 * Tests the main screen's smaller tools: the voice picker and its preview, the phrase library,
 * refine chips, the overlay button, the setup shortcuts and the buttons to other screens. The
 * overlay tests follow its gate in order: overlay permission, then a warning if the chat-reading
 * service is off, then a choice between the trial, which shows the uses left, and the paid
 * options. A user with no uses left is sent to the membership tab instead. The choice is skipped
 * when an own key is set.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.chat2.Category;
import app.chat2.PhraseCatalog;
import app.chat2.Voice;
import app.chat2.VoiceCatalog;
import app.prompt.MembershipUtil;
import com.lantatro.assistant.overlay.FloatingService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Voice, phrases, refine options, the overlay and its usage gate, setup, and the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenToolsTest extends MainScreenSupport {

    /**
     * FloatingService.isRunning is static, so it is cleared after each test that sets it.
     */
    @After
    public void serviceStopped() {
        FloatingService.isRunning = false;
    }

    @Test
    public void voicePickerSavesTheVoiceAndPlaysAPreview() {
        startServer(5);
        // Every media source gets an 800 ms duration so the preview player can prepare in
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        MainActivity activity = launchOnboarded();
        click(activity.b.voiceRow);
        AlertDialog picker = latestDialog();
        assertEquals("语音音色（点一项即试听）", title(picker));
        // List position 1 is the first voice of VoiceCatalog, so positions run one ahead of the
        // catalog.
        shadowOf(picker).clickOnItem(1);
        idle();
        Voice voice = VoiceCatalog.voices.get(0);
        assertEquals(voice.id, activity.settings.getTtsVoice());
        assertTrue(activity.b.voiceRow.getText().toString().contains(voice.label));
        // The preview is fetched into voice_preview.mp3 in the cache directory before playback;
        // the wait ends when the player exists.
        await(() -> activity.mediaPlayer != null);
        assertTrue(new File(activity.getCacheDir(), "voice_preview.mp3").length() > 0);
        picker.dismiss();
        idle();
        // Dismissing the picker releases the preview player and clears the field.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void phraseLibraryCopiesATappedPhrase() {
        offline();
        MainActivity activity = launchOnboarded();
        click(activity.b.phraseButton);
        // The first phrase of the first category is looked up in the dialog by its text.
        String phrase = (String) ((Category) PhraseCatalog.categories.get(0)).phrases.get(0);
        click(text(shadowOf(latestDialog()).getView(), phrase));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(phrase, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制，去聊天里粘贴", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refineChipsToggleAndAreKept() {
        offline();
        MainActivity activity = launchOnboarded();
        TextView chip = text(activity.b.refineChips, "更幽默");
        click(chip);
        assertTrue(activity.settings.prefs.getStringSet("refine_options", null).contains("更幽默"));
        // A selected chip draws its text in -1, which as an ARGB int is opaque white.
        assertEquals(-1, chip.getCurrentTextColor());
        click(text(activity.b.refineChips, "更短"));
        // A second tap deselects the chip and removes it from the stored set, while "更短" stays
        // selected.
        click(chip);
        assertFalse(activity.settings.prefs.getStringSet("refine_options", null).contains("更幽默"));

        MainActivity again = launchOnboarded();
        // The selection is restored on a fresh start: "更短" is drawn white and "更幽默" is not.
        assertEquals(-1, text(again.b.refineChips, "更短").getCurrentTextColor());
        assertTrue(text(again.b.refineChips, "更幽默").getCurrentTextColor() != -1);
    }

    @Test
    public void overlayAsksPermissionThenOffersTheTrialWithUsesLeftAndStops() {
        startServer(3);
        MainActivity activity = launchOnboarded();
        // The check waits for the start-up fetch, so the trial item shows 3 uses left.
        await(() -> MembershipUtil.getRemainingFreeUses(activity) == 3);

        // Without overlay permission the button only opens the system permission page.
        ShadowSettings.setCanDrawOverlays(false);
        click(activity.b.overlayButton);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        click(activity.b.overlayButton);
        // The chat-reading service is off: only a warning, the start goes on.
        assertEquals("读取聊天权限未开启，悬浮球读不到聊天", ShadowToast.getTextOfLatestToast());
        // The accessibility service is not running in the test, so the warning toast shows and the
        // choice dialog still follows.
        AlertDialog choice = latestDialog();
        assertEquals("选择使用方式", title(choice));
        // Item 0 is the trial and shows the uses left; choosing it starts FloatingService.
        assertTrue(shadowOf(choice).getItems()[0].toString().contains("剩 3 次"));
        shadowOf(choice).clickOnItem(0);
        idle();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());

        // While it runs, the button stops it and then shows the start label again.
        FloatingService.isRunning = true;
        // Robolectric records a started service without running it, so the running flag is set by
        // hand before the label is refreshed.
        activity.updateOverlayButton();
        assertEquals("关闭悬浮球", activity.b.overlayButton.getText().toString());
        click(activity.b.overlayButton);
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        FloatingService.isRunning = false;
        // The start label comes back after a delayed step, so the clock is advanced 400 ms instead
        // of the usual 50.
        idle(400);
        assertEquals("启动悬浮球", activity.b.overlayButton.getText().toString());

        // The paid options lead to the membership tab.
        click(activity.b.overlayButton);
        // Item 1, a paid option, opens the membership tab.
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        assertEquals(View.VISIBLE, activity.b.pageMember.getVisibility());
    }

    @Test
    public void overlayWithNoFreeUsesLeftSendsToMembership() {
        // With no free uses, choosing the trial only toasts and opens the membership tab; no
        // service is started.
        startServer(0);
        MainActivity activity = launchOnboarded();
        await(() -> MembershipUtil.getRemainingFreeUses(activity) == 0);
        ShadowSettings.setCanDrawOverlays(true);
        click(activity.b.overlayButton);
        AlertDialog choice = latestDialog();
        assertTrue(shadowOf(choice).getItems()[0].toString().contains("剩 0 次"));
        shadowOf(choice).clickOnItem(0);
        idle();
        assertEquals("免费次数已用完，去会员中心开通后继续", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.b.pageMember.getVisibility());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void overlayWithUnknownQuotaOffersTheTrialAndAnOwnKeySkipsTheChoice() {
        // With no server the quota is unknown, and the trial item offers 10 free uses.
        offline();
        MainActivity activity = launchOnboarded();
        ShadowSettings.setCanDrawOverlays(true);
        click(activity.b.overlayButton);
        AlertDialog choice = latestDialog();
        assertTrue(shadowOf(choice).getItems()[0].toString().contains("送 10 次"));
        shadowOf(choice).clickOnItem(0);
        idle();
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        activity.settings.prefs.edit().putString("api_key", "sk-test").commit();
        click(activity.b.overlayButton);
        // With an own key the button starts the service directly; the latest dialog is still the
        // old choice, so none was shown.
        assertSame(choice, latestDialog());
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void setupShortcutsOpenBothPermissionPages() {
        offline();
        MainActivity activity = launchOnboarded();
        // The button is shown while overlay permission is missing; refreshStatus is called so the
        // new state is read.
        ShadowSettings.setCanDrawOverlays(false);
        activity.refreshStatus();
        assertEquals(View.VISIBLE, activity.b.setupButton.getVisibility());
        click(activity.b.setupButton);
        View rows = shadowOf(latestDialog()).getView();
        click(text(rows, "开启「读取聊天」"));
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        click(text(rows, "显示在其他应用上层"));
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        // The overlay permission intent carries a package: URI naming this app.
        assertEquals("package:" + activity.getPackageName(), overlay.getDataString());

        // The setup guide shows the same "权限设置" dialog that ends onboarding.
        click(activity.b.setupGuideButton);
        assertEquals("权限设置", title(latestDialog()));
    }

    @Test
    public void buttonsOpenHistoryKnowledgeAndPractice() {
        offline();
        MainActivity activity = launchOnboarded();
        // Each button starts its screen; getNextStartedActivity removes the intent it returns, so
        // each check sees only the intent of its own tap.
        click(activity.b.historyButton);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.b.knowledgeButton);
        assertEquals(KnowledgeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.b.practiceButton);
        assertEquals(PracticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
