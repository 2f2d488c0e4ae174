package com.lantarex.android.tuple.impl;

import com.lantarex.android.tuple.base.AbstractPair;

/**
 * Pair implementation using generic types to provide value, with public
 * getters. Subclasses may also expose the setters.
 * 
 * @param <A>
 *            Type of the first element.
 * @param <B>
 *            Type of the second element.
 */
public class ConcretePair<A, B> extends AbstractPair<A, B> {
    /**
     * Newly constructed pair instance.
     * 
     * @param first
     *            value to set to the first field.
     * @param second
     *            value to set to the second field.
     */
    public ConcretePair(final A first, final B second) {
        super(first, second);
    }

    @Override
    public A getFirst() {
        return super.getFirst();
    }

    @Override
    public B getSecond() {
        return super.getSecond();
    }

}
