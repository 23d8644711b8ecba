/*
 * Keeps a single shared zero-length array that callers can reuse.
 */
package flow.internal;

import ec.v_2;

public final class EmptyArrays {
    public static final gc.d_2<v_2>[] empty = new gc.d_2[0];
}
