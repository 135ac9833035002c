/*
 * Click listener for a suggestion entry. Kind 0 sends the service, the ReplyItem, its index and
 * the view to the use handler. Any other kind sends the same values to the copy handler. The item
 * and index are fixed when the listener is built.
 */
package app.overlay;

import android.view.View;

import app.prompt.ReplyItem;

import com.lantatro.assistant.overlay.FloatingService;

public final class ServiceClickHandler implements View.OnClickListener {
    public final int kind;
    public final FloatingService service;
    public final ReplyItem item;
    public final int index;

    public ServiceClickHandler(FloatingService service, ReplyItem item, int index, int kind) {
        this.kind = kind;
        this.service = service;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FloatingService.onSuggestionUseClick(this.service, this.item, this.index, view);
                return;
            default:
                FloatingService.onSuggestionCopyClick(this.service, this.item, this.index, view);
                return;
        }
    }
}
