package com.lantarex.android.tuple.base;

/**
 * Convenience Quad implementation using generic types to provide value. <br/>
 * Accessors are protected so that subclasses decide which of them to expose.
 * 
 * @param <A>
 *            Type of the first element.
 * @param <B>
 *            Type of the second element.
 * @param <C>
 *            Type of the third element.
 * @param <D>
 *            Type of the fourth element.
 */
public abstract class AbstractQuad<A, B, C, D> extends AbstractTuple {
    /**
     * Newly constructed quad instance.
     * 
     * @param first
     *            value to set to the first field.
     * @param second
     *            value to set to the second field.
     * @param third
     *            value to set to the third field.
     * @param fourth
     *            value to set to the fourth field.
     */
    public AbstractQuad(final A first, final B second, final C third, final D fourth) {
        super(4);
        setFirst(first);
        setSecond(second);
        setThird(third);
        setFourth(fourth);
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
     * Set the fourth field of the tuple.
     * 
     * @param v
     *            fourth value
     */
    protected void setFourth(final D v) {
        set(3, v);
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

    /**
     * 
     * @return fourth type
     */
    protected D getFourth() {
        return this.<D> get(3);
    }
}
