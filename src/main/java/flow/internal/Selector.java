package flow.internal;

import ec.v_2;

/**
 * @param <F> The type of value the selector works on.
 */
public abstract class Selector<F> {

    /**
     * Returns the continuations released for the value.
     */
    public abstract gc.d_2<v_2>[] getChildren(F value);

    /**
     * Returns `true` if this selector accepts the value.
     */
    public abstract boolean accepts(F value);
}
