/*
 * Declares message handlers for chat endpoints, each binding one MessageType to an ordered list of
 * field codecs taken from ThinTypes. Three of them extend writers from ChatMessageWriters, which
 * encode their arguments in codec order and send them; the rest extend classes from Readers. Every
 * handler is constructed with the ControlBase it works through.
 */
package com.lantarex.android.chat;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.chat.Readers.FivePartReader;
import com.lantarex.android.chat.Readers.PairPartReader;
import com.lantarex.android.chat.Readers.QuadPartReader;
import com.lantarex.android.chat.Readers.TriPartReader;
import com.lantarex.android.chat.ChatMessageWriters.FourPartWriter;
import com.lantarex.android.chat.ChatMessageWriters.TwoPartWriter;
import com.lantarex.android.sortedmap.ByteString;

import java.util.List;

public class ChatEvents extends ThinTypes {
    /**
     * Fields in order are a boolean, a string, an atom wrapped in ThinAdditionMarkerType, and a
     * list of data values. write takes them in this order, before the response id and type.
     */
    public static class SimpleChatHandler extends FourPartWriter<Boolean, String, ByteString, List<ByteString>> {
        public SimpleChatHandler(ControlBase controlBase) {
            super(controlBase, MessageType.thinChatSimple, booleanCodec, stringCodec,
                    new ThinAdditionMarkerType<ByteString>(atomCodec), new ThinArrayListType<ByteString>(dataCodec));
        }
    }

    /**
     * The type parameters follow the codec order: string, data, string, then an atom wrapped in
     * ThinAdditionMarkerType.
     */
    public static class LinkHandler extends QuadPartReader<String, ByteString, String, ByteString> {
        public LinkHandler(ControlBase controlBase) {
            super(controlBase, MessageType.thinChatLink, stringCodec, dataCodec, stringCodec,
                    new ThinAdditionMarkerType<ByteString>(atomCodec));
        }
    }

    /**
     * The first field uses u8Codec and the fifth uses the variable-length integer codec inside
     * ThinAdditionMarkerType; both surface as Integer.
     */
    public static class FormattedHandler extends FivePartReader<Integer, Integer, String, ByteString, Integer> {
        public FormattedHandler(ControlBase controlBase) {
            super(controlBase, MessageType.thinChatFormatted, u8Codec, variableIntCodec, stringCodec,
                    new ThinAdditionMarkerType<ByteString>(atomCodec), new ThinAdditionMarkerType<Integer>(variableIntCodec));
        }

        @Override
        protected boolean shouldLog() {
            // Returns false from the base's shouldLog hook. It is the only handler in this file
            // that overrides it.
            return false;
        }
    }

    public static class FlushHandler extends TriPartReader<ByteString, Integer, ByteString> {
        public FlushHandler(ControlBase controlBase) {
            // The middle Integer field is u8Codec wrapped in ThinAdditionMarkerType, placed
            // between two plain atoms.
            super(controlBase, MessageType.thinChatFlush, atomCodec, new ThinAdditionMarkerType<Integer>(u8Codec), atomCodec);
        }
    }

    public static class MemberTypingHandler extends TriPartReader<ByteString, ByteString, Integer> {
        public MemberTypingHandler(ControlBase controlBase) {
            // Bound to thinChatMemberIsTyping. Its fields are a marker-wrapped atom, a plain atom
            // and a variable-length integer.
            super(controlBase, MessageType.thinChatMemberIsTyping,
                    new ThinAdditionMarkerType<ByteString>(atomCodec), atomCodec, variableIntCodec);
        }
    }

    public static class StatusHandler extends PairPartReader<ByteString, ByteString> {
        public StatusHandler(ControlBase controlBase) {
            super(controlBase, MessageType.thinChatStatus, atomCodec, new ThinAdditionMarkerType<ByteString>(atomCodec));
        }
    }

    public static class TypingToMembersHandler extends TwoPartWriter<ByteString, List<ByteString>> {
        public TypingToMembersHandler(ControlBase controlBase) {
            // Writes a marker-wrapped atom followed by a list of data values.
            super(controlBase, MessageType.thinChatIsTypingToMembers, new ThinAdditionMarkerType<ByteString>(atomCodec),
                    new ThinArrayListType<ByteString>(dataCodec));
        }
    }

    public static class ActivateLinkHandler extends TwoPartWriter<ByteString, ByteString> {
        public ActivateLinkHandler(ControlBase controlBase) {
            // Unlike TypingToMembersHandler, the first field here is plain data and the
            // marker-wrapped atom comes second.
            super(controlBase, MessageType.thinChatActivateLink, dataCodec, new ThinAdditionMarkerType<ByteString>(atomCodec));
        }
    }

    public static class DisableLinkHandler extends TriPartReader<Boolean, ByteString, ByteString> {
        public DisableLinkHandler(ControlBase controlBase) {
            // Takes a boolean, a data value and a marker-wrapped atom, in that order.
            super(controlBase, MessageType.thinChatDisableLink, booleanCodec, dataCodec, new ThinAdditionMarkerType<ByteString>(atomCodec));
        }
    }
}
