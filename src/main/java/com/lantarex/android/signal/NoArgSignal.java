/*
 * Signal without arguments; emit passes a null payload, which NoArgSlot ignores when calling call.
 */
package com.lantarex.android.signal;

public class NoArgSignal extends Signal<NoArgSlot> {
    public NoArgSignal() {
        super();
    }

    public NoArgSignal(SlotSource<NoArgSlot> source) {
        super(source);
    }

    public void emit() {
        super.emit(null);
    }
}
