/*
 * Continuation object for resuming FloatingService.synthToFile after it suspends. invokeSuspend
 * stores the resume value and sets the top bit of state. It then calls synthToFile again with a
 * null text and itself as the continuation.
 */
package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SynthToFileContinuation extends ContinuationImpl {
    public FloatingService overlay;
    public final FloatingService service;
    public String text;
    public Object result;
    public int state;

    public SynthToFileContinuation(FloatingService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        FloatingService floatingService = this.service;
        return floatingService.synthToFile((String) null, this);
    }
}
