/*
 * A DelayedTask that, when run, passes its event loop to the w method of the stored f_2
 * continuation.
 */
package app.scheduling.core;

import app.scheduling.core.K_2;
import app.scheduling.core.e_2;
import app.scheduling.core.f_2;

public final class ScheduledResume extends DelayedTask {
    public final e_2 continuation;
    public final K_2 eventLoop;

    /**
     * The continuation is kept as e_2 but cast back to f_2 in run, which holds because the
     * constructor accepts only an f_2.
     */
    public ScheduledResume(K_2 eventLoop, long nanoTime, f_2 continuation) {
        this.eventLoop = eventLoop;
        this.nanoTime = nanoTime;
        this.index = -1;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        ((f_2) this.continuation).w(this.eventLoop);
    }

    @Override
    public final String toString() {
        return super.toString() + this.continuation;
    }
}
