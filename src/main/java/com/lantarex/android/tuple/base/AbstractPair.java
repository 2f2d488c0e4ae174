package com.lantarex.android.tuple.base;

/**
 * Convenience Pair implementation using generic types to provide value. <br/>
 * Accessors are protected so that subclasses decide which of them to expose.
 * 
 * @param <A>
 *            Type of the first element.
 * @param <B>
 *            Type of the second element.
 */
public abstract class AbstractPair<A, B> extends AbstractTuple {
    /**
     * Newly constructed pair instance.
     * 
     * @param first
     *            value to set to the first field.
     * @param second
     *            value to set to the second field.
     */
    public AbstractPair(final A first, final B second) {
        super(2);
        setFirst(first);
        setSecond(second);
    }

    /**
     * Set the first field of the tuple.
     * 
     * @param v
     *            first value
     */
    protected void setFirst(final A v) {
        set(0, v);
    }

    /**
     * Set the second field of the tuple.
     * 
     * @param v
     *            second value
     */
    protected void setSecond(final B v) {
        set(1, v);
    }

    /**
     * 
     * @return first type
     */
    protected A getFirst() {
        return this.<A> get(0);
    }

    /**
     * 
     * @return second type
     */
    protected B getSecond() {
        return this.<B> get(1);
    }
}
