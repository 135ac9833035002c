/*
 * No-argument function that triggers a fresh reply generation on the service. invoke first reports
 * a "regen" event. It then calls generate with a null first argument, the stored keepHistory flag
 * and true, and returns Unit.
 */
package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class RegenerateAction extends Lambda implements Function0 {
    public final boolean keepHistory;
    public final FloatingService service;

    public RegenerateAction(FloatingService service, boolean keepHistory) {
        super(0);
        this.service = service;
        this.keepHistory = keepHistory;
    }

    @Override
    public final Object invoke() {
        FloatingService floatingService = this.service;
        floatingService.reportEvent("regen", -1, "");
        floatingService.generate(null, this.keepHistory, true);
        return kotlin.Unit.INSTANCE;
    }
}
