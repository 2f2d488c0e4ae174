package com.lantarex.android.scccommon;

import android.os.Bundle;

import com.lantarex.android.a.filerequest.ChatEventRegistry;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.NoArgSlot;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.FourArgSlot;
import com.lantarex.android.signal.SixArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.sortedmap.ByteString;

/**
 * Turns client events into annotation strokes on a single FrameBuffer. Start, stop and reset are
 * reported through annotationActive and annotationReset.
 */
public class FrameSource {
    public NoArgSignal annotationReset = new NoArgSignal();
    public OneArgSignal<Boolean> annotationActive = new OneArgSignal<Boolean>();

    private FrameBuffer annotationState = new FrameBuffer();

    public boolean isAnnotating() {
        return annotationState.isActive();
    }

    public FrameBuffer getAnnotationState() {
        return annotationState;
    }

    /**
     * Each event gets its own listener tied to w. The stroke tool depends only on which event
     * fired.
     */
    public final void bindAnnotationEvents(ChatEventRegistry client, Owner w) {
        client.chatFlush.connect(w, new OneArgSlot<ByteString>() {
            @Override
            public void call(ByteString byteString) {
                annotationActive.emitValue(true);
            }
        });
        client.chatMemberTyping.connect(w, new OneArgSlot<ByteString>() {
            @Override
            public void call(ByteString name) {
                // When undoUserStroke returns true, the buffer is freed and annotation reported
                // off. Otherwise only a reset is signalled.
                if (annotationState.undoUserStroke(name)) {
                    annotationState.free();
                    annotationActive.emitValue(false);
                } else {
                    annotationReset.emit();
                }
            }
        });
        client.chatLink.connect(w, new NoArgSlot() {
            @Override
            public void call() {
                annotationState.free();
                annotationActive.emitValue(false);
            }
        });
        client.chatSimple.connect(w, new OneArgSlot<ByteString>() {
            @Override
            public void call(ByteString name) {
                // The user is set before emitting, so listeners of annotationActive already see
                // it.
                annotationState.setCurrentUser(name);
                annotationActive.emitValue(true);
            }
        });
        client.chatLinkStatus.connect(w, new NoArgSlot() {
            @Override
            public void call() {
                // The stroke is finished before reset is emitted.
                annotationState.finishStroke();
                annotationReset.emit();
            }
        });
        client.chatMemberIsTyping.connect(w, new FourArgSlot<Integer, Integer, Integer, Integer>() {
            @Override
            public void call(Integer color, Integer weight, Integer x, Integer y) {
                // Keys differ by tool: POINT uses x and y, while LINE, ELLIPSE and RECTANGLE use
                // x1, y1, x2 and y2.
                Bundle b = new Bundle();

                // putInt unboxes, so a null Integer here throws NullPointerException.
                b.putInt("color", color);
                b.putInt("weight", weight);
                b.putInt("x", x);
                b.putInt("y", y);

                annotationState.addStroke(FrameBuffer.AnnotationTool.POINT, b);
            }
        });
        client.chatTypingToMembers.connect(w, new SixArgSlot<Integer, Integer, Integer, Integer, Integer, Integer>() {
            @Override
            public void call(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2) {
                Bundle b = new Bundle();

                b.putInt("color", color);
                b.putInt("weight", weight);
                b.putInt("x1", x1);
                b.putInt("y1", y1);
                b.putInt("x2", x2);
                b.putInt("y2", y2);

                annotationState.addStroke(FrameBuffer.AnnotationTool.LINE, b);
            }
        });
        client.chatActivateLink.connect(w, new SixArgSlot<Integer, Integer, Integer, Integer, Integer, Integer>() {
            @Override
            public void call(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2) {
                Bundle b = new Bundle();

                b.putInt("color", color);
                b.putInt("weight", weight);
                b.putInt("x1", x1);
                b.putInt("y1", y1);
                b.putInt("x2", x2);
                b.putInt("y2", y2);

                annotationState.addStroke(FrameBuffer.AnnotationTool.ELLIPSE, b);
            }
        });
        client.chatStatus.connect(w, new SixArgSlot<Integer, Integer, Integer, Integer, Integer, Integer>() {
            @Override
            public void call(Integer color, Integer weight, Integer x1, Integer y1, Integer x2, Integer y2) {
                Bundle b = new Bundle();

                b.putInt("color", color);
                b.putInt("weight", weight);
                b.putInt("x1", x1);
                b.putInt("y1", y1);
                b.putInt("x2", x2);
                b.putInt("y2", y2);

                annotationState.addStroke(FrameBuffer.AnnotationTool.RECTANGLE, b);
            }
        });
        client.chatTyping.connect(w, new FourArgSlot<Integer, Integer, Integer, Integer>() {
            @Override
            public void call(Integer x1, Integer y1, Integer x2, Integer y2) {
                // Erase carries only the two corners, with no color or weight.
                Bundle b = new Bundle();

                b.putInt("x1", x1);
                b.putInt("y1", y1);
                b.putInt("x2", x2);
                b.putInt("y2", y2);

                annotationState.addStroke(FrameBuffer.AnnotationTool.ERASE, b);
            }
        });
    }
}
