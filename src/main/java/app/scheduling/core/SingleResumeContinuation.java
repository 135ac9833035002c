/*
 * A q_2 whose h simply forwards to i, so both resume paths share i's single atomic decision. The
 * decision field is touched only through DECISION_UPDATER, which gives a lock-free compare-and-set
 * on a plain volatile int.
 */
package app.scheduling.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.scheduling.core.w_2;

import x1.q_2;

public final class SingleResumeContinuation extends q_2 {

    private volatile int _decision$volatile;
    public static final AtomicIntegerFieldUpdater DECISION_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_decision$volatile");

    public SingleResumeContinuation(d1.i context, d1.d completion) {
        super(context, completion);
    }

    @Override
    public final void h(Object result) {
        i(result);
    }

    // decision 0 turns into 2 here; with decision 1 the result is dispatched, anything else is a second resume
    @Override
    public final void i(Object obj) {
        AtomicIntegerFieldUpdater updater;
        int decision;
        do {
            updater = DECISION_UPDATER;
            decision = updater.get(this);
            if (decision != 0) {
                if (decision == 1) {
                    x1.a_2.c(c1.a_2.j(this.d), w_2.m(obj), null);
                    return;
                }
                throw new IllegalStateException("Already resumed".toString());
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }
}
