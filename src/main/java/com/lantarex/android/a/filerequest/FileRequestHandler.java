package com.lantarex.android.a.filerequest;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.Message2;
import com.lantarex.android.protocol.MessageHandler;
import com.lantarex.android.protocol.ProtocolConstants.ErrorCode;
import com.lantarex.android.protocol.ProtocolConstants.FileFlag;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.FourArgSignal;
import com.lantarex.android.signal.PromptEvent;
import com.lantarex.android.signal.ThreeArgSignal;
import com.lantarex.android.signal.TwoArgSignal;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

/** Handles file request messages from the ControlBase object */
public class FileRequestHandler extends MessageHandler {
	/**
	 * Each signal ends with a ValueHolder that listeners fill in. handleMessage reads it as soon
	 * as emit returns and sends the result back under the request's response id.
	 */
	public final TwoArgSignal<String, ValueHolder<ErrorCode>> mkdirEvents = new TwoArgSignal<String, ValueHolder<ErrorCode>>();
	public final ThreeArgSignal<String, ArrayList<FileEntry>, ValueHolder<ErrorCode>> getDirEvents = new ThreeArgSignal<String, ArrayList<FileEntry>, ValueHolder<ErrorCode>>();
	public final PromptEvent<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>> getFileEvents = new PromptEvent<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>>();
	public final FourArgSignal<String, Integer, byte[], ValueHolder<ErrorCode>> putFileEvents = new FourArgSignal<String, Integer, byte[], ValueHolder<ErrorCode>>();
	public final TwoArgSignal<String, ValueHolder<ErrorCode>> removeFileEvents = new TwoArgSignal<String, ValueHolder<ErrorCode>>();
	public final ThreeArgSignal<String, String, ValueHolder<ErrorCode>> renameFileEvents = new ThreeArgSignal<String, String, ValueHolder<ErrorCode>>();
	public final ThreeArgSignal<String, Integer, ValueHolder<ErrorCode>> truncateFileEvents = new ThreeArgSignal<String, Integer, ValueHolder<ErrorCode>>();
	private ControlBase connection;

	/** Initializes signals for all packets received by this handler. */
	public FileRequestHandler(ControlBase cbc) {
		this.connection = cbc;
		cbc.addObserver(this);
		// Every reply is built from the holders right after emit returns, so listeners must have
		// filled them in by then.
		mkdirEvents.setBlocking(true);
		getDirEvents.setBlocking(true);
		getFileEvents.setBlocking(true);
		putFileEvents.setBlocking(true);
		removeFileEvents.setBlocking(true);
		renameFileEvents.setBlocking(true);
		truncateFileEvents.setBlocking(true);
	}

	/** Dispatches received messages based on type, and fires associated signals. */
	@Override
	public void handleMessage(Message2 m) {
		// Each matched case marks the message handled before parsing. Other observers therefore
		// skip it even if parsing or replying fails.
		if (m.isHandled()) return;
		try {
			switch (m.getType()) {
			case thinFileMkDir: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				// Only the first field is read through the connection's atom-string reader. Later
				// string fields are read straight from the stream.
				String callerId = connection.readAtomString(reader);
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileMkDir id=" + m.getResponseId() + ", firing eventFileMkDir with the following parameters: path[ " + Logger.escape(callerId) + " ]");
				mkdirEvents.emit(callerId, errorCode);
				// A listener must set errorCode, because every respond method calls toString() on
				// it.
				respondMkDir(m.getResponseId(), errorCode);
				break;
			}
			case thinFileGetDir: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				ArrayList<FileEntry> destGuid = new ArrayList<FileEntry>();
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileGetDir id=" + m.getResponseId() + ", firing eventFileGetDir with the following parameters: path[ " + Logger.escape(callerId) + " ]");
				getDirEvents.emit(callerId, destGuid, errorCode);
				respondGetDir(m.getResponseId(), destGuid, errorCode);
				break;
			}
			case thinFileGetFile: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				Integer offset = reader.readVarint();
				Integer length = reader.readVarint();
				ValueHolder<byte[]> data = new ValueHolder<byte[]>();
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileGetFile id=" + m.getResponseId() + ", firing eventFileGetFile with the following parameters: filePath[ " + Logger.escape(callerId) + " ], offset[ " + offset + " ], length[ " + length + " ]");
				getFileEvents.emit(callerId, offset, length, data, errorCode);
				respondGetFile(m.getResponseId(), data, errorCode);
				break;
			}
			case thinFilePutFile: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				Integer offset = reader.readVarint();
				// The data may be null; the log line below allows for that.
				byte[] data = reader.readCompressed();
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFilePutFile id=" + m.getResponseId() + ", firing eventFilePutFile with the following parameters: filePath[ " + Logger.escape(callerId) + " ], offset[ " + offset + " ], data[ " + (data == null ? "null" : new StringBuilder().append("byte[").append(data.length).append("]").toString()) + " ]");
				putFileEvents.emit(callerId, offset, data, errorCode);
				respondPutFile(m.getResponseId(), errorCode);
				break;
			}
			case thinFileRemoveFile: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileRemoveFile id=" + m.getResponseId() + ", firing eventFileRemoveFile with the following parameters: filePath[ " + Logger.escape(callerId) + " ]");
				removeFileEvents.emit(callerId, errorCode);
				respondRemoveFile(m.getResponseId(), errorCode);
				break;
			}
			case thinFileRenameFile: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				String newFilePath = reader.readString();
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileRenameFile id=" + m.getResponseId() + ", firing eventFileRenameFile with the following parameters: filePath[ " + Logger.escape(callerId) + " ], newFilePath[ " + Logger.escape(newFilePath) + " ]");
				renameFileEvents.emit(callerId, newFilePath, errorCode);
				respondRenameFile(m.getResponseId(), errorCode);
				break;
			}
			case thinFileTruncateFile: {
				m.setHandled(true);
				WireInputStream reader = new WireInputStream(m.getPayload());
				String callerId = connection.readAtomString(reader);
				Integer offset = reader.readVarint();
				ValueHolder<ErrorCode> errorCode = new ValueHolder<ErrorCode>();
				Logger.debug(this, "Received thinFileTruncateFile id=" + m.getResponseId() + ", firing eventFileTruncateFile with the following parameters: filePath[ " + Logger.escape(callerId) + " ], offset[ " + offset + " ]");
				truncateFileEvents.emit(callerId, offset, errorCode);
				respondTruncateFile(m.getResponseId(), errorCode);
				break;
			}
			// Unknown types are left unhandled so other observers can still take them.
			default:
				break;
			}
		} catch (IOException ioe) {
			Logger.warnWithTrace(this, ioe);
		}
	}

	/**
	 * A single error-code response serves as both the success and the failure reply.
	 */
	private void respondMkDir(int requestId, ValueHolder<ErrorCode> errorCode) throws IOException {
		connection.sendErrorResponse(requestId, errorCode.get());
		Logger.debug(this, "Responding to thinFileMkDir id=" + requestId + " with " + errorCode.get().toString());
	}

	private void respondGetDir(int requestId, ArrayList<FileEntry> entries, ValueHolder<ErrorCode> errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFileGetDir id=" + requestId + " with " + errorCode.get().toString());
		// On success the reply is the entry count, then each entry's name, flag bitmask, size and
		// lastModified. On any other code only the error is sent, and the entries are ignored.
		if (errorCode.get() == ErrorCode.ENONE) {
			WireOutputStream writer = new WireOutputStream();
			writer.writeVarint(entries.size());
			for (FileEntry fNextItem : entries) {
				// One name containing '/' or '\' aborts the whole listing. The IOException is
				// caught in handleMessage, so that request gets no response at all.
				if (fNextItem.name.contains("/") || fNextItem.name.contains("\\")) {
					writer.close();
					throw new IOException("File names should not contain slashes.");
				}
				writer.writeString(fNextItem.name);
				writer.writeVarint(FileFlag.toBitmask(fNextItem.attributes));
				writer.writeVarint(fNextItem.size);
				// lastModified is written with writeInt, while the other numeric fields of the
				// entry use varints.
				writer.writeInt(fNextItem.lastModified);
			}
			connection.sendRawResponse(requestId, writer.toByteArray());
			writer.close();
		} else {
			connection.sendErrorResponse(requestId, errorCode.get());
		}
	}

	private void respondGetFile(int _nRequestId, ValueHolder<byte[]> _data, ValueHolder<ErrorCode> _errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFileGetFile id=" + _nRequestId + " with " + _errorCode.get().toString());
		// The compressed bytes are whatever the listener stored in the data holder.
		if (_errorCode.get() == ErrorCode.ENONE) {
			WireOutputStream writer = new WireOutputStream();
			writer.writeCompressed(_data.get());
			connection.sendRawResponse(_nRequestId, writer.toByteArray());
			writer.close();
		} else {
			connection.sendErrorResponse(_nRequestId, _errorCode.get());
		}
	}

	private void respondPutFile(int requestId, ValueHolder<ErrorCode> errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFilePutFile id=" + requestId + " with " + errorCode.get().toString());
		connection.sendErrorResponse(requestId, errorCode.get());
	}

	private void respondRemoveFile(int requestId, ValueHolder<ErrorCode> errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFileRemoveFile id=" + requestId + " with " + errorCode.get().toString());
		connection.sendErrorResponse(requestId, errorCode.get());
	}

	private void respondRenameFile(int requestId, ValueHolder<ErrorCode> errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFileRenameFile id=" + requestId + " with " + errorCode.get().toString());
		connection.sendErrorResponse(requestId, errorCode.get());
	}

	private void respondTruncateFile(int requestId, ValueHolder<ErrorCode> errorCode) throws IOException {
		Logger.debug(this, "Responding to thinFileTruncateFile id=" + requestId + " with " + errorCode.get().toString());
		connection.sendErrorResponse(requestId, errorCode.get());
	}


	/**
	 * One row of a directory listing. Its fields are read only when the listing reply is built.
	 */
	public static class FileEntry {
		private final String name;
		private final EnumSet<FileFlag> attributes;
		private final int size;
		private final int lastModified;

		public FileEntry(String name, EnumSet<FileFlag> attributes, int size, int lastModified) {
			this.name = name;
			this.attributes = attributes;
			this.size = size;
			this.lastModified = lastModified;
		}
	}
}
