package app.overlay;

import android.view.View;

import com.lantatro.assistant.overlay.FloatingService;

/**
 * Kind 0 sends selected and text to the intent chip handler. Every other kind sends the same pair to
 * the mood chip handler.
 */
public final class FlaggedTextClickHandler implements View.OnClickListener {
    public final boolean selected;
    public final int kind;
    public final FloatingService service;
    public final String text;

    public FlaggedTextClickHandler(FloatingService service, boolean selected, String text, int kind) {
        this.kind = kind;
        this.service = service;
        this.selected = selected;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FloatingService.onIntentChipClick(this.service, this.selected, this.text, view);
                return;
            default:
                FloatingService.onMoodChipClick(this.service, this.selected, this.text, view);
                return;
        }
    }
}
