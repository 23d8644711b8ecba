package flow.internal;

import app.undelivered.h0_2;

/*
    Marker values used in place of real elements.
 */
public final class Symbols {
    /**
     * Separate instances, so each marker can be told apart from the others.
     */
    public static final h0_2 NULL = new h0_2("NULL");
    public static final h0_2 UNINITIALIZED = new h0_2("UNINITIALIZED");
    public static final h0_2 DONE = new h0_2("DONE");
}
