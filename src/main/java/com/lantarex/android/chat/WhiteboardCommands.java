/*
 * Declares one message reader per whiteboard message type. Each nested class only passes its
 * ControlBase, a MessageType constant and an ordered list of codecs to a generic reader base. The
 * base's arity (no-data, single, quad, five or six parts) matches the codec count, and its type
 * parameters give the decoded Java type of each field. The codecs are referenced without
 * qualification and no static imports exist, so they come from ThinTypes.
 */
package com.lantarex.android.chat;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.chat.Readers.FivePartReader;
import com.lantarex.android.chat.Readers.NoDataReader;
import com.lantarex.android.chat.Readers.QuadPartReader;
import com.lantarex.android.chat.Readers.SinglePartReader;
import com.lantarex.android.chat.Readers.SixPartReader;
import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.sortedmap.ByteString;

public class WhiteboardCommands extends ThinTypes {
    /**
     * Carries a single atom-encoded ByteString payload, the same layout used by the tooling
     * begin/end and undo readers below.
     */
    public static class BeginStrokeCommand extends SinglePartReader<ByteString> {
        public BeginStrokeCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardBeginStroke, atomCodec);
        }
    }

    public static class BeginToolingCommand extends SinglePartReader<ByteString> {
        public BeginToolingCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardBeginTooling, atomCodec);
        }
    }

    public static class EndToolingCommand extends SinglePartReader<ByteString> {
        public EndToolingCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardEndTooling, atomCodec);
        }
    }

    /**
     * Takes no codecs at all, so this message type carries no payload fields beyond its type.
     */
    public static class EndStrokeCommand extends NoDataReader {
        public EndStrokeCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardEndStroke);
        }
    }

    public static class UndoCommand extends SinglePartReader<ByteString> {
        public UndoCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardUndo, atomCodec);
        }
    }

    public static class ClearCommand extends NoDataReader {
        public ClearCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardClear);
        }
    }

    /**
     * Four fields in wire order: a u32, a u8, then two variable-length ints, all surfacing as
     * Integer.
     */
    public static class DrawPointCommand extends QuadPartReader<Integer, Integer, Integer, Integer> {
        public DrawPointCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawPoint, u32Codec, u8Codec, variableIntCodec, variableIntCodec);
        }
    }

    /**
     * Line, rectangle and ellipse share exactly the same six-codec layout (u32, u8, four variable
     * ints), so these three readers differ only in the MessageType they are bound to.
     */
    public static class DrawLineCommand extends SixPartReader<Integer, Integer, Integer, Integer, Integer, Integer> {
        public DrawLineCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawLine, u32Codec, u8Codec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec);
        }
    }

    public static class DrawRectangleCommand extends SixPartReader<Integer, Integer, Integer, Integer, Integer, Integer> {
        public DrawRectangleCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawRectangle, u32Codec, u8Codec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec);
        }
    }

    public static class DrawEllipseCommand extends SixPartReader<Integer, Integer, Integer, Integer, Integer, Integer> {
        public DrawEllipseCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawEllipse, u32Codec, u8Codec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec);
        }
    }

    /**
     * Same u32/u8/two-variable-int prefix as a point, followed by a raw data field decoded as a
     * ByteString.
     */
    public static class DrawImageCommand extends FivePartReader<Integer, Integer, Integer, Integer, ByteString> {
        public DrawImageCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawImage, u32Codec, u8Codec, variableIntCodec, variableIntCodec, dataCodec);
        }
    }

    /**
     * Four variable-length ints only, without the u32 and u8 prefix that the other draw readers
     * start with.
     */
    public static class DrawEraseCommand extends QuadPartReader<Integer, Integer, Integer, Integer> {
        public DrawEraseCommand(ControlBase controlBase) {
            super(controlBase, MessageType.thinWhiteboardDrawErase, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec);
        }
    }
}
