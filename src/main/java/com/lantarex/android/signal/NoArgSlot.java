/*
 * Slot whose call takes no arguments; any payload is ignored.
 */
package com.lantarex.android.signal;

public abstract class NoArgSlot extends Slot {
    @Override
    void invoke(Object payload) {
        call();
    }

    public abstract void call();
}
