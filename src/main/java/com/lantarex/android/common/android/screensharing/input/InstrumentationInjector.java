package com.lantarex.android.common.android.screensharing.input;

import android.app.Instrumentation;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lantarex.android.sortedmap.Logger;

/**
 * Delivers events system-wide through Instrumentation; needs android.permission.INJECT_EVENTS
 * and must run off the main thread.
 */
public class InstrumentationInjector extends BaseInjector {
    private final Instrumentation instrumentation = new Instrumentation();

    public InstrumentationInjector(Context context) {
    }

    @Override
    protected void injectMotion(MotionEvent event) {
        try {
            instrumentation.sendPointerSync(event);
        } catch (RuntimeException e) {
            Logger.warnWithTrace(this, e);
        }
    }

    @Override
    protected void injectKey(KeyEvent event) {
        try {
            instrumentation.sendKeySync(event);
        } catch (RuntimeException e) {
            Logger.warnWithTrace(this, e);
        }
    }
}
