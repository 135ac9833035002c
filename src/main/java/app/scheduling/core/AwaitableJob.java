/*
 * Adds a suspending await to a_2 that rereads the state from w() in a loop. A non-O_2 state ends
 * the call, either rethrowing the throwable held in field a of an m_2 or returning w_2.p of the
 * state. An O_2 state with a K result of 0 or more returns the o() result of a b0_2 built around
 * the intercepted completion.
 */
package app.scheduling.core;

import app.scheduling.core.O_2;
import app.scheduling.core.U_2;
import app.scheduling.core.a_2;
import app.scheduling.core.b0_2;
import app.scheduling.core.d;
import app.scheduling.core.f_2;
import app.scheduling.core.m_2;
import app.scheduling.core.w_2;
import app.scheduling.core.z_2;

public class AwaitableJob extends a_2 implements z_2 {
    public AwaitableJob(d1.i context, boolean active) {
        super(context, active);
    }

    public final Object await(d1.d completion) {
        while (true) {
            Object state = w();
            if (!(state instanceof O_2)) {
                if (state instanceof m_2) {
                    throw sneakyThrow(((m_2) state).a);
                }
                return w_2.p(state);
            } else if (K(state) >= 0) {
                f_2 awaitContinuation = new b0_2(c1.a_2.j(completion), this);
                f_2 cont = awaitContinuation;
                awaitContinuation.p();
                Task handle = w_2.j(this, false, new U_2(1, cont), 3);
                w_2.i(cont, new d(1, handle));
                return cont.o();
            }
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
