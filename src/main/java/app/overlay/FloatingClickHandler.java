/*
 * Routes a view click to one of seven static FloatingService handlers chosen by kind, always
 * passing the service and the clicked view. Kinds 0 to 5 each map to their own handler. Any other
 * value, including negatives, falls through to the panel focus handler.
 */
package app.overlay;

import android.view.View;

import com.lantatro.assistant.overlay.FloatingService;

public final class FloatingClickHandler implements View.OnClickListener {
    public final int kind;
    public final FloatingService service;

    public FloatingClickHandler(FloatingService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        FloatingService floatingService = this.service;
        switch (this.kind) {
            case 0:
                FloatingService.onPresetAddClick(floatingService, view);
                return;
            case 1:
                FloatingService.onPresetLabelClick(floatingService, view);
                return;
            case 2:
                FloatingService.onClearSceneClick(floatingService, view);
                return;
            case 3:
                FloatingService.onAccessibilityNudgeClick(floatingService, view);
                return;
            case 4:
                FloatingService.onQuotaNudgeClick(floatingService, view);
                return;
            case 5:
                FloatingService.onPanelCloseClick(floatingService, view);
                return;
            // An out-of-range kind is not rejected; it lands here.
            default:
                FloatingService.onPanelFocusClick(floatingService, view);
                return;
        }
    }
}
