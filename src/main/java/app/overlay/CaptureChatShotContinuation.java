package app.overlay;

import com.lantatro.assistant.chat.ChatScanService;
import com.lantatro.assistant.overlay.FloatingService;

import app.coroutine.d;

import f1.b_2;

public final class CaptureChatShotContinuation extends b_2 {
    public FloatingService overlay;
    public final FloatingService service;
    public ChatScanService chatScan;
    public Object result;
    public int state;

    public CaptureChatShotContinuation(FloatingService service, d completion) {
        super(completion);
        this.service = service;
    }

    /**
     * Stores the resumed value and sets the top bit of state, then calls captureChatShot again
     * with this object.
     */
    @Override
    public final Object j(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        FloatingService floatingService = this.service;
        return floatingService.captureChatShot(this);
    }
}
