/*
 * One method: schedule, given a delay and an f_2 continuation.
 */
package app.scheduling.core;

import app.scheduling.core.f_2;

public interface Scheduler {
    void schedule(long delay, f_2 continuation);
}
