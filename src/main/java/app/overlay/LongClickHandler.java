/*
 * Long-click listener whose target depends on kind. Kind 0 treats the target as a FloatingService
 * and returns that service's handler result. Any other kind treats it as a LinearLayout and
 * triggers that layout's own long click.
 */
package app.overlay;

import android.view.View;
import android.widget.LinearLayout;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.jvm.internal.Intrinsics;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                FloatingService floatingService = (FloatingService) this.target;
                return FloatingService.onViewLongClick(floatingService, view);
            default:
                LinearLayout layout = (LinearLayout) this.target;
                Intrinsics.checkNotNullParameter(layout, "$this_apply");
                // Returning false tells Android that this listener did not consume the long click.
                layout.performLongClick();
                return false;
        }
    }
}
