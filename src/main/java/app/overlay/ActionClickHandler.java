/*
 * Routes a view click by kind. Kinds 0 to 3 pass the stored Function0 and the clicked view to one
 * of four static FloatingService handlers. Kind 5 and every other kind, 4 included, null-check the
 * function and invoke it directly. One class thus serves several click sites, each fixed by the
 * kind given to the constructor.
 */
package app.overlay;

import android.view.View;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

public final class ActionClickHandler implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public ActionClickHandler(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Function0 action = this.action;
        switch (this.kind) {
            case 0:
                FloatingService.onIconBtnClick(action, view);
                return;
            case 1:
                FloatingService.onGenderChipClick(action, view);
                return;
            case 2:
                FloatingService.onPillClick(action, view);
                return;
            case 3:
                FloatingService.onVoiceChipClick(action, view);
                return;
            case 4:
                // This throws before invoke() runs if the action is null. The quoted name only labels
                // that error.
                Intrinsics.checkNotNullParameter(action, "$onTap");
                action.invoke();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                return;
            // Kinds outside 0 to 5 behave exactly like kind 4.
            default:
                Intrinsics.checkNotNullParameter(action, "$onTap");
                action.invoke();
                return;
        }
    }
}
