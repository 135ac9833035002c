/*
 * Drives MainActivity's first-run dialogs: privacy consent, the gender question and the next-step
 * dialog. Each dialog is read back as the latest AlertDialog after the previous press. Each step
 * is checked by what it stores in the "agreed" and "onboarded" preferences and in settings. A
 * later start must create no new dialog. Declining consent finishes the activity without storing
 * agreement.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.lantatro.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run: privacy consent, who-are-you, the next-step dialog, and declining. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFirstRunTest extends MainScreenSupport {

    @Test
    public void firstRunAsksConsentThenGenderThenOnboards() {
        startServer(5);
        MainActivity activity = launch();
        SharedPreferences prefs = activity.settings.prefs;

        AlertDialog consent = latestDialog();
        assertEquals("隐私说明", title(consent));
        // The policy link opens the page and asks again.
        press(consent, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button opens the policy page and shows consent again as a new dialog, which
        // is why the next check compares identity with the first one.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://vendor.example/privacy.html", page.getDataString());
        AlertDialog again = latestDialog();
        assertTrue(again != consent && again.isShowing());
        press(again);
        assertTrue(prefs.getBoolean("agreed", false));

        AlertDialog gender = latestDialog();
        assertEquals("先说说你是？", title(gender));
        // The negative button picks the female answer. The counterpart default then becomes the
        // other gender, and the first persona takes both values, in memory and in the stored
        // profiles.
        press(gender, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("女", activity.settings.getDefaultMyGender());
        assertEquals("男", activity.settings.getDefaultOtherGender());
        assertEquals("女", activity.personas.get(0).persona.myGender);
        assertEquals("男", activity.settings.getProfiles().get(0).persona.otherGender);

        AlertDialog next = latestDialog();
        assertEquals("还差一步", title(next));
        // Moving to the member tab first lets the checks below prove that finishing onboarding
        // returns to the home page, not just leaves the tab as it was.
        activity.b.bottomNav.setSelectedItemId(R.id.nav_member);
        press(next);
        assertTrue(prefs.getBoolean("onboarded", false));
        assertEquals(R.id.nav_home, activity.b.bottomNav.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.b.pageHome.getVisibility());
        assertEquals(View.GONE, activity.b.pageMember.getVisibility());

        // A second start asks nothing.
        AlertDialog last = latestDialog();
        // The dialog captured before this start must still be the latest, so the second start
        // showed nothing.
        launch();
        assertSame(last, latestDialog());
    }

    @Test
    public void thePermissionButtonOfTheLastStepEndsOnboardingToo() {
        startServer(5);
        // Consent is stored in advance, so the first dialog is the gender question. Its positive
        // button, then the next-step dialog's neutral button, lead to permission setup.
        context().getSharedPreferences("chat_reply_prefs", 0).edit().putBoolean("agreed", true).commit();
        launch();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog setup = latestDialog();
        assertEquals("权限设置", title(setup));

        // The next start asks nothing.
        launch();
        // Leaving through the permission button still stored onboarding as done.
        assertSame(setup, latestDialog());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        startServer(5);
        MainActivity activity = launch();
        // The consent dialog's negative button closes the app; agreement must stay unset so the
        // next start asks again.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(!activity.settings.prefs.getBoolean("agreed", false));
    }
}
