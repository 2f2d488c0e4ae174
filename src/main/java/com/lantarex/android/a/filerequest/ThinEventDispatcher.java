/*
 * Listens on a ControlBase for thin-client control and system-information messages, decodes each
 * payload, and re-emits its fields through public signals that listeners subscribe to. The
 * constructor registers the object as an observer, so handleMessage runs for messages on that
 * connection. Each recognised type is flagged handled, parsed with a WireInputStream and passed to
 * its signal. The three system-information requests are answered in place: listeners fill a
 * ValueHolder during emit, and the holder's content is then sent back under the request's response
 * id. Messages of other types are left unflagged.
 */
package com.lantarex.android.a.filerequest;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.Message2;
import com.lantarex.android.protocol.MessageHandler;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.FourArgSignal;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.PromptEvent;
import com.lantarex.android.signal.ThreeArgSignal;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThinEventDispatcher extends MessageHandler {

    // Signals for thin client events
    public final NoArgSignal activateEvent = new NoArgSignal();
    /**
     * Carries the prompt text, the timeout, the button count, the button labels and the request's
     * response id. This class sends no reply for prompts.
     */
    public final PromptEvent<String, Integer, Integer, List<String>, Integer> showPromptEvent = new PromptEvent<String, Integer, Integer, List<String>, Integer>();
    public final OneArgSignal<Integer> sessionStateEvent = new OneArgSignal<Integer>();
    public final OneArgSignal<String> openUrlEvent = new OneArgSignal<String>();
    /**
     * Receives the session id and the version. Listeners put the raw category bytes into the
     * holder.
     */
    public final ThreeArgSignal<ByteString, Integer, ValueHolder<byte[]>> sysInfoCategoriesEvent =
            new ThreeArgSignal<ByteString, Integer, ValueHolder<byte[]>>();
    /**
     * Receives the category name and the session id. Listeners put the reply string into the
     * holder.
     */
    public final ThreeArgSignal<String, ByteString, ValueHolder<String>>
            sysInfoDataEvent = new ThreeArgSignal<String, ByteString, ValueHolder<String>>();
    /**
     * Receives the session id, action id and item id. Listeners put a result string into the
     * holder, which starts as the empty string.
     */
    public final FourArgSignal<ByteString, String, String, ValueHolder<String>> sysInfoActionEvent =
            new FourArgSignal<ByteString, String, String, ValueHolder<String>>();
    public final OneArgSignal<String> pinYourselfEvent = new OneArgSignal<String>();

    /**
     * Used both to decode atom-encoded fields and to send responses.
     */
    private final ControlBase connection;

    public ThinEventDispatcher(ControlBase connection) {
        this.connection = connection;
        connection.addObserver(this);

        // The categories, data and action replies are read from their holders as soon as emit
        // returns, so listeners have to fill them before returning.
        sysInfoCategoriesEvent.setBlocking(true);
        sysInfoDataEvent.setBlocking(true);
        sysInfoActionEvent.setBlocking(true);
        // Only the prompt signal starts paused. The other signals differ from their defaults only
        // by the blocking flags above.
        showPromptEvent.setPaused(true);
    }

    @Override
    public void handleMessage(Message2 message2) {
        // A message that another observer already claimed is ignored. Every recognised case below
        // sets the flag before emitting, so observers that check it later skip the message.
        if (message2.isHandled()) {
            return;
        }

        // An IOException from decoding or replying is logged and swallowed. Because the flag is
        // set first, the message stays marked handled, and for requests no reply goes out.
        try {
            // A type without a case falls out of the switch unflagged.
            switch (message2.getType()) {
                case thinControlActivate:
                    Logger.debug(this, "Received thinControlActivate, and firing eventControlActivate.");

                    message2.setHandled(true);
                    activateEvent.emit();

                    Logger.debug(this, "eventControlActivate was fired with no parameters");
                    break;

                case thinControlShowPrompt: {
                    Logger.debug(this, "Received thinControlShowPrompt, and firing eventControlShowPrompt.");

                    message2.setHandled(true);

                    // Payload order: the text string, a varint timeout, one unsigned byte giving
                    // the button count (0 to 255), then that many strings.
                    WireInputStream joinedStream = new WireInputStream(message2.getPayload());
                    String text = joinedStream.readString();
                    Integer timeout = joinedStream.readVarint();
                    int buttonCount = joinedStream.readUnsignedByte();
                    List<String> buttonTexts = new ArrayList<>();
                    for (int i = 0; i < buttonCount; i++) {
                        // Each button string is decoded as a key-value list and only its first
                        // element is kept. With a count of 2, two strings are read and the list
                        // ends with two entries.
                        buttonTexts.add(KeyValueCodec.decodeList(joinedStream.readString()).firstElement());
                    }

                    // The response id is handed to listeners; unlike the system-information cases,
                    // nothing is sent back here.
                    showPromptEvent.emit(text, timeout, buttonCount, buttonTexts, message2.getResponseId());

                    Logger.debug(this, "eventControlShowPrompt was fired with the following parameters: " +
                            "text: " + Logger.escape(text) + ", timeout: " + timeout + ", buttons: " + buttonCount + ", buttonText: " + buttonTexts);
                }
                break;

                case thinControlSessionState: {
                    Logger.debug(this, "Received thinControlSessionState, and firing eventControlSessionState.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    // A single unsigned byte, so the state is always in 0..255.
                    Integer state = stream.readUnsignedByte();

                    sessionStateEvent.emitValue(state);

                    Logger.debug(this, "eventControlSessionState was fired with the following parameters: "
                            + "state: " + state);
                    break;
                }

                case thinControlOpenUrl: {
                    Logger.debug(this, "Received thinControlOpenUrl, and firing eventControlOpenUrl.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    final String url = stream.readString();

                    openUrlEvent.emitValue(url);

                    Logger.debug(this, "eventControlOpenUrl was fired with the following parameters: "
                            + "url: " + Logger.escape(url));
                }
                break;

                case thinSysInfoGetCategories: {
                    Logger.debug(this,
                            "Received thinSysInfoGetCategories, and firing eventSysInfoGetCategories.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    // Both trailing fields are optional. An empty payload yields the default
                    // session id and version 0, and a payload with only a session id still yields
                    // version 0.
                    ByteString sessionId = EmptyBytes.DEFAULT_SESSION_ID;
                    if (stream.available() > 0) {
                        // Atom bytes are decoded by the connection, not by the stream itself.
                        sessionId = new ByteString(connection.readAtomBytes(stream));
                    }

                    int sysInfoVersion = 0;
                    if (stream.available() > 0) {
                        sysInfoVersion = stream.readInt();
                    }

                    // Listeners fill in the reply, which is sent back below.
                    ValueHolder<byte[]> categories = new ValueHolder<byte[]>();

                    sysInfoCategoriesEvent.emit(sessionId, sysInfoVersion, categories);

                    Logger.debug(this, "eventSysInfoGetCategories was fired with the following parameters: "
                            + "sessionId: " + ((sessionId != null) ? sessionId.describe() : "null")
                            + ", sysInfoVersion: " + sysInfoVersion);

                    // A null holder value is sent as an empty byte array by sendBytes.
                    sendBytes(message2.getResponseId(), categories.get());
                }
                break;

                case thinSysInfoGetData: {
                    Logger.debug(this, "Received thinSysInfoGetData, and firing eventSysInfoGetData.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    // The category is required; only the session id after it is optional and falls
                    // back to the default.
                    String category = connection.readAtomString(stream);
                    ByteString sessionId = EmptyBytes.DEFAULT_SESSION_ID;
                    if (stream.available() > 0) {
                        sessionId = new ByteString(connection.readAtomBytes(stream));
                    }

                    ValueHolder<String> data = new ValueHolder<String>();

                    sysInfoDataEvent.emit(category, sessionId, data);

                    Logger.debug(this, "eventSysInfoGetData was fired with the following parameters: "
                            + "category: " + category + ", sessionId: " + ((sessionId != null) ? sessionId.describe() : "null"));

                    // The reply is the data string's bytes passed through writeCompressed; a null
                    // value becomes the empty string.
                    sendUtf8(message2.getResponseId(), data);
                }
                break;

                case thinSysInfoPerformAction: {
                    Logger.debug(this, "Received thinSysInfoPerformAction, and firing eventSysInfoPerformAction.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    // All three fields are read unconditionally, in this order.
                    ByteString sessionId = new ByteString(connection.readAtomBytes(stream));
                    String actionId = connection.readAtomString(stream);
                    String itemId = connection.readAtomString(stream);

                    ValueHolder<String> results = new ValueHolder<String>();
                    // Pre-set so that a listener that does nothing still produces an empty-string
                    // reply.
                    results.set("");
                    sysInfoActionEvent.emit(sessionId, actionId, itemId, results);

                    Logger.debug(this, "eventSysInfoPerformAction was fired with the following parameters: "
                            + "actionId: " + actionId + ", itemId: " + itemId);

                    // Written as a wire string, unlike the data reply, which goes through
                    // writeCompressed.
                    sendStringNullSafe(message2.getResponseId(), results);
                }
                break;

                case thinControlPinYourself: {
                    Logger.debug(this, "Received thinControlPinYourself, and firing eventControlPinYourself.");

                    message2.setHandled(true);

                    WireInputStream stream = new WireInputStream(message2.getPayload());
                    final String arg0 = stream.readString();

                    // The single string argument is passed unchanged to listeners.
                    pinYourselfEvent.emitValue(arg0);

                    Logger.debug(this, "eventControlPinYourself was fired with the following parameters: " + arg0);
                }
                break;
            }
        } catch (IOException e) {
            Logger.errorWithTrace(this, e);
        }
    }

    /**
     * Sends an integer reply for the given response id through the connection.
     */
    public void sendInt(int responsId, int v) throws IOException {
        connection.sendIntResponse(responsId, v);
    }

    /**
     * A null reply becomes the shared empty byte array, so the response always carries a body.
     */
    private void sendBytes(int responsId, byte[] v) throws IOException {
        connection.sendRawResponse(responsId, v != null ? v : EmptyBytes.EMPTY_ARRAY);
    }

    private void sendUtf8(int responsId, ValueHolder<String> v) throws IOException {
        WireOutputStream resultStream = new WireOutputStream();
        // String.getBytes() without an argument uses the platform default charset. The resulting
        // bytes are then compressed into the stream.
        resultStream.writeCompressed((v.get() != null ? v.get() : "").getBytes());

        connection.sendRawResponse(responsId, resultStream.toByteArray());
    }

    private void sendStringNullSafe(int responsId, ValueHolder<String> v) throws IOException {
        WireOutputStream resultStream = new WireOutputStream();
        // A null value becomes the empty string before writeString.
        resultStream.writeString(v.get() != null ? v.get() : "");

        connection.sendRawResponse(responsId, resultStream.toByteArray());
    }
}
