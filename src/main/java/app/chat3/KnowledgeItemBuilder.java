/*
 * Fills a LinearLayout card for one knowledge entry and is used as a one-argument function over
 * that card. Action 0 renders a Craft: an icon row with its name, a small source line, the
 * description body and a styled example line. Action 1 renders an Effect with only an icon row and
 * its description. Any other action leaves the layout untouched. Each branch returns Unit.
 */
package app.chat3;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatro.assistant.ui.KnowledgeActivity;

import kotlin.Unit;
import app.chat2.Craft;
import app.chat2.Effect;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class KnowledgeItemBuilder extends Lambda implements Function1 {
    public final int action;
    public final Object owner;
    public final Object payload;

    /**
     * owner must be a KnowledgeActivity, and payload must be a Craft or an Effect to match the
     * action.
     */
    public KnowledgeItemBuilder(Object obj, int i, Object payload) {
        super(1);
        this.action = i;
        this.owner = obj;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (action) {
            case 0: {
                LinearLayout linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "it");
                Craft craft = (Craft) payload;
                String name = craft.name;
                KnowledgeActivity knowledgeActivity = (KnowledgeActivity) owner;
                // Views are appended in order, so the card reads name, source, description and
                // example from top to bottom.
                KnowledgeActivity.addIconRow(knowledgeActivity, linearLayout, 2131165348, name);
                String sourceText = "出处：" + craft.source;
                TextView textView = new TextView(knowledgeActivity);
                textView.setText(sourceText);
                textView.setTextColor(knowledgeActivity.getColor(2131034154));
                textView.setTextSize(2, 12.0F);
                // Only a 4dp top padding separates the source line from the row above it.
                textView.setPadding(0, knowledgeActivity.dp(4), 0, 0);
                linearLayout.addView(textView);
                KnowledgeActivity.addBodyText(knowledgeActivity, linearLayout, craft.desc);
                String exampleText = "例：" + craft.example;
                TextView exampleView = new TextView(knowledgeActivity);
                exampleView.setText(exampleText);
                exampleView.setTextColor(knowledgeActivity.getColor(2131034155));
                exampleView.setTextSize(2, 13.0F);
                // This adds 2dp of extra line spacing with a multiplier of 1, so wrapped examples
                // get a little more room.
                exampleView.setLineSpacing(knowledgeActivity.dp(2), 1.0F);
                exampleView.setPadding(0, knowledgeActivity.dp(4), 0, 0);
                linearLayout.addView(exampleView);
                return Unit.INSTANCE;
            }
            case 1: {
                LinearLayout it = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                Effect effect = (Effect) payload;
                String name = effect.name;
                KnowledgeActivity knowledgeActivity = (KnowledgeActivity) owner;
                KnowledgeActivity.addIconRow(knowledgeActivity, it, 2131165338, name);
                KnowledgeActivity.addBodyText(knowledgeActivity, it, effect.desc);
                return Unit.INSTANCE;
            }
            // Unknown actions do nothing and just return Unit.
            default:
                return Unit.INSTANCE;
        }
    }
}
