package com.lantarex.android.common.android.screensharing.input;

import com.lantarex.android.protocol.ProtocolConstants.PointerButton;

import java.util.EnumSet;

/**
 * Plays the rep's pointer and key events on this device.
 */
public interface InputSender {
    void sendPointer(int x, int y, EnumSet<PointerButton> buttons);

    void sendKey(int keysym, boolean down);
}
