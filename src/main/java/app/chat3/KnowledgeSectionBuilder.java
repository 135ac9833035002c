/*
 * Renders a titled text section into the given LinearLayout by appending an icon row with the
 * title and then the body text. The two actions differ only in the icon drawable used for the row.
 * Both branches call KnowledgeActivity's static helpers, so sections share one layout, and each
 * call returns Unit.
 */
package app.chat3;

import android.widget.LinearLayout;

import com.lantatro.assistant.ui.KnowledgeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class KnowledgeSectionBuilder extends Lambda implements Function1 {
    public final int action;
    public final KnowledgeActivity activity;
    public final String title;
    public final String body;

    public KnowledgeSectionBuilder(KnowledgeActivity activity, String title, String body, int i) {
        super(1);
        this.action = i;
        this.activity = activity;
        this.title = title;
        this.body = body;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (action) {
            case 0: {
                LinearLayout linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "it");
                KnowledgeActivity knowledgeActivity = activity;
                KnowledgeActivity.addIconRow(knowledgeActivity, linearLayout, 2131165371, title);
                KnowledgeActivity.addBodyText(knowledgeActivity, linearLayout, body);
                return Unit.INSTANCE;
            }
            // Every action other than 0 takes this branch.
            default: {
                LinearLayout it = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                KnowledgeActivity knowledgeActivity = activity;
                KnowledgeActivity.addIconRow(knowledgeActivity, it, 2131165339, title);
                KnowledgeActivity.addBodyText(knowledgeActivity, it, body);
                return Unit.INSTANCE;
            }
        }
    }
}
