/*
 * An x1.t_2 that also keeps nextTime, which DelayedTask.scheduleInto reads and raises.
 */
package app.scheduling.core;

public final class DelayedQueue extends x1.t_2 {
    public long nextTime;
}
