/*
 * Continuation object used to resume FloatingService.captureChatShot after it suspends.
 * invokeSuspend records the value it was resumed with and sets the top bit of state. It then calls
 * captureChatShot again with itself as the continuation argument.
 */
package app.overlay;

import com.lantatro.assistant.chat.ChatScanService;
import com.lantatro.assistant.overlay.FloatingService;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CaptureChatShotContinuation extends ContinuationImpl {
    public FloatingService overlay;
    public final FloatingService service;
    public ChatScanService chatScan;
    public Object result;
    public int state;

    public CaptureChatShotContinuation(FloatingService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        FloatingService floatingService = this.service;
        return floatingService.captureChatShot(this);
    }
}
