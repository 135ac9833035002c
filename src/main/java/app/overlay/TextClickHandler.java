/*
 * Click listener carrying one string. Kind 0 passes the service, the text and the view to the
 * paywall handler, and any other kind passes them to the phrase handler.
 */
package app.overlay;

import android.view.View;

import com.lantatro.assistant.overlay.FloatingService;

public final class TextClickHandler implements View.OnClickListener {
    public final int kind;
    public final FloatingService service;
    public final String text;

    public TextClickHandler(FloatingService service, String text, int kind) {
        this.kind = kind;
        this.service = service;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FloatingService.onPaywallClick(this.service, this.text, view);
                return;
            default:
                FloatingService.onPhraseClick(this.service, this.text, view);
                return;
        }
    }
}
