package actions;

import com.lantatro.assistant.ui.PracticeActivity;

import app.chat2.ProfileStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Action of the "当前人设" chip (kind 4): practise against the active persona again and start a
 * fresh session.
 */
public final class ActivityAction extends Lambda implements Function0 {
    public final int kind;
    public final PracticeActivity activity;

    public ActivityAction(int kind, PracticeActivity activity) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        PracticeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ProfileStore settings = activity.settings;
        if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        activity.persona = settings.getActiveProfile().persona;
        activity.scenario = "当前人设";
        activity.restart();
        return Unit.INSTANCE;
    }
}
