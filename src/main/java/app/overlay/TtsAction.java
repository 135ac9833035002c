/*
 * No-argument function that speaks a reply's text through the service: kind 0 calls ttsPlay and
 * any other kind calls ttsPlayDelayed. The text is read from the item each time invoke runs, not
 * at construction, and the result is always Unit.
 */
package app.overlay;

import app.prompt.ReplyItem;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class TtsAction extends Lambda implements Function0 {
    public final int kind;
    public final FloatingService service;
    public final ReplyItem item;

    public TtsAction(FloatingService service, ReplyItem item, int kind) {
        super(0);
        this.kind = kind;
        this.service = service;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.service.ttsPlay(this.item.text);
                return kotlin.Unit.INSTANCE;
            default:
                this.service.ttsPlayDelayed(this.item.text);
                return kotlin.Unit.INSTANCE;
        }
    }
}
