package com.lantarex.android.tuple;

import com.lantarex.android.tuple.impl.ConcreteQuad;

/**
 * Quad with public getters and setters.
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
public class Quadruple<A, B, C, D> extends ConcreteQuad<A, B, C, D> {
    /**
     * Public Newly constructed quad instance.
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
    public Quadruple(final A first, final B second, final C third,
            final D fourth) {
        super(first, second, third, fourth);
    }

    @Override
    public void setFirst(final A first) {
        super.setFirst(first);
    }

    @Override
    public void setSecond(final B second) {
        super.setSecond(second);
    }

    @Override
    public void setThird(final C third) {
        super.setThird(third);
    }

    @Override
    public void setFourth(final D fourth) {
        super.setFourth(fourth);
    }

}
