package com.lantarex.android.common.android.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lantarex.android.geometry.Vector2;
import com.lantarex.android.gesture.TouchConfig;
import com.lantarex.android.gesture.TouchFilter;
import com.lantarex.android.gesture.TouchHandler;
import com.lantarex.android.messaging.MessageHandler;
import com.lantarex.android.messaging.MessageQueue;
import com.lantarex.android.sortedmap.ComponentFactory;

/**
 * Android side of the gesture code: thresholds from ViewConfiguration, MotionEvents fed to a
 * TouchHandler, and timed messages on the main looper.
 */
public class TouchFactory implements ComponentFactory {
    private final Context context;

    public TouchFactory(Context context) {
        this.context = context;
    }

    @Override
    public TouchConfig createState() {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        final int slop = vc.getScaledTouchSlop();
        return new TouchConfig() {
            public int getMoveThreshold() { return slop * slop; }
            public int getScaleThreshold() { return slop * slop; }
            public int getPressDelay() { return ViewConfiguration.getLongPressTimeout(); }
            public int getTapDelay() { return ViewConfiguration.getTapTimeout(); }
            public int getDoubleTapDelay() { return ViewConfiguration.getDoubleTapTimeout(); }
        };
    }

    @Override
    public TouchFilter createHandler(final TouchHandler host) {
        return new TouchFilter() {
            @Override
            public boolean accept(Object possibleEvent) {
                if (!(possibleEvent instanceof MotionEvent)) return false;
                MotionEvent e = (MotionEvent) possibleEvent;
                int index = e.getActionIndex();
                int id = e.getPointerId(index);
                int device = e.getDeviceId();
                Vector2<Float> pos = new Vector2<Float>(e.getX(index), e.getY(index));
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        return host.onTouchBegin() | host.onPointerDownFirst(device, id, pos);
                    case MotionEvent.ACTION_POINTER_DOWN:
                        return host.onPointerDown(device, id, pos);
                    case MotionEvent.ACTION_POINTER_UP:
                        return host.onPointerUp(device, id, pos);
                    case MotionEvent.ACTION_UP:
                        return host.onPointerUp(device, id, pos) | host.onTouchEnd();
                    case MotionEvent.ACTION_MOVE: {
                        boolean handled = false;
                        for (int i = 0; i < e.getPointerCount(); i++) {
                            handled |= host.onPointerMove(device, e.getPointerId(i), new Vector2<Float>(e.getX(i), e.getY(i)));
                        }
                        return handled;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        host.onTouchCancel();
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    @Override
    public MessageQueue createSetting(final MessageHandler host, boolean isInput) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                host.dispatch(msg.what, msg.obj);
            }
        };
        return new MessageQueue() {
            public boolean sendMessageDelayed2(int what, Object message, long delayMillis) {
                return handler.sendMessageDelayed(handler.obtainMessage(what, message), delayMillis);
            }
            public boolean hasMessages(int what) { return handler.hasMessages(what); }
            public void removeMessages(int what) { handler.removeMessages(what); }
            public void removeMessages(int what, Object token) { handler.removeMessages(what, token); }
        };
    }
}
