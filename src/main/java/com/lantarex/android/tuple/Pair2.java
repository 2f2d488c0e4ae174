package com.lantarex.android.tuple;

import com.lantarex.android.tuple.impl.ConcretePair;

/**
 * Pair with public getters and setters.
 * 
 * @param <A>
 *            Type of the first element.
 * @param <B>
 *            Type of the second element.
 */
public class Pair2<A, B> extends ConcretePair<A, B> {
    /**
     * Public Newly constructed pair instance.
     * 
     * @param first
     *            value to set to the first field.
     * @param second
     *            value to set to the second field.
     */
    public Pair2(final A first, final B second) {
        super(first, second);
    }

    @Override
    public void setFirst(final A first) {
        super.setFirst(first);
    }

    @Override
    public void setSecond(final B second) {
        super.setSecond(second);
    }

}
