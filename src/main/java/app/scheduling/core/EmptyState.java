/*
 * An O_2 state holding only an active flag: a() returns it, b() always returns null, and toString
 * prints Empty{Active} or Empty{New}.
 */
package app.scheduling.core;

import app.scheduling.core.O_2;
import app.scheduling.core.g0_2;

public final class EmptyState implements O_2 {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean a() {
        return this.active;
    }

    @Override
    public final g0_2 b() {
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (a() ? "Active" : "New") + '}';
    }
}
