package com.lantarex.android.common.filesystem;

import android.util.ArrayMap;

import com.lantarex.android.protocol.ProtocolConstants.ErrorCode;
import com.lantarex.android.protocol.ProtocolConstants.FileFlag;
import com.lantarex.android.a.filerequest.FileRequestHandler.FileEntry;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.signal.Owner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;

public class LocalFileHandler extends FileRequestHandler {
    private final ArrayMap<String, File> rootMap;

    public LocalFileHandler(ArrayMap<String, File> rootMap, com.lantarex.android.a.filerequest.FileRequestHandler requestHandler, Owner owner) {
        super(requestHandler, owner);
        this.rootMap = rootMap;
    }

    private String resolvePath(String path) {
        if (this.rootMap != null && !path.isEmpty()) {
            path = path.substring(1);
            int nextSlash = path.indexOf("/");
            if (nextSlash == -1) {
                return "";
            }
            String rootKey = path.substring(0, nextSlash);
            File root = this.rootMap.get(rootKey);
            path = root + path.substring(nextSlash);
            if (root == null || !isWithin(root, new File(path))) {
                return null;
            }
        }
        return path;
    }

    private File rootFor(String path) {
        String relative = path.substring(1);
        int nextSlash = relative.indexOf("/");
        if (nextSlash == -1) {
            return null;
        }
        return this.rootMap.get(relative.substring(0, nextSlash));
    }

    private static boolean isWithin(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return filePath.equals(rootPath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected ErrorCode listDirectory(String path, ArrayList<FileEntry> response) {
        if (this.rootMap == null) {
            return listPath(path, response);
        }
        if ("/".equals(path)) {
            return addMappedEntries(this.rootMap, response);
        }
        String relative = path.substring(1);
        if (relative.indexOf("/") == -1) {
            relative = relative + "/";
        }
        String rootKey = relative.substring(0, relative.indexOf("/"));
        String suffix = relative.substring(relative.indexOf("/"));
        File root = this.rootMap.get(rootKey);
        path = String.valueOf(root) + suffix;
        if (root == null || !isWithin(root, new File(path))) {
            return ErrorCode.EACCES;
        }
        Logger.debug(this, "real path: " + path);
        return listPath(path, response);
    }

    protected ErrorCode readFile(String path, int offset, int length, ValueHolder<byte[]> response) throws IOException {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        File f = new File(resolved);
        FileChannel stream = null;
        try {
            byte[] buffer = new byte[length];
            stream = new FileInputStream(f).getChannel();
            int read = Math.max(stream.read(ByteBuffer.wrap(buffer), offset), 0);
            if (length > read) {
                buffer = EmptyBytes.slice(buffer, 0, read);
            }
            response.set(buffer);
            return ErrorCode.ENONE;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    protected ErrorCode createDirectory(String path) {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        if (new File(resolved).mkdir()) {
            return ErrorCode.ENONE;
        }
        return ErrorCode.EIO;
    }

    protected ErrorCode writeFile(String path, Integer offset, byte[] data) throws IOException {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        FileChannel stream = null;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(new File(resolved), "rw");
            stream = f.getChannel();
            stream.write(ByteBuffer.wrap(data), offset.intValue());
        } catch (Throwable th) {
            if (stream != null) {
                stream.close();
            }
            if (f != null) {
                f.close();
            }
            throw th;
        }
        if (stream != null) {
            stream.close();
        }
        f.close();
        return ErrorCode.ENONE;
    }

    protected ErrorCode deleteFile(String path) {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        if (new File(resolved).delete()) {
            return ErrorCode.ENONE;
        }
        Logger.warn(this, "Could not delete " + path + " (reason unknown)");
        return ErrorCode.EIO;
    }

    protected ErrorCode renameFile(String oldPath, String newPath) {
        String resolved = resolvePath(oldPath);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        File oldFile = new File(resolved);
        File newFile = new File(oldFile.getParentFile(), newPath);
        if (this.rootMap != null && !oldPath.isEmpty()) {
            File root = rootFor(oldPath);
            if (root == null || !isWithin(root, newFile)) {
                return ErrorCode.EACCES;
            }
        }
        if (oldFile.renameTo(newFile)) {
            return ErrorCode.ENONE;
        }
        Logger.warn(this, "Could not rename " + oldPath + " to " + newPath + " (reason unknown)");
        return ErrorCode.EIO;
    }

    protected ErrorCode truncateFile(String path, Integer byteCount) throws IOException {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return ErrorCode.EACCES;
        }
        File f = new File(resolved);
        FileChannel stream = null;
        try {
            stream = new RandomAccessFile(f, "rw").getChannel();
            stream.truncate(byteCount.intValue());
            return ErrorCode.ENONE;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private ErrorCode listPath(String path, ArrayList<FileEntry> response) {
        File fsPath = new File(path);
        if (fsPath.listFiles() != null) {
            return addFileEntries(fsPath.listFiles(), response);
        }
        return ErrorCode.EACCES;
    }

    private ErrorCode addFileEntries(File[] files, ArrayList<FileEntry> response) {
        for (File file : files) {
            response.add(new FileEntry(file.getName(), getFileFlags(file), (int) file.length(), (int) (file.lastModified() / 1000)));
        }
        return ErrorCode.ENONE;
    }

    private ErrorCode addMappedEntries(ArrayMap<String, File> localFilesystem, ArrayList<FileEntry> response) {
        for (int i = 0; localFilesystem.size() > i; i++) {
            File file = localFilesystem.valueAt(i);
            response.add(new FileEntry(localFilesystem.keyAt(i), getFileFlags(file), (int) file.length(), (int) (file.lastModified() / 1000)));
        }
        return ErrorCode.ENONE;
    }

    private EnumSet<FileFlag> getFileFlags(File file) {
        EnumSet<FileFlag> flags = EnumSet.noneOf(FileFlag.class);
        if (file.canRead()) {
            flags.add(FileFlag.thinFileRead);
        }
        if (file.canWrite()) {
            flags.add(FileFlag.thinFileWrite);
        }
        if (file.isHidden()) {
            flags.add(FileFlag.thinFileHidden);
        }
        if (file.isDirectory()) {
            flags.add(FileFlag.thinFileDirectory);
        }
        return flags;
    }
}
