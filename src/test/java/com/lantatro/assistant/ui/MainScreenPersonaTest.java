/*
 * Tests persona cards and the template and scene library. Editing a persona is checked against
 * MainActivity's in-memory list, the stored profiles and the card views together. The library
 * tests fetch a remote preset at start, then search and apply a scene, then use a template card
 * that adds a persona. They check that adult categories appear on the relay route and not with a
 * domestic provider's own key.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.chat2.ProfileStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personas and the template and scene library. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPersonaTest extends MainScreenSupport {

    @Test
    public void personasAddEditSelectDeleteAndTheLastOneStays() {
        // No server answers; persona editing needs none.
        offline();
        MainActivity activity = launchOnboarded();
        // An onboarded start has exactly one persona card.
        assertEquals(1, activity.b.personaList.getChildCount());

        click(activity.b.addPersonaButton);
        // The add button shows a list dialog; its second item leads to the blank persona checked
        // below.
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        // A blank persona is added, selected and opened for editing.
        assertEquals(2, activity.personas.size());
        assertEquals(1, activity.selectedIndex);
        AlertDialog editor = latestDialog();
        assertEquals("编辑人设", title(editor));
        // Fields are in depth-first order: the first is the name and the third the counterpart.
        List<EditText> fields = all(shadowOf(editor).getView(), EditText.class);
        fields.get(0).setText("小美");
        fields.get(2).setText("同事小王");
        press(editor);
        assertEquals("小美", activity.personas.get(1).name);
        assertEquals("同事小王", activity.personas.get(1).persona.counterpart);
        // A new ProfileStore reads from storage, so this proves the save was persisted and not
        // only kept in memory.
        assertEquals("小美", new ProfileStore(activity).getProfiles().get(1).name);
        assertEquals(2, activity.b.personaList.getChildCount());

        // Tapping a card selects it and also stores it as the active index.
        click(activity.b.personaList.getChildAt(0));
        assertEquals(0, activity.selectedIndex);
        assertEquals(0, activity.settings.getActiveIndex());

        // 编辑 opens the editor of that card.
        click(((ViewGroup) activity.b.personaList.getChildAt(1)).getChildAt(1));
        assertEquals("小美", all(shadowOf(latestDialog()).getView(), EditText.class).get(0).getText().toString());
        latestDialog().dismiss();

        // 删除 asks first.
        click(((ViewGroup) activity.b.personaList.getChildAt(1)).getChildAt(2));
        // Confirming the delete dialog shrinks the in-memory list, the stored profiles and the
        // card views together.
        press(latestDialog());
        assertEquals(1, activity.personas.size());
        assertEquals(1, activity.settings.getProfiles().size());
        assertEquals(1, activity.b.personaList.getChildCount());

        // The last persona cannot go.
        click(((ViewGroup) activity.b.personaList.getChildAt(0)).getChildAt(2));
        // With one persona left, the delete button of the only card refuses with a toast.
        assertEquals("至少保留一个人设", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.personas.size());
    }

    @Test
    public void libraryShowsCategoriesSearchesAndApplies() {
        startServer(5);
        // The remote config fetched at start adds one scene preset.
        server.setAppConfig("{\"presets\":{\"add\":[{\"name\":\"远程下发的场景\",\"category\":\"生活场景\",\"counterpart\":\"邻居\",\"goal\":\"借到梯子\"}]}}");
        MainActivity activity = launchOnboarded();
        // The wait lasts until the fetched config is cached, so the library can show the remote
        // preset.
        await(() -> context().getSharedPreferences("remote_config", 0).getString("app_config_json", "").contains("远程下发的场景"));

        // Scene: search, then apply as the current scene.
        click(activity.b.sceneButton);
        // The library opens as a plain Dialog, so it is read through ShadowDialog rather than as
        // an AlertDialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        // No own key means the relay route, where adult categories are offered.
        text(root, "SM·主奴风");
        // The first EditText of the sheet is the search field. The remote preset is then tapped
        // through its row, the text view's parent.
        all(root, EditText.class).get(0).setText("梯子");
        idle();
        click((View) text(root, "远程下发的场景").getParent());
        // Applying stores the scene's name as "current_scene" and closes the sheet.
        assertEquals("远程下发的场景", activity.settings.prefs.getString("current_scene", ""));
        assertFalse(sheet.isShowing());

        // Template: category, back, category again, expand a group, use a card: a new persona.
        click(activity.b.templateButton);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // text() fails the test when no shown view contains the text, so each call also asserts
        // that the view is present.
        click(text(root, "恋爱人设"));
        click(text(root, "‹ 返回分类"));
        text(root, "职业身份");
        click(text(root, "恋爱人设"));
        // Tapping the first shown "▸ " marker expands a group so its "用这个" card button can be
        // found.
        click(text(root, "▸ "));
        click(text(root, "用这个"));
        assertEquals(2, activity.personas.size());
        assertEquals(1, activity.selectedIndex);
        // A persona made from a template takes the default gender set for the user.
        assertEquals(activity.settings.getDefaultMyGender(), activity.personas.get(1).persona.myGender);
        assertEquals("编辑人设", title(latestDialog()));
        assertEquals(2, activity.b.personaList.getChildCount());

        // A domestic provider with its own key: adult categories are left out.
        activity.settings.prefs.edit().putString("backend_id", "deepseek").putString("api_key", "sk-test").commit();
        click(activity.b.sceneButton);
        // Every TextView in the new sheet is checked, so the category must be absent, not just
        // hidden under another view.
        for (TextView view : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            assertFalse(view.getText().toString().contains("SM·主奴风"));
        }
    }
}
