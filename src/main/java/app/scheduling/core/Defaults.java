/*
 * Holds two shared defaults, set from z1.e_2.d and z1.d.c.
 */
package app.scheduling.core;

import app.scheduling.core.o0;

public abstract class Defaults {

    public static final z1.e_2 DEFAULT_POLICY = z1.e_2.d;
    public static final z1.d DEFAULT_MODE;

    static {
        int value = o0.c;
        DEFAULT_MODE = z1.d.c;
    }
}
