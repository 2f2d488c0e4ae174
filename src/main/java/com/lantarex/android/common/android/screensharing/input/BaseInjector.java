package com.lantarex.android.common.android.screensharing.input;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lantarex.android.protocol.ProtocolConstants.Keysym;
import com.lantarex.android.protocol.ProtocolConstants.PointerButton;

import java.util.EnumSet;

/**
 * Turns remote pointer states into touch down/move/up events and keysyms into key events;
 * subclasses deliver them.
 */
public abstract class BaseInjector implements InputSender {
    private boolean pressed;
    private long downTime;

    @Override
    public synchronized void sendPointer(int x, int y, EnumSet<PointerButton> buttons) {
        boolean down = buttons.contains(PointerButton.thinButtonLeft);
        int action;
        if (down && !pressed) {
            downTime = SystemClock.uptimeMillis();
            action = MotionEvent.ACTION_DOWN;
        } else if (down) {
            action = MotionEvent.ACTION_MOVE;
        } else if (pressed) {
            action = MotionEvent.ACTION_UP;
        } else {
            return;
        }
        pressed = down;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        injectMotion(event);
        event.recycle();
    }

    @Override
    public void sendKey(int keysym, boolean down) {
        int action = down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
        int keyCode = toKeyCode(keysym);
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            injectKey(new KeyEvent(action, keyCode));
            return;
        }
        // Printable characters (Latin-1 keysyms and XK_UNICODE + code point) go through the
        // virtual keyboard's map; only the key-down sends them.
        int codePoint = keysym >= Keysym.XK_UNICODE.getCode() ? keysym - Keysym.XK_UNICODE.getCode() : keysym;
        if (!down || codePoint <= 0 || codePoint > 0xFFFF) return;
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{(char) codePoint});
        if (events != null) {
            for (KeyEvent event : events) injectKey(event);
        }
    }

    private static int toKeyCode(int keysym) {
        if (keysym == Keysym.XK_BackSpace.getCode()) return KeyEvent.KEYCODE_DEL;
        if (keysym == Keysym.XK_Delete.getCode()) return KeyEvent.KEYCODE_FORWARD_DEL;
        if (keysym == Keysym.XK_Tab.getCode()) return KeyEvent.KEYCODE_TAB;
        if (keysym == Keysym.XK_Return.getCode()) return KeyEvent.KEYCODE_ENTER;
        if (keysym == Keysym.XK_Escape.getCode()) return KeyEvent.KEYCODE_ESCAPE;
        if (keysym == Keysym.XK_Home.getCode()) return KeyEvent.KEYCODE_MOVE_HOME;
        if (keysym == Keysym.XK_End.getCode()) return KeyEvent.KEYCODE_MOVE_END;
        if (keysym == Keysym.XK_Left.getCode()) return KeyEvent.KEYCODE_DPAD_LEFT;
        if (keysym == Keysym.XK_Up.getCode()) return KeyEvent.KEYCODE_DPAD_UP;
        if (keysym == Keysym.XK_Right.getCode()) return KeyEvent.KEYCODE_DPAD_RIGHT;
        if (keysym == Keysym.XK_Down.getCode()) return KeyEvent.KEYCODE_DPAD_DOWN;
        if (keysym == Keysym.XK_Page_Up.getCode()) return KeyEvent.KEYCODE_PAGE_UP;
        if (keysym == Keysym.XK_Page_Down.getCode()) return KeyEvent.KEYCODE_PAGE_DOWN;
        if (keysym == Keysym.XK_Menu.getCode()) return KeyEvent.KEYCODE_MENU;
        return KeyEvent.KEYCODE_UNKNOWN;
    }

    protected abstract void injectMotion(MotionEvent event);

    protected abstract void injectKey(KeyEvent event);
}
