/*
 * A task with a nanoTime sort key that sits in at most one DelayedQueue, held in the volatile heap
 * field. scheduleInto adds it to a queue, and run2 removes it and stores the w_2.a sentinel, after
 * which it cannot be queued again. Both lock the task before the queue, an order that any new code
 * taking both locks should keep.
 */
package app.scheduling.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.scheduling.core.K_2;
import app.scheduling.core.w_2;

public abstract class DelayedTask implements Runnable, Comparable, Task {
    private volatile Object heap;
    public long nanoTime;

    public int index;

    public final x1.t_2 getHeap() {
        Object obj = this.heap;
        if (obj instanceof x1.t_2) {
            return (x1.t_2) obj;
        }
        return null;
    }

    // 0: queued, 1: refused by the event loop, 2: this task was already disposed
    public final int scheduleInto(long minDelayMs, DelayedQueue queue, K_2 eventLoop) {
        synchronized (this) {
            if (this.heap == w_2.a) {
                return 2;
            }
            synchronized (queue) {
                DelayedTask first;
                if (queue.a != null) {
                    first = (DelayedTask) queue.a[0];
                } else {
                    first = null;
                }
                AtomicReferenceFieldUpdater updater = K_2.f;
                // A nonzero value read through K_2.h for this event loop refuses the task before
                // the queue changes.
                if (K_2.h.get(eventLoop) != 0) {
                    return 1;
                }
                if (first == null) {
                    queue.nextTime = minDelayMs;
                } else {
                    long firstTime = first.nanoTime;
                    // The subtraction form stays correct when values overflow, as long as they lie
                    // within Long range of each other. For example, a first task at 100, an
                    // argument of 150 and a nextTime of 90 give minDelayMs 100 and nextTime 100.
                    if (firstTime - minDelayMs < 0) {
                        minDelayMs = firstTime;
                    }
                    if (minDelayMs - queue.nextTime > 0) {
                        queue.nextTime = minDelayMs;
                    }
                }
                long ownTime = this.nanoTime;
                long nextTime = queue.nextTime;
                // A task due before nextTime is pushed forward to it, so with nextTime 100 a task
                // at 95 is stored as 100, while later tasks keep their own time.
                if (ownTime - nextTime < 0) {
                    this.nanoTime = nextTime;
                }
                queue.a(this);
                return 0;
            }
        }
    }

    @Override
    public final void run2() {
        synchronized (this) {
            Object obj = this.heap;
            J1.e_2 disposed = w_2.a;
            if (obj != disposed) {
                x1.t_2 heapObj;
                if (obj instanceof DelayedQueue) {
                    heapObj = (DelayedQueue) obj;
                } else {
                    heapObj = null;
                }
                if (heapObj != null) {
                    synchronized (heapObj) {
                        // The heap is read again under the queue lock before the entry at index is
                        // removed.
                        if (getHeap() != null) {
                            int i = this.index;
                            heapObj.b(i);
                        }
                        DelayedQueue queue = (DelayedQueue) heapObj;
                    }
                }
                // The sentinel is set even when no queue held the task, so later scheduleInto
                // calls return 2 and setHeap throws.
                this.heap = disposed;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object other) {
        long diff = this.nanoTime - ((DelayedTask) other).nanoTime;
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public final void setHeap(DelayedQueue queue) {
        if (!(this.heap != w_2.a)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.heap = queue;
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanoTime + "]";
    }
}
