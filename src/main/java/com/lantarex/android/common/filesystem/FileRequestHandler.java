package com.lantarex.android.common.filesystem;

import com.lantarex.android.protocol.ProtocolConstants.ErrorCode;
import com.lantarex.android.a.filerequest.FileRequestHandler.FileEntry;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.signal.Dispatcher;
import com.lantarex.android.signal.FiveArgSlot;
import com.lantarex.android.signal.FourArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.ThreeArgSlot;
import com.lantarex.android.signal.TwoArgSlot;

import java.io.IOException;
import java.util.ArrayList;

public abstract class FileRequestHandler {
    public FileRequestHandler(com.lantarex.android.a.filerequest.FileRequestHandler requestHandler, Owner owner) {
        requestHandler.getDirEvents.connect(owner, new ThreeArgSlot<String, ArrayList<FileEntry>, ValueHolder<ErrorCode>>() {
            public void call(String path, ArrayList<FileEntry> responseHolder, ValueHolder<ErrorCode> error) {
                error.set(FileRequestHandler.this.listDirectory(path, responseHolder));
            }
        }, Dispatcher.getDirect());
        requestHandler.getFileEvents.connect(owner, new FiveArgSlot<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>>() {
            public void call(String path, Integer offset, Integer length, ValueHolder<byte[]> data, ValueHolder<ErrorCode> error) {
                try {
                    error.set(FileRequestHandler.this.readFile(path, offset.intValue(), length.intValue(), data));
                } catch (IOException e) {
                    error.set(FileRequestHandler.this.toErrorCode(e));
                }
            }
        }, Dispatcher.getDirect());
        requestHandler.mkdirEvents.connect(owner, new TwoArgSlot<String, ValueHolder<ErrorCode>>() {
            public void call(String path, ValueHolder<ErrorCode> error) {
                error.set(FileRequestHandler.this.createDirectory(path));
            }
        }, Dispatcher.getDirect());
        requestHandler.putFileEvents.connect(owner, new FourArgSlot<String, Integer, byte[], ValueHolder<ErrorCode>>() {
            public void call(String path, Integer offset, byte[] data, ValueHolder<ErrorCode> error) {
                try {
                    error.set(FileRequestHandler.this.writeFile(path, offset, data));
                } catch (IOException e) {
                    error.set(FileRequestHandler.this.toErrorCode(e));
                }
            }
        }, Dispatcher.getDirect());
        requestHandler.removeFileEvents.connect(owner, new TwoArgSlot<String, ValueHolder<ErrorCode>>() {
            public void call(String path, ValueHolder<ErrorCode> error) {
                error.set(FileRequestHandler.this.deleteFile(path));
            }
        }, Dispatcher.getDirect());
        requestHandler.renameFileEvents.connect(owner, new ThreeArgSlot<String, String, ValueHolder<ErrorCode>>() {
            public void call(String oldName, String newName, ValueHolder<ErrorCode> error) {
                error.set(FileRequestHandler.this.renameFile(oldName, newName));
            }
        }, Dispatcher.getDirect());
        requestHandler.truncateFileEvents.connect(owner, new ThreeArgSlot<String, Integer, ValueHolder<ErrorCode>>() {
            public void call(String path, Integer newBytes, ValueHolder<ErrorCode> error) {
                try {
                    error.set(FileRequestHandler.this.truncateFile(path, newBytes));
                } catch (IOException e) {
                    error.set(FileRequestHandler.this.toErrorCode(e));
                }
            }
        }, Dispatcher.getDirect());
    }

    protected ErrorCode toErrorCode(IOException e) {
        Logger.errorWithTrace(this, e);
        String message = e.getMessage();
        // Some IOExceptions carry no message; those fall back to EIO
        if (message != null) {
            for (ErrorCode code : ErrorCode.values()) {
                if (message.contains(code.name())) {
                    return code;
                }
            }
        }
        return ErrorCode.EIO;
    }

    protected abstract ErrorCode createDirectory(String path);

    protected abstract ErrorCode deleteFile(String path);

    protected abstract ErrorCode listDirectory(String path, ArrayList<FileEntry> response);

    protected abstract ErrorCode readFile(String path, int offset, int length, ValueHolder<byte[]> response) throws IOException;

    protected abstract ErrorCode renameFile(String oldPath, String newName);

    protected abstract ErrorCode truncateFile(String path, Integer byteCount) throws IOException;

    protected abstract ErrorCode writeFile(String path, Integer offset, byte[] data) throws IOException;
}
