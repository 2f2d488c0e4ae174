/*
 * Provides codecs that write typed values to a WireOutputStream and read them back from a
 * WireInputStream. Every codec follows the ThinType contract of write, describe and read, and a
 * read hands its value back through a ValueHolder rather than as a return value. Scalar codecs map
 * one value to one stream primitive. The list, map and addition-marker codecs wrap other codecs
 * and pass the ControlBase on to them, while the atom codecs hand their bytes to that ControlBase.
 * Most write methods catch IOException, log it and return false, whereas read methods let
 * IOException propagate.
 */
package com.lantarex.android.chat;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.a.buffer.DataBlock;
import com.lantarex.android.protocol.ProtocolConstants.CodedValue;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one shared instance of each field-less codec and defines the codec classes as static
 * nested types. The shared instances can be reused because these codec classes declare no fields.
 */
public class ThinTypes {

	protected final static ThinBooleanType booleanCodec = new ThinBooleanType();
	protected final static ThinStringType stringCodec = new ThinStringType();
	protected final static ThinSecretStringType secretStringCodec = new ThinSecretStringType();
	protected final static ThinDataType dataCodec = new ThinDataType();
	
	protected final static ThinU8Type u8Codec = new ThinU8Type();
	protected final static ThinU16Type u16Codec = new ThinU16Type();
	protected final static ThinU32Type u32Codec = new ThinU32Type();
	/**
	 * u32Codec goes through writeInt/readInt, while this codec uses the same varint calls that the
	 * list and map codecs use for their element counts.
	 */
	protected final static ThinVariableIntType variableIntCodec = new ThinVariableIntType();
	
	protected final static ThinAtomType atomCodec = new ThinAtomType();
	/**
	 * Travels the same ControlBase atom path as atomCodec but carries a String instead of a
	 * ByteString.
	 */
	protected final static ThinAtomStringType atomStringCodec = new ThinAtomStringType();
	
	protected final static ThinBitmapBufferType bitmapBufferCodec = new ThinBitmapBufferType();
	
	// subtypes

	private abstract static class ThinMapType<PrimType1, PrimType2> extends ThinType<Map<PrimType1,PrimType2>> {
		/**
		 * Each key is written and read immediately before its value, so after the count the stream
		 * holds key, value pairs.
		 */
		protected ThinType<PrimType1> keyCodec;
		protected ThinType<PrimType2> valueCodec;
		/**
		 * Serves as the log tag when a write fails and as the prefix of describe output.
		 */
		protected final String name;
		
		ThinMapType( ThinType<PrimType1> keyCodec, ThinType<PrimType2> valueCodec, final String name ){
			this.keyCodec = keyCodec;
			this.valueCodec = valueCodec;
			this.name = name;
		}
		
		@Override
		public boolean write(WireOutputStream message, Map<PrimType1, PrimType2> value, ControlBase controlBase) {
			// Layout: entry count as a varint, then each key and value. For example, {7 -> "a"}
			// with u8 keys and string values writes varint 1, one byte 7, then writeString("a").
			int nValues = value.size();
			boolean result = true;
			try {
				message.writeVarint(nValues);
				// once an entry fails, the remaining entries are no longer written
				for (Map.Entry<PrimType1, PrimType2> then : value.entrySet())
					result = result && keyCodec.write(message, then.getKey(), controlBase) && valueCodec.write(message, then.getValue(), controlBase);
			}
			catch (IOException e) {
				Logger.warnWithTrace(name, e);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Map<PrimType1, PrimType2> value) {
			return name + " = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Map<PrimType1, PrimType2>> holder) throws IOException {
			// The subclass picks the concrete map type, which decides what callers receive.
			Map<PrimType1,PrimType2> rval = createMap();
			// A count of zero or less skips the loop and yields an empty map.
			int len = message.readVarint();
			for (int ii = 0 ; ii < len ; ++ii) {
				ValueHolder<PrimType1> kHolder = new ValueHolder<PrimType1>();
				// The key and value reads return a boolean that is not checked; only the holder
				// contents are used.
				keyCodec.read(message, controlBase, kHolder);
				ValueHolder<PrimType2> vHolder = new ValueHolder<PrimType2>();
				valueCodec.read(message, controlBase, vHolder);
				// A repeated key replaces the earlier entry, so the map can end up smaller than
				// the count read.
				rval.put(kHolder.get(), vHolder.get());
			}
			holder.set(rval);
			// Returns true whenever no exception was thrown, so malformed input shows up only as
			// an IOException.
			return true;
		}

		protected abstract Map<PrimType1,PrimType2> createMap();
	}

	/**
	 * Encodes a list as a varint element count followed by each element in index order. Subclasses
	 * choose the list implementation returned by read.
	 */
	public abstract static class ThinListType<PrimType> extends ThinType<List<PrimType>> {
		protected ThinType<PrimType> elementCodec;
		protected final String name;
		
		ThinListType( ThinType<PrimType> elementCodec, final String name ) {
			this.name = name;
			this.elementCodec = elementCodec;
		}

		@Override
		public boolean write(WireOutputStream message, List<PrimType> value, ControlBase controlBase) {
			int nW = value.size(), ii;
			boolean result = true;
			try {
				message.writeVarint(nW);
				// The loop condition stops at the first element whose write returns false. With
				// five elements and a failure at index 2, elements 3 and 4 are not written, yet
				// the count already says 5.
				for (ii=0 ; ii < nW && result ; ++ii) {
					result = elementCodec.write(message, value.get(ii), controlBase) && result;
				}
			} catch (IOException e) {
				Logger.warnWithTrace(name, e);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(List<PrimType> value) {
			return name + " = " + (value);
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<List<PrimType>> holder) throws IOException {
			List<PrimType> rval = createList();
			// A count of zero or less leaves the list empty.
			int len = message.readVarint(), ii;
			for (ii = 0 ; ii < len ; ++ii) {
				ValueHolder<PrimType> eHolder = new ValueHolder<PrimType>();
				elementCodec.read(message, controlBase, eHolder);
				// Elements are appended in wire order, so indices match those of the list that was
				// written.
				rval.add(eHolder.get());
			}
			holder.set(rval);
			return true;
		}
		
		protected abstract List<PrimType> createList();
	}

	/**
	 * Maps decoded by this codec are HashMaps. Writing one back out follows HashMap iteration
	 * order, which is not the order the entries arrived in.
	 */
	public static class ThinHashMapType<PrimType1, PrimType2> extends ThinMapType<PrimType1, PrimType2> {
		ThinHashMapType( ThinType<PrimType1> keyCodec, ThinType<PrimType2> valueCodec ) {
			super( keyCodec, valueCodec, "ThinHashMap" );
		}
		@Override
		protected Map<PrimType1, PrimType2> createMap() {
			return new HashMap<PrimType1, PrimType2>();
		}
	}

	/**
	 * Decoded lists are ArrayLists, so reading preserves the written element order.
	 */
	public static class ThinArrayListType<PrimType> extends ThinListType<PrimType> {
		ThinArrayListType( ThinType<PrimType> elementCodec ) {
			super( elementCodec, "ThinArrayList" );
		}
		@Override
		protected List<PrimType> createList() {
			return new ArrayList<PrimType>();
		}
	}

	public static class ThinEnumType<PrimType extends CodedValue> extends ThinType<PrimType> {

		@Override
		public boolean write(WireOutputStream message,
				PrimType value,
				ControlBase controlBase) {
			try {
				// Only the numeric code goes on the wire. A value whose getCode() is 3 is written
				// as varint 3.
				message.writeVarint(value.getCode());
				return true;
			} catch (IOException t) {
				Logger.warnWithTrace("ThinEnum", t);
				return false;
			}
		}

		@Override
		public String describe(CodedValue value) {
			return "ThinEnum = " + value;
		}

		// reading leaves the holder untouched
		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<PrimType> holder) throws IOException {
			return true;
		}
	}
	
	public static class ThinAdditionMarkerType<PrimType> extends ThinType<PrimType> {

		/**
		 * Codec for the optional trailing value. Writes always delegate, so the value is written
		 * whenever one is given.
		 */
		protected ThinType<PrimType> delegate;

		ThinAdditionMarkerType(ThinType<PrimType> delegate) {
			this.delegate = delegate;			
		}

		@Override
		public boolean write(WireOutputStream message, PrimType value, ControlBase controlBase) {
			return delegate.write(message, value, controlBase);
		}

		@Override
		public String describe(PrimType value) {
			return "ThinProtocolAdditionMarker = "+value;
		}

		// the value is optional: it is only read if the message still has data left
		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<PrimType> holder) throws IOException {
			// Returning false when no bytes remain lets the caller tell an absent value from a
			// present one. When data is present, the delegate's own return value is ignored and
			// true is returned.
			if (message.available() > 0) {
				delegate.read(message, controlBase, holder);
				return true;
			}
			return false;
		}
	}
	
	public static class ThinBooleanType extends ThinType<Boolean> {
		@Override
		public boolean write(WireOutputStream message, Boolean value, ControlBase controlBase) {
			boolean result = true;
			try {
				// The Boolean is unboxed here, so a null value throws NullPointerException, which
				// this catch block does not handle.
				message.writeBoolean(value);
			} catch (IOException e) {
				Logger.warnWithTrace("ThinBoolean", e);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Boolean value) {
			return "ThinBoolean = " + value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Boolean> holder) throws IOException {
			holder.set( Boolean.valueOf(message.readBoolean()) );
			return true;
		}

	}

	public static class ThinStringType extends ThinType<String> {
		@Override
		public boolean write(WireOutputStream message, String value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeString(value);
			} catch (IOException e) {
				Logger.warnWithTrace("ThinString", e);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(String value) {
			return "ThinString = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<String> holder) throws IOException {
			holder.set( message.readString() );
			return true;
		}
	}

	/**
	 * Same wire format as ThinStringType. Only describe differs, so either codec can read what the
	 * other wrote.
	 */
	public static class ThinSecretStringType extends ThinType<String> {
		@Override
		public boolean write(WireOutputStream message, String value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeString(value);
			} catch (IOException e) {
				Logger.warnWithTrace("ThinSecretString", e);
				result = false;
			}
			return result;
		}

		// the secret is masked with one '*' per character
		@Override
		public String describe(String value) {
			StringBuilder sb = new StringBuilder();
			// Only the length is revealed. "abc" is described as "ThinSecretString = ***".
			int nChar = value.length();
			for (int ii=0 ; ii < nChar ; ++ii)
				sb.append('*');
			return "ThinSecretString = " + sb;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<String> holder) throws IOException {
			holder.set( message.readString() );
			return true;
		}
	}
	
	public static class ThinDataType extends ThinType<ByteString> {
		@Override
		public boolean write(WireOutputStream message, ByteString value, ControlBase controlBase) {
			boolean result = true;
			try {
				// Pairs with read below, which wraps the result of readBytes in a new ByteString.
				message.writeBytes(value.toByteArray());
			} catch (IOException e) {
				Logger.warnWithTrace("ThinData", e);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(ByteString value) {
			return "ThinData = " + value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<ByteString> holder) throws IOException {
			holder.set( new ByteString( message.readBytes() ));
			return true;
		}
	}
	
	public static class ThinU8Type extends ThinType<Integer> {
		@Override
		public boolean write(WireOutputStream message, Integer value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeRawByte(value);
			} catch (IOException t) {
				Logger.warnWithTrace("ThinU8", t);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Integer value) {
			return "ThinU8 = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Integer> holder) throws IOException {
			// readUnsignedByte yields 0 to 255.
			holder.set( message.readUnsignedByte() );
			return true;
		}
	}

	public static class ThinU16Type extends ThinType<Integer> {
		@Override
		public boolean write(WireOutputStream message, Integer value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeRawShort(value);
			} catch (IOException t) {
				Logger.warnWithTrace("ThinU16", t);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Integer value) {
			return "ThinU16 = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Integer> holder) throws IOException {
			// readUnsignedShort yields 0 to 65535.
			holder.set( message.readUnsignedShort() );
			return true;
		}
	}
	
	public static class ThinU32Type extends ThinType<Integer> {
		@Override
		public boolean write(WireOutputStream message, Integer value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeInt(value);
			} catch (IOException t) {
				Logger.warnWithTrace("ThinU32", t);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Integer value) {
			return "ThinU32 = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Integer> holder) throws IOException {
			holder.set( message.readInt() );
			return true;
		}
	}
	
	public static class ThinVariableIntType extends ThinType<Integer> {
		@Override
		public boolean write(WireOutputStream message, Integer value, ControlBase controlBase) {
			boolean result = true;
			try {
				message.writeVarint(value);
			} catch (IOException t) {
				Logger.warnWithTrace("ThinVariableInt", t);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(Integer value) {
			return "ThinVariableInt = "+value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<Integer> holder) throws IOException {
			holder.set( message.readVarint() );
			return true;
		}
	}
	
	public static class ThinAtomType extends ThinType<ByteString> {

		@Override
		public boolean write(WireOutputStream message, ByteString value, ControlBase controlBase) {
			boolean result = true;
			try {
				// The atom encoding is left to ControlBase.writeAtom rather than written directly
				// to the stream.
				controlBase.writeAtom(message, value.toByteArray());
			} catch (IOException t) {
				Logger.warnWithTrace("ThinAtom", t);
				result = false;
			}
			return result;
		}

		@Override
		public String describe(ByteString value) {
			return "ThinAtom = " + value;
		}
	
		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<ByteString> holder) throws IOException {
			// Decoding goes through the same ControlBase, via readAtomBytes.
			holder.set( new ByteString( controlBase.readAtomBytes(message) ));
			return true;
		}
	}
	
	public static class ThinAtomStringType extends ThinType<String> {
		@Override
		public boolean write(WireOutputStream message, String value, ControlBase controlBase) {
			boolean result = true;
			try {
				// String.getBytes() without a charset uses the platform default charset, while
				// read decodes through ControlBase.readAtomString.
				controlBase.writeAtom(message, value.getBytes());
			} catch (IOException t) {
				Logger.warnWithTrace("ThinAtomString", t);
				result = false;
			}
			return result;
		}
		
		@Override
		public String describe(String value) {
			return "ThinAtomString = " + value;
		}

		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<String> holder) throws IOException {
			holder.set( controlBase.readAtomString(message) );
			return true;
		}
	}
	
	public static class ThinBitmapBufferType extends ThinType<DataBlock>{
		@Override
		public String describe(DataBlock value) {
			return "ThinBitmapBuffer = " + value;
		}

		// pixel data arrives as little-endian 32-bit values
		@Override
		public boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<DataBlock> holder) throws IOException {
			// The layout is width and height as varints, followed by one byte block holding the
			// pixels.
			int width = message.readVarint(); 
			int height = message.readVarint(); 
			ByteBuffer bb = ByteBuffer.wrap(message.readBytes());
			bb.order(ByteOrder.LITTLE_ENDIAN);
			// The int view counts whole 4-byte groups only, so a 10-byte block gives 2 pixels.
			IntBuffer ib = bb.asIntBuffer();
			// Rejects negative sizes and blocks too small for width*height pixels. For example,
			// 4x3 needs 12 ints, so a 40-byte block (10 ints) throws. The long casts keep
			// 65536x65536 from wrapping to 0 in int arithmetic and passing the check.
			if (width < 0 || height < 0 || (long) width * (long) height > ib.remaining()) {
				throw new IOException("bitmap size " + width + "x" + height + " does not match " + ib.remaining() + " pixels");
			}
			// Copies every remaining int, even when the block holds more than width*height. Larger
			// blocks are accepted and kept whole.
			IntBuffer rib = IntBuffer.allocate(ib.remaining());
			// The copy is needed because the little-endian view has no accessible backing array,
			// while the heap buffer allocated here does, which makes rib.array() usable.
			rib.put(ib);
			holder.set( new DataBlock( width, height, rib.array()));
			return true;
		}

		// bitmap buffers are only received, so nothing is written
		@Override
		public boolean write(WireOutputStream message, DataBlock value, ControlBase controlBase) {
			return true;
		}
	}

	/**
	 * Contract for every codec: write returns false when it fails, read stores its result in the
	 * holder and may throw IOException, and describe builds a label for logging.
	 */
	public abstract static class ThinType<PrimType> {
		public abstract boolean write(WireOutputStream message, PrimType value, ControlBase controlBase);
		public abstract String describe(PrimType value);
		public abstract boolean read(WireInputStream message, ControlBase controlBase, ValueHolder<PrimType> holder) throws IOException;
	}
}
