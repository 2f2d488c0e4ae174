package com.lantarex.android.tuple.base;

/**
 * Convenience Triple implementation using generic types to provide value. <br/>
 * Accessors are protected so that subclasses decide which of them to expose.
 * 
 * @param <A>
 *            Type of the first element.
 * @param <B>
 *            Type of the second element.
 * @param <C>
 *            Type of the third element.
 */
public abstract class AbstractTriple<A, B, C> extends AbstractTuple {
    /**
     * Newly constructed triple instance.
     * 
     * @param first
     *            value to set to the first field.
     * @param second
     *            value to set to the second field.
     * @param third
     *            value to set to the third field.
     */
    public AbstractTriple(final A first, final B second, final C third) {
        super(3);
        setFirst(first);
        setSecond(second);
        setThird(third);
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
     * Set the third field of the tuple.
     * 
     * @param v
     *            third value
     */
    protected void setThird(final C v) {
        set(2, v);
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

    /**
     * 
     * @return third type
     */
    protected C getThird() {
        return this.<C> get(2);
    }
}
