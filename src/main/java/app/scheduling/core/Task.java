/*
 * One method, run2, which DelayedTask implements to unlink and dispose itself.
 */
package app.scheduling.core;

public interface Task {
    void run2();
}
