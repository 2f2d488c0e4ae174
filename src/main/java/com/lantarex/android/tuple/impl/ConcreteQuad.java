package com.lantarex.android.tuple.impl;

import com.lantarex.android.tuple.base.AbstractQuad;

/**
 * Quad implementation using generic types to provide value, with public
 * getters. Subclasses may also expose the setters.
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
public class ConcreteQuad<A, B, C, D> extends AbstractQuad<A, B, C, D> {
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
    public ConcreteQuad(final A first, final B second, final C third, final D fourth) {
        super(first, second, third, fourth);
    }

    @Override
    public A getFirst() {
        return super.getFirst();
    }

    @Override
    public B getSecond() {
        return super.getSecond();
    }

    @Override
    public C getThird() {
        return super.getThird();
    }

    @Override
    public D getFourth() {
        return super.getFourth();
    }

}
