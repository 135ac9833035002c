package app.overlay;

import app.prompt.ReplyItem;

import com.lantatro.assistant.overlay.FloatingService;

import l1.a_2;

import m1.g_2;

/**
 * Speaks item.text. Kind 0 plays it at once, and any other kind goes through ttsPlayDelayed.
 */
public final class TtsAction extends g_2 implements a_2 {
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
    public final Object a() {
        switch (this.kind) {
            case 0:
                this.service.ttsPlay(this.item.text);
                return Z0.g_2.c;
            default:
                this.service.ttsPlayDelayed(this.item.text);
                return Z0.g_2.c;
        }
    }
}
