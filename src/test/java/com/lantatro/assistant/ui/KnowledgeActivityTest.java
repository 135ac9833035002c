/*
 * Launches the knowledge screen and checks that the guide shows its four sections, each with one
 * card per entry of its list in CommunicationGuide, each card led by that section's icon, and that
 * a dialogue tip card shows the tip's name, source and example. The scroll content's children are
 * walked in order. Each TextView matching the next expected header opens a new section, and the
 * LinearLayout cards after it are collected into that section.
 */
package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.chat2.CommunicationGuide;
import app.chat2.Craft;

import com.lantatro.assistant.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

    @Test
    public void guideShowsItsFourSectionsWithTheirIcons() {
        KnowledgeActivity activity = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        // The content frame holds the inflated layout as its first child. The third child of that
        // root must be the ScrollView whose single child is the column of headers and cards.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout content = (LinearLayout) ((ScrollView) root.getChildAt(2)).getChildAt(0);

        String[] headers = {"一、先读懂对方（心理学读心）", "二、回话技巧（附出处书）", "三、常用心理学效应", "四、想深入？参考这些书"};
        // The expected counts come from the same static lists the screen draws from, so the test
        // follows changes to the guide's data.
        int[] sizes = {CommunicationGuide.mindsetTopics.size(), CommunicationGuide.dialogueTips.size(),
                CommunicationGuide.psychologyEffects.size(), CommunicationGuide.bookRecommendations.size()};
        int[] icons = {R.drawable.ic_psychology, R.drawable.ic_chat, R.drawable.ic_bolt, R.drawable.ic_book};
        // Under each header: one card per entry of its list, each led by its section's icon.
        List<ViewGroup> section = null;
        List<List<ViewGroup>> sections = new ArrayList<>();
        int header = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Headers are matched strictly in order: header indexes the next expected text, and
            // header < 4 keeps later TextViews from reading past the array. Cards before the first
            // header are skipped because section is still null.
            if (child instanceof TextView && header < 4 && headers[header].contentEquals(((TextView) child).getText())) {
                header++;
                section = new ArrayList<>();
                sections.add(section);
            } else if (section != null && child instanceof LinearLayout) {
                section.add((ViewGroup) child);
            }
        }
        // A renamed or reordered header opens fewer than four sections, so this check fails first.
        assertEquals(4, sections.size());
        for (int s = 0; s < 4; s++) {
            // An empty list would let the count check below pass with no cards at all, so each
            // list must have entries.
            assertTrue(headers[s], sizes[s] > 0);
            assertEquals(headers[s], sizes[s], sections.get(s).size());
            for (ViewGroup card : sections.get(s)) {
                // The card's first child is a row whose first child is the icon;
                // getCreatedFromResId gives the drawable resource it was loaded from.
                ImageView icon = (ImageView) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
                assertEquals(headers[s], icons[s], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        // A tip card carries its name, source, description and example.
        Craft tip = (Craft) CommunicationGuide.dialogueTips.get(0);
        ViewGroup tipCard = sections.get(1).get(0);
        // The row's second child is the name, the card's second child is the source line and its
        // fourth is the example; for a tip whose source is X, the source line reads "出处：X".
        assertEquals(tip.name, ((TextView) ((ViewGroup) tipCard.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("出处：" + tip.source, ((TextView) tipCard.getChildAt(1)).getText().toString());
        assertEquals("例：" + tip.example, ((TextView) tipCard.getChildAt(3)).getText().toString());
    }
}
