package com.lantarex.android.tuple.base;

import com.lantarex.android.sortedmap.HashUtils;

/**
 * Base implementation of a Tuple.
 * 
 */
public abstract class AbstractTuple {
    /**
     * Contains the actual fields of the subclasses, stored as plain objects.
     */
    private Object[] values;

    /**
     * Constructs a Tuple with `s` number of fields. We delegate to subclasses
     * to implement proper getters/setters for each type.
     * 
     * @param s
     *            number of fields.
     */
    protected AbstractTuple(int s) {
        values = new Object[s];
    }

    /**
     * The number of fields in this Tuple.
     * 
     * @return the number of fields in this Tuple.
     */
    protected int size() {
        return values.length;
    }

    /**
     * Retrieves the field at index `index`. Note that the return type is
     * inferred from the callsite and there is no type checking involved, so
     * use with caution.
     * 
     * @param index
     *            index of the field wanted.
     * @param <T>
     *            types wanted.
     * @return return the inferred type of the field.
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(final int index) {
        return (T) values[index];
    }

    /**
     * Sets the field at index to the provided value. Note that the argument
     * template type matches the type declared in the setter.
     * 
     * @param index
     *            index to set
     * @param value
     *            value to set into the position
     * @param <T>
     *            type of object.
     */
    protected <T> void set(final int index, T value) {
        this.values[index] = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return HashUtils.hash(23, values);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object arg0) {
        if (this == arg0) {
            return true;
        } else if (arg0 instanceof AbstractTuple) {
            final AbstractTuple that = (AbstractTuple) arg0;
            final int s = size();
            if (s == that.size()) {
                for (int index = 0; index < s; index++) {
                    final Object thisElement = get(index);
                    final Object thatElement = that.get(index);
                    if (!(thisElement == thatElement)
                            && (thisElement == null || thatElement == null || !thisElement
                                    .equals(thatElement))) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Format as follows.
     * <p>
     * The tuple will be in parenthesis and each field of the tuple will be
     * comma separated.
     * </p>
     * 
     * Ex. for Pair {@code (hello,world)}
     * <p>
     * Each value is serialized with {@linkplain Object#toString()}.
     * </p>
     */
    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append('(');
        boolean first = true;
        for (Object o : this.values) {
            if (first) {
                first = false;
            } else {
                output.append(',');
            }
            output.append(String.valueOf(o));
        }
        output.append(')');
        return output.toString();
    }

}
