package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.chat3.MembershipExpiryTask;
import app.prompt.BackendConfig;
import app.prompt.MembershipUtil;
import com.lantatro.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The model backend tab and membership. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMembershipTest extends MainScreenSupport {

    /**
     * Returns the text of the first item of the primary clip, which the action under test has just
     * copied.
     */
    static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void modelTabOpensWithTheKeyLicenceAndSavesTheBackend() {
        startServer(5);
        MainActivity activity = launchOnboarded();
        View modelTab = activity.b.bottomNav.findViewById(R.id.nav_model);
        // Without the own-key licence the bottom-nav entry for the model tab is hidden.
        assertEquals(View.GONE, modelTab.getVisibility());
        // Without the licence the overlay's "open_model" start leaves the page hidden.
        assertEquals(View.GONE, launchWith("open_model").b.pageModel.getVisibility());
        // The start's quota fetch has stored what the server says before the licence is set.
        await(() -> activity.b.quotaText.getText().toString().startsWith("免费体验剩"));
        // The own-key licence, as a signed activation would store it.
        context().getSharedPreferences("activation", 0).edit().putBoolean("key_unlocked", true).commit();
        // The flag is written from outside the activity, so refreshMembership is called to apply
        // it before the tab is checked.
        activity.refreshMembership();
        assertEquals(View.VISIBLE, modelTab.getVisibility());
        // With the licence, the same "open_model" start now shows the page.
        assertEquals(View.VISIBLE, launchWith("open_model").b.pageModel.getVisibility());
        click(modelTab);
        assertEquals(View.VISIBLE, activity.b.pageModel.getVisibility());

        // The backend at position 1 of the providers list is the one the spinner selection below
        // picks.
        BackendConfig backend = activity.providers.getValue().get(1);
        activity.b.providerSpinner.setSelection(1);
        // Letting the looper run delivers the spinner's selection callback, which fills the model
        // and base URL fields from the backend's defaults.
        idle();
        assertEquals(backend.defaultModel, activity.b.modelInput.getText().toString());
        assertEquals(backend.baseUrl, activity.b.baseUrlInput.getText().toString());
        // The last preset is chosen; with four models that is index 3, and its id replaces the
        // default in the model field.
        int example = backend.models.size() - 1;
        activity.b.modelPresetSpinner.setSelection(example);
        idle();
        assertEquals(backend.models.get(example).id, activity.b.modelInput.getText().toString());
        // The leading space and trailing newline are dropped on save, so the stored key is exactly
        // "sk-test".
        activity.b.apiKeyInput.setText(" sk-test\n");
        click(activity.b.saveModelButton);
        assertEquals(backend.id, activity.settings.getBackendId());
        assertEquals("sk-test", activity.settings.getApiKey());
        assertEquals(backend.models.get(example).id, activity.settings.getModel());
        assertEquals("已保存模型配置", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.b.statusText.getText().toString().contains("用自己的 Key"));

        // The saved values come back on the next start.
        MainActivity again = launchOnboarded();
        // A fresh start restores spinner position 1 and the saved model.
        assertEquals(1, again.b.providerSpinner.getSelectedItemPosition());
        assertEquals(backend.models.get(example).id, again.b.modelInput.getText().toString());

        // The network check reports what it could reach (the real hosts are not reachable here).
        activity.b.networkCheckButton.performClick();
        // The button stays disabled while the check runs, and becomes enabled again when the
        // result dialog is ready.
        assertFalse(activity.b.networkCheckButton.isEnabled());
        // Three hosts probed one after another, each with its own connect and read timeouts.
        await(() -> activity.b.networkCheckButton.isEnabled(), 90);
        assertEquals("网络环境检测结果", title(latestDialog()));
    }

    @Test
    public void activationIsRefusedAndTheEmptyCodeOnlyHints() {
        startServer(5);
        MainActivity activity = launchOnboarded();
        click(activity.b.bottomNav.findViewById(R.id.nav_member));
        assertEquals(View.VISIBLE, activity.b.pageMember.getVisibility());

        // A code of only spaces counts as empty. It gets only a hint toast, and the button stays
        // enabled.
        activity.b.activationCodeInput.setText("   ");
        click(activity.b.activateButton);
        assertEquals("先粘贴激活码", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.b.activateButton.isEnabled());

        activity.b.activationCodeInput.setText("ABCD-EFGH-1234");
        click(activity.b.activateButton);
        // While the request runs the button shows a busy label and is disabled; the wait below
        // ends when it is enabled again.
        assertEquals("激活中…", activity.b.activateButton.getText().toString());
        await(() -> activity.b.activateButton.isEnabled());
        AlertDialog failure = latestDialog();
        assertEquals("激活失败", title(failure));
        assertEquals("激活码无效或已被使用", shadowOf(failure).getMessage().toString());
        assertFalse(MembershipUtil.isMember(activity));
        assertFalse(MembershipUtil.hasLifetimeLicense(activity));
        assertEquals("ABCD-EFGH-1234", activity.b.activationCodeInput.getText().toString());

        // The failure dialog's neutral button copies a report beginning with "激活失败：".
        press(failure, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(clip(activity).startsWith("激活失败："));
    }

    @Test
    public void startFetchesQuotaAndConfigAndTheMemberTabRefreshesIt() {
        // With 3 free uses the quota line shows "剩 3 次" once the start-up fetch returns.
        startServer(3);
        MainActivity activity = launchOnboarded();
        await(() -> activity.b.quotaText.getText().toString().contains("剩 3 次"));
        assertTrue(activity.b.statusText.getText().toString().contains("免费体验剩 3 次"));
        // The remote config is cached under "app_config_json" in the "remote_config" preferences.
        assertTrue(context().getSharedPreferences("remote_config", 0).contains("app_config_json"));
        assertTrue(activity.b.planStatus.getText().toString().contains("还没开通会员"));

        click(activity.b.bottomNav.findViewById(R.id.nav_member));
        // Opening the member tab fetches the quota again and shows the usage as 0 of 3.
        await(() -> activity.b.quotaText.getText().toString().contains("已用 0 / 3 次"));

        click(activity.b.buyButton);
        assertEquals("https://vendor.example/buy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The contact button copies an inquiry text and then starts an ACTION_VIEW intent.
        click(activity.b.contactButton);
        assertTrue(clip(activity).startsWith("会员/激活咨询"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The overlay's paywall button opens the membership tab.
        assertEquals(View.VISIBLE, launchWith("open_membership").b.pageMember.getVisibility());
    }

    /** A start as the overlay's paywall button sends it: a true extra named by the action. */
    private MainActivity launchWith(String action) {
        // setup() runs the activity through create, start and resume with the intent carrying the
        // extra. The idle then runs the work it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra(action, true)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void renewalIsPromptedNearAndJustAfterExpiry() {
        // No server answers, so start-up fetches fail and only the expiry task's dialogs are in
        // play.
        offline();
        MainActivity activity = launchOnboarded();
        // Expiry times are given to MembershipExpiryTask in seconds since the epoch, not
        // milliseconds.
        long now = System.currentTimeMillis() / 1000;

        // Three days ahead is near enough to prompt. The dialog's positive button opens the member
        // tab.
        new MembershipExpiryTask(activity, now + 3 * 86400).run();
        idle();
        AlertDialog soon = latestDialog();
        assertTrue(title(soon).startsWith("会员将于 "));
        press(soon);
        assertEquals(View.VISIBLE, activity.b.pageMember.getVisibility());

        // Two days past expiry shows the expired dialog instead.
        new MembershipExpiryTask(activity, now - 2 * 86400).run();
        idle();
        assertEquals("会员已到期", title(latestDialog()));
        latestDialog().dismiss();

        AlertDialog last = latestDialog();
        // Sixty days ahead prompts nothing, so the latest dialog is still the one captured before.
        new MembershipExpiryTask(activity, now + 60 * 86400).run();
        idle();
        assertSame(last, latestDialog());
    }
}
