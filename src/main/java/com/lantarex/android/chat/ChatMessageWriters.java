/*
 * Provides generic writers that turn a fixed number of typed values into one outgoing message. A
 * writer is built with a ControlBase, an endpoint MessageType and one ThinType codec per field.
 * Its write method runs the codecs in order into a fresh WireOutputStream. Only if every codec
 * reports success does it wrap the bytes in a Message2 with the caller's response id and response
 * type and send it. A codec failure is logged as a warning and nothing is sent; send failures are
 * logged and swallowed in the shared base.
 */
package com.lantarex.android.chat;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.Message2;
import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.protocol.ProtocolConstants.ResponseType;
import com.lantarex.android.chat.ThinTypes.ThinType;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;

class ChatMessageWriters {

    /**
     * Shared state for all writers: the endpoint every message goes to, the connection used to
     * send it, and a log tag.
     */
    static abstract class ChatWriterBase {
        protected final MessageType endpoint;
        protected final ControlBase connection;
        protected final String logName;

        protected ChatWriterBase(ControlBase connection, MessageType endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
            // getClass() gives the runtime subclass, so a ChatEvents.SimpleChatHandler logs under
            // "SimpleChatHandler" rather than the writer's own name.
            this.logName = getClass().getSimpleName();
        }

        /**
         * An IOException from the connection is logged with its stack trace and not rethrown, so
         * callers of write never learn that a send failed.
         */
        protected void send(Message2 message) {
            try {
                connection.send(message);
            } catch (IOException e) {
                Logger.warnWithTrace(logName, e);
            }
        }

        /**
         * Hook for subclasses. Returning false drops the debug line with field descriptions, while
         * failure warnings are still logged.
         */
        protected boolean isLogging() {
            return true;
        }
    }

    /**
     * Single-field writer holding one codec, which is used both for encoding and for the debug
     * description.
     */
    static class OnePartWriter<PrimType1> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;

        OnePartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
        }

        public void write(PrimType1 prim1, int responseId, ResponseType responseType) {
            // A fresh stream per call, so no bytes from an earlier write reach this message and
            // the same writer can be reused.
            final WireOutputStream writer = new WireOutputStream();
            // The codec receives the connection as well as the stream and returns whether encoding
            // succeeded.
            final boolean success = firstCodec.write(writer, prim1, connection);
            if (!success) {
                // On failure the partly written stream is discarded and no message is sent.
                Logger.warn(logName, "Writing " + endpoint + " FAILED");
            } else {
                if (isLogging()) {
                    // describe is called only after a successful write and only when isLogging
                    // returns true.
                    Logger.debug(logName, "Writing " + endpoint + " -----[[ " + firstCodec.describe(prim1) + " ]]-----");
                }
                // The message combines the endpoint fixed at construction with the caller's
                // response id and response type.
                send(new Message2(endpoint, responseId, writer.toByteArray(), responseType));
            }
        }
    }

    static class TwoPartWriter<PrimType1, PrimType2> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;

        TwoPartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                      ThinType<PrimType2> secondCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
        }

        public void write(PrimType1 prim1, PrimType2 prim2, int responseId, ResponseType responseType) {
            final WireOutputStream writer = new WireOutputStream();
            // && stops at the first failing codec. If the first value fails to encode, the second
            // codec is never called, and either failure sends nothing.
            final boolean success = firstCodec.write(writer, prim1, connection)
                    && secondCodec.write(writer, prim2, connection);
            if (!success) {
                Logger.warn(logName, "Writing " + endpoint + " FAILED");
            } else {
                if (isLogging()) {
                    Logger.debug(logName, "Writing " + endpoint + " -----[[ "
                            + firstCodec.describe(prim1) + ", "
                            + secondCodec.describe(prim2) + " ]]-----");
                }
                send(new Message2(endpoint, responseId, writer.toByteArray(), responseType));
            }
        }
    }

    /**
     * Three-field writer; construction and write follow the two-field version with one more codec.
     */
    static class ThreePartWriter<PrimType1, PrimType2, PrimType3> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;
        protected ThinType<PrimType3> thirdCodec;

        ThreePartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                        ThinType<PrimType2> secondCodec, ThinType<PrimType3> thirdCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
            this.thirdCodec = thirdCodec;
        }

        public void write(PrimType1 prim1, PrimType2 prim2, PrimType3 prim3, int responseId, ResponseType responseType) {
            final WireOutputStream writer = new WireOutputStream();
            // Same short-circuit rule. With success, success, failure, the first two fields are
            // encoded but the message is dropped.
            final boolean success = firstCodec.write(writer, prim1, connection)
                    && secondCodec.write(writer, prim2, connection)
                    && thirdCodec.write(writer, prim3, connection);
            if (!success) {
                Logger.warn(logName, "Writing " + endpoint + " FAILED");
            } else {
                if (isLogging()) {
                    Logger.debug(logName, "Writing " + endpoint + " -----[[ "
                            + firstCodec.describe(prim1) + ", "
                            + secondCodec.describe(prim2) + ", "
                            + thirdCodec.describe(prim3) + " ]]-----");
                }
                send(new Message2(endpoint, responseId, writer.toByteArray(), responseType));
            }
        }
    }

    static class FourPartWriter<PrimType1, PrimType2, PrimType3, PrimType4> extends ChatWriterBase {

        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;
        protected ThinType<PrimType3> thirdCodec;
        protected ThinType<PrimType4> fourthCodec;

        FourPartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                       ThinType<PrimType2> secondCodec, ThinType<PrimType3> thirdCodec, ThinType<PrimType4> fourthCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
            this.thirdCodec = thirdCodec;
            this.fourthCodec = fourthCodec;
        }

        public void write(PrimType1 prim1, PrimType2 prim2, PrimType3 prim3, PrimType4 prim4, int responseId, ResponseType responseType) {
            final WireOutputStream writer = new WireOutputStream();
            // The four codecs run in order, so write's argument order must match the constructor's
            // codec order. ChatEvents.SimpleChatHandler, for example, passes a boolean, a string,
            // an atom and a list.
            final boolean success = firstCodec.write(writer, prim1, connection)
                    && secondCodec.write(writer, prim2, connection)
                    && thirdCodec.write(writer, prim3, connection)
                    && fourthCodec.write(writer, prim4, connection);
            if (!success) {
                Logger.warn(logName, "Writing " + endpoint + " FAILED");
            } else {
                if (isLogging()) {
                    Logger.debug(logName, "Writing " + endpoint + " -----[[ "
                            + firstCodec.describe(prim1) + ", "
                            + secondCodec.describe(prim2) + ", "
                            + thirdCodec.describe(prim3) + ", "
                            + fourthCodec.describe(prim4) + " ]]-----");
                }
                send(new Message2(endpoint, responseId, writer.toByteArray(), responseType));
            }
        }
    }

    /**
     * Stores six codecs in field order for subclasses to use; this level defines no write method.
     */
    static class SixPartWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;
        protected ThinType<PrimType3> thirdCodec;
        protected ThinType<PrimType4> fourthCodec;
        protected ThinType<PrimType5> fifthCodec;
        protected ThinType<PrimType6> sixthCodec;

        SixPartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                      ThinType<PrimType2> secondCodec, ThinType<PrimType3> thirdCodec,
                      ThinType<PrimType4> fourthCodec, ThinType<PrimType5> fifthCodec, ThinType<PrimType6> sixthCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
            this.thirdCodec = thirdCodec;
            this.fourthCodec = fourthCodec;
            this.fifthCodec = fifthCodec;
            this.sixthCodec = sixthCodec;
        }
    }

    /**
     * Same layout as SixPartWriter plus a seventh codec, again with no write method at this level.
     */
    static class SevenPartWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;
        protected ThinType<PrimType3> thirdCodec;
        protected ThinType<PrimType4> fourthCodec;
        protected ThinType<PrimType5> fifthCodec;
        protected ThinType<PrimType6> sixthCodec;
        protected ThinType<PrimType7> seventhCodec;

        SevenPartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                        ThinType<PrimType2> secondCodec, ThinType<PrimType3> thirdCodec,
                        ThinType<PrimType4> fourthCodec, ThinType<PrimType5> fifthCodec,
                        ThinType<PrimType6> sixthCodec, ThinType<PrimType7> seventhCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
            this.thirdCodec = thirdCodec;
            this.fourthCodec = fourthCodec;
            this.fifthCodec = fifthCodec;
            this.sixthCodec = sixthCodec;
            this.seventhCodec = seventhCodec;
        }
    }

    /**
     * Stores eight codecs in field order, alongside the connection and endpoint from the base.
     * Like the six- and seven-part writers, it declares no write.
     */
    static class EightPartWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7, PrimType8> extends ChatWriterBase {
        protected ThinType<PrimType1> firstCodec;
        protected ThinType<PrimType2> secondCodec;
        protected ThinType<PrimType3> thirdCodec;
        protected ThinType<PrimType4> fourthCodec;
        protected ThinType<PrimType5> fifthCodec;
        protected ThinType<PrimType6> sixthCodec;
        protected ThinType<PrimType7> seventhCodec;
        protected ThinType<PrimType8> eighthCodec;

        EightPartWriter(ControlBase connection, MessageType endpoint, ThinType<PrimType1> firstCodec,
                        ThinType<PrimType2> secondCodec, ThinType<PrimType3> thirdCodec,
                        ThinType<PrimType4> fourthCodec, ThinType<PrimType5> fifthCodec,
                        ThinType<PrimType6> sixthCodec, ThinType<PrimType7> seventhCodec,
                        ThinType<PrimType8> eighthCodec) {
            super(connection, endpoint);
            this.firstCodec = firstCodec;
            this.secondCodec = secondCodec;
            this.thirdCodec = thirdCodec;
            this.fourthCodec = fourthCodec;
            this.fifthCodec = fifthCodec;
            this.sixthCodec = sixthCodec;
            this.seventhCodec = seventhCodec;
            this.eighthCodec = eighthCodec;
        }
    }
}
