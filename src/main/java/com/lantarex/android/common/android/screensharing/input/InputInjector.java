package com.lantarex.android.common.android.screensharing.input;

import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.protocol.ProtocolConstants.PointerButton;
import com.lantarex.android.signal.Dispatcher;
import com.lantarex.android.signal.FourArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.ThreeArgSlot;
import com.lantarex.android.sortedmap.ByteString;

import java.util.EnumSet;

/**
 * Routes the rep's pointer and keyboard messages to the installed sender; with no sender they
 * are dropped.
 */
public class InputInjector {
    private volatile InputSender sender;

    public void setSender(InputSender sender) {
        this.sender = sender;
    }

    public void bindInputs(SessionRegistry registry, Owner owner) {
        registry.fileListings.connect(owner, new FourArgSlot<Integer, Integer, EnumSet<PointerButton>, ByteString>() {
            @Override
            public void call(Integer x, Integer y, EnumSet<PointerButton> buttons, ByteString session) {
                InputSender target = sender;
                if (target != null) target.sendPointer(x, y, buttons);
            }
        }, Dispatcher.getBackground());
        registry.fileTruncates.connect(owner, new ThreeArgSlot<Integer, Boolean, ByteString>() {
            @Override
            public void call(Integer keysym, Boolean down, ByteString session) {
                InputSender target = sender;
                if (target != null) target.sendKey(keysym, down);
            }
        }, Dispatcher.getBackground());
    }
}
