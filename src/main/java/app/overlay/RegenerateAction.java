package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import l1.a_2;

import m1.g_2;

public final class RegenerateAction extends g_2 implements a_2 {
    public final boolean keepHistory;
    public final FloatingService service;

    public RegenerateAction(FloatingService service, boolean keepHistory) {
        super(0);
        this.service = service;
        this.keepHistory = keepHistory;
    }

    /**
     * Reports a "regen" event with -1 and an empty string before generating again, passing
     * keepHistory through.
     */
    @Override
    public final Object a() {
        FloatingService floatingService = this.service;
        floatingService.reportEvent("regen", -1, "");
        floatingService.generate(null, this.keepHistory, true);
        return Z0.g_2.c;
    }
}
