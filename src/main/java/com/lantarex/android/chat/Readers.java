/*
 * Decodes incoming protocol messages into typed values and hands them to listeners as signals.
 * Each reader pairs one MessageType endpoint with a fixed sequence of ThinType field decoders.
 * read() wraps the payload in a fresh WireInputStream and runs the decoders in order against that
 * one stream and the session, each filling its own ValueHolder, then calls emit with the results.
 * Because the decoders share one stream, their order must match the payload layout. An IOException
 * is logged and suppresses emit; a decoder returning false stops the rest, yet the values are
 * still emitted.
 */
package com.lantarex.android.chat;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.Message2;
import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.chat.ThinTypes.ThinType;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.signal.FourArgSignal;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.PromptEvent;
import com.lantarex.android.signal.SixArgSignal;
import com.lantarex.android.signal.ThreeArgSignal;
import com.lantarex.android.signal.TwoArgSignal;
import com.lantarex.android.wire.WireInputStream;

import java.io.IOException;

public class Readers
{
  /**
   * Contract the readers below fulfil: getEndpoint names the message type a reader answers to, and
   * read decodes one message of that type and dispatches its values.
   */
  public interface Readable
  {
    MessageType getEndpoint();

    void read(Message2 message);
  }

  /**
   * Reader for message types that carry no fields; read never touches the payload, it only logs
   * and fires the no-argument signal.
   */
  static class NoDataReader extends NoArgSignal implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected String         label;

    public NoDataReader(ControlBase session, MessageType endpoint)
    {
      this.session = session;
      this.endpoint = endpoint;
      // getClass() resolves the runtime class, so a subclass logs under its own name instead of
      // the base reader's.
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      // The debug line is written before emit, so it appears ahead of anything the listeners log.
      if (shouldLog())
        Logger.debug(label, "Reading " + endpoint);
      emit();
    }

    /**
     * Hook that subclasses can override to return false and silence the per-message debug line;
     * warnings in the multi-part readers are not affected by it.
     */
    protected boolean shouldLog()
    {
      return true;
    }
  }

  /**
   * Abstract one-field reader: decodes one value with firstReader and emits it through the
   * one-argument signal.
   */
  abstract static class SinglePartReader<PrimType1> extends OneArgSignal<PrimType1>
      implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected String         label;

    public SinglePartReader(ControlBase session, MessageType endpoint, ThinType<PrimType1> firstReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      // A new stream is built for every message, so decoding always starts at the beginning of
      // this payload and no position carries over between messages.
      WireInputStream payload = new WireInputStream(message.getPayload());
      // The decoder writes its result into the holder, leaving its return value free to report
      // whether the read completed.
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      try
      {
        // The boolean result is ignored here; as long as no IOException is thrown, the value is
        // logged and emitted even if the decoder reported an incomplete read.
        firstReader.read(payload, session, value1);
        if (shouldLog())
          Logger.debug(label, "Reading " + endpoint + " -----[[ "+firstReader.describe(value1.get())+" ]]-----");
        emit(value1.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    protected boolean shouldLog()
    {
      return true;
    }
  }

  /**
   * Two-field reader: decodes two consecutive values from the payload and emits them together
   * through the two-argument signal.
   */
  static class PairPartReader<PrimType1, PrimType2> extends TwoArgSignal<PrimType1, PrimType2> implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected ThinType<PrimType2>     secondReader;
    protected String         label;

    public PairPartReader(ControlBase session, MessageType endpoint,
                              ThinType<PrimType1> firstReader, ThinType<PrimType2> secondReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      this.secondReader = secondReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      WireInputStream payload = new WireInputStream(message.getPayload());
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      ValueHolder<PrimType2> value2 = new ValueHolder<PrimType2>();
      try
      {
        // && short-circuits, so if firstReader returns false secondReader never runs and value2
        // keeps whatever the freshly built holder held. For example, first true and second false
        // gives readFully false and the log line reads "Reading partial" followed by the endpoint.
        boolean readFully = firstReader.read(payload, session, value1) && secondReader.read(payload, session, value2);
        if (shouldLog())
          Logger.debug(label, "Reading " + (readFully?"":"partial ") + endpoint + " -----[[ "+firstReader.describe(value1.get())+", " + secondReader.describe(value2.get()) + " ]]-----");
        // Emitted whether or not readFully is true; listeners cannot tell a partial read from a
        // full one, since that flag only reaches the log.
        emit(value1.get(), value2.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    protected boolean shouldLog()
    {
      return true;
    }
  }

  /**
   * Three-field reader, following the same decode-in-order, log, then emit sequence as the
   * two-field reader.
   */
  static class TriPartReader<PrimType1, PrimType2, PrimType3> extends ThreeArgSignal<PrimType1, PrimType2, PrimType3> implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected ThinType<PrimType2>     secondReader;
    protected ThinType<PrimType3>     thirdReader;
    protected String         label;

    public TriPartReader(ControlBase session, MessageType endpoint,
                              ThinType<PrimType1> firstReader, ThinType<PrimType2> secondReader,
                              ThinType<PrimType3> thirdReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      this.secondReader = secondReader;
      this.thirdReader = thirdReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      WireInputStream payload = new WireInputStream(message.getPayload());
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      ValueHolder<PrimType2> value2 = new ValueHolder<PrimType2>();
      ValueHolder<PrimType3> value3 = new ValueHolder<PrimType3>();
      try
      {
        // Decoders run left to right on the shared stream; a false from the first or second skips
        // every later decoder, leaving their holders as created.
        boolean readFully = firstReader.read(payload, session, value1) && secondReader.read(payload, session, value2) && thirdReader.read(payload, session, value3) ;
        if (shouldLog())
          Logger.debug(label, "Reading " + (readFully?"":"partial ") + endpoint + " -----[[ "+firstReader.describe(value1.get())+", " + secondReader.describe(value2.get()) + ", " + thirdReader.describe(value3.get()) +" ]]-----");
        // Emission does not depend on readFully, so skipped fields reach listeners as unfilled
        // holder contents.
        emit(value1.get(), value2.get(), value3.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    protected boolean shouldLog()
    {
      return true;
    }
  }

  /**
   * Four-field reader; its payload layout is the four decoders read back to back in constructor
   * order.
   */
  static class QuadPartReader<PrimType1, PrimType2, PrimType3, PrimType4> extends FourArgSignal<PrimType1, PrimType2, PrimType3, PrimType4> implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected ThinType<PrimType2>     secondReader;
    protected ThinType<PrimType3>     thirdReader;
    protected ThinType<PrimType4>     fourthReader;
    protected String         label;

    public QuadPartReader(ControlBase session, MessageType endpoint,
                              ThinType<PrimType1> firstReader, ThinType<PrimType2> secondReader,
                              ThinType<PrimType3> thirdReader, ThinType<PrimType4> fourthReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      this.secondReader = secondReader;
      this.thirdReader = thirdReader;
      this.fourthReader = fourthReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      WireInputStream payload = new WireInputStream(message.getPayload());
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      ValueHolder<PrimType2> value2 = new ValueHolder<PrimType2>();
      ValueHolder<PrimType3> value3 = new ValueHolder<PrimType3>();
      ValueHolder<PrimType4> value4 = new ValueHolder<PrimType4>();
      try
      {
        // The chain stops at the first decoder that returns false. For example, if the third
        // returns false, the fourth never reads and readFully is false.
        boolean readFully = firstReader.read(payload, session, value1) && secondReader.read(payload, session, value2) && thirdReader.read(payload, session, value3) && fourthReader.read(payload, session, value4);
        if (shouldLog())
          Logger.debug(label, "Reading " + (readFully?"":"partial ") + endpoint + " -----[[ "+firstReader.describe(value1.get())+", " + secondReader.describe(value2.get()) +", " + thirdReader.describe(value3.get()) +", "+ fourthReader.describe(value4.get())+" ]]-----");
        // All four values are emitted even after an early stop, matching the other multi-part
        // readers.
        emit(value1.get(), value2.get(), value3.get(), value4.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    protected boolean shouldLog()
    {
      return true;
    }
  }
  /**
   * Five-field reader; unlike its siblings it extends PromptEvent, whose five-argument emit
   * delivers the decoded values.
   */
  static class FivePartReader<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5> extends PromptEvent<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5> implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected ThinType<PrimType2>     secondReader;
    protected ThinType<PrimType3>     thirdReader;
    protected ThinType<PrimType4>     fourthReader;
    protected ThinType<PrimType5>     fifthReader;
    protected String         label;

    public FivePartReader(ControlBase session, MessageType endpoint,
                              ThinType<PrimType1> firstReader, ThinType<PrimType2> secondReader,
                              ThinType<PrimType3> thirdReader, ThinType<PrimType4> fourthReader,
                              ThinType<PrimType5> fifthReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      this.secondReader = secondReader;
      this.thirdReader = thirdReader;
      this.fourthReader = fourthReader;
      this.fifthReader = fifthReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      // Each call gets its own stream and holders, so no decoded state is kept on the reader
      // between messages.
      WireInputStream payload = new WireInputStream(message.getPayload());
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      ValueHolder<PrimType2> value2 = new ValueHolder<PrimType2>();
      ValueHolder<PrimType3> value3 = new ValueHolder<PrimType3>();
      ValueHolder<PrimType4> value4 = new ValueHolder<PrimType4>();
      ValueHolder<PrimType5> value5 = new ValueHolder<PrimType5>();
      try
      {
        // Evaluated in source order with short-circuiting; decoder n only runs if decoders 1 to
        // n-1 all returned true.
        boolean readFully = firstReader.read(payload, session, value1)
          && secondReader.read(payload, session, value2)
          && thirdReader.read(payload, session, value3)
          && fourthReader.read(payload, session, value4)
          && fifthReader.read(payload, session, value5);
        if (shouldLog())
          Logger.debug(label, "Reading " + (readFully?"":"partial ") + endpoint
              + " -----[[ "+firstReader.describe(value1.get())
              + ", " + secondReader.describe(value2.get())
              + ", " + thirdReader.describe(value3.get())
              + ", " + fourthReader.describe(value4.get())
              + ", " + fifthReader.describe(value5.get())
              + " ]]-----");
        // Emitted regardless of readFully, so a listener must be prepared for fields that were
        // never decoded.
        emit(value1.get(), value2.get(), value3.get(), value4.get(), value5.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    protected boolean shouldLog()
    {
      return true;
    }
  }

  /**
   * Six-field reader, the widest here, pairing a SixArgSignal with six decoders applied in
   * constructor order.
   */
  static class SixPartReader<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> extends SixArgSignal<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> implements Readable
  {
    protected ControlBase    session;
    protected MessageType    endpoint;
    protected ThinType<PrimType1>     firstReader;
    protected ThinType<PrimType2>     secondReader;
    protected ThinType<PrimType3>     thirdReader;
    protected ThinType<PrimType4>     fourthReader;
    protected ThinType<PrimType5>     fifthReader;
    protected ThinType<PrimType6>     sixthReader;
    protected String         label;

    public SixPartReader(ControlBase session, MessageType endpoint,
                             ThinType<PrimType1> firstReader, ThinType<PrimType2> secondReader,
                             ThinType<PrimType3> thirdReader, ThinType<PrimType4> fourthReader,
                             ThinType<PrimType5> fifthReader, ThinType<PrimType6> sixthReader)
    {
      this.session = session;
      this.endpoint = endpoint;
      this.firstReader = firstReader;
      this.secondReader = secondReader;
      this.thirdReader = thirdReader;
      this.fourthReader = fourthReader;
      this.fifthReader = fifthReader;
      this.sixthReader = sixthReader;
      label = getClass().getSimpleName();
    }

    @Override
    public MessageType getEndpoint()
    {
      return endpoint;
    }

    @Override
    public void read(Message2 message)
    {
      // The stream wraps only this message's payload; the six decoders together consume it in
      // sequence.
      WireInputStream payload = new WireInputStream(message.getPayload());
      ValueHolder<PrimType1> value1 = new ValueHolder<PrimType1>();
      ValueHolder<PrimType2> value2 = new ValueHolder<PrimType2>();
      ValueHolder<PrimType3> value3 = new ValueHolder<PrimType3>();
      ValueHolder<PrimType4> value4 = new ValueHolder<PrimType4>();
      ValueHolder<PrimType5> value5 = new ValueHolder<PrimType5>();
      ValueHolder<PrimType6> value6 = new ValueHolder<PrimType6>();
      try
      {
        // A false from any decoder leaves every later holder unread; with all six true, readFully
        // is true and the log line has no "partial " prefix.
        boolean readFully = firstReader.read(payload, session, value1)
          && secondReader.read(payload, session, value2)
          && thirdReader.read(payload, session, value3)
          && fourthReader.read(payload, session, value4)
          && fifthReader.read(payload, session, value5)
          && sixthReader.read(payload, session, value6);
        if (shouldLog())
          Logger.debug(label, "Reading " + (readFully?"":"partial ") + endpoint
              + " -----[[ "+firstReader.describe(value1.get())
              + ", " + secondReader.describe(value2.get())
              + ", " + thirdReader.describe(value3.get())
              + ", " + fourthReader.describe(value4.get())
              + ", " + fifthReader.describe(value5.get())
              + ", " + sixthReader.describe(value6.get())
              + " ]]-----");
        // Listeners receive all six values in decode order even when readFully is false.
        emit(value1.get(), value2.get(), value3.get(), value4.get(), value5.get(), value6.get());
      }
      catch (IOException e)
      {
        Logger.warn(label, "Reading " + endpoint + " FAILED");
        Logger.warnWithTrace(label, e);
      }
    }

    /**
     * Default keeps debug logging on; override it in a subclass to turn that logging off for this
     * endpoint.
     */
    protected boolean shouldLog()
    {
      return true;
    }
  }
}
