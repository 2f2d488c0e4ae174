package com.lantarex.android.common.android.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.lantarex.android.protocol.ProtocolConstants;
import com.lantarex.android.a.filerequest.FileRequestHandler;
import com.lantarex.android.a.filerequest.FileRequestHandler.FileEntry;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.Preferences;
import com.lantarex.android.sortedmap.StringMap;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.Owner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * File access through document trees, one root per storage volume, keyed by the volume's
 * description. A root maps to null until the user grants its tree. Grants persist in preferences
 * as an encoded map from volume name to tree URI.
 */
public class StorageAccess extends com.lantarex.android.common.filesystem.FileRequestHandler {

    //map of storage root names to their DocumentFile counterparts
    private HashMap<String, DocumentFile> documentRoots = new HashMap<String, DocumentFile>();

    //Signal triggered to get the user to pick a storage root.
    //User interaction has to be performed on the main thread, but our FileRequestHandler
    //is not connected (pun intended) to the UI. To request permissions, we have to
    //go out the back door command hierarchy.
    public OneArgSignal<String> permissionRequests = new OneArgSignal<String>();

    private StringMap grantedRoots;
    private StorageManager storageManager;
    private Context context;

    public StorageAccess(Context context, FileRequestHandler requestHandler, Owner listenerOwner) {
        super(requestHandler, listenerOwner);
        this.context = context;
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // Every volume is listed even without permission. A null value marks it as known but
            // not granted.
            documentRoots.put(volume.getDescription(context), null);
        }
        // Restores stored grants. Ones that are no longer readable are skipped, so the volume
        // stays null and gets requested again.
        if (!Preferences.getString("S_granted_storage_volumes").isEmpty()) {
            grantedRoots = KeyValueCodec.decodeMap(Preferences.getString("S_granted_storage_volumes"));
            for (String volume : grantedRoots.getKeys()) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(grantedRoots.get(volume)));
                if (documentFile.canRead()) {
                    documentRoots.put(volume, documentFile);
                }
            }
        } else {
            grantedRoots = new StringMap();
        }
    }

    public void onPermissionResult(Intent data) {
        if ((data == null) || (data.getData() == null)) {
            Logger.warn(this, "User canceled the storage permission request.");
        } else {
            Uri uri = data.getData();
            String codedUri = uri.getLastPathSegment();
            // A tree URI's last segment looks like "primary:Download". A whole volume gives
            // "primary:", and split drops the trailing empty part, leaving 1 element.
            if (codedUri.split(":").length == 1) {
                //The user picked a root
                DocumentFile root = DocumentFile.fromTreeUri(context, uri);
                String name = storageManager.getStorageVolume(MediaStore.getMediaUri(context, root.getUri())).getDescription(context);
                // A picked volume that was not present at construction is ignored.
                if (documentRoots.containsKey(name)) {
                    documentRoots.put(name, root);
                    grantedRoots.put(name, root.getUri().toString());
                    Preferences.putString("S_granted_storage_volumes", KeyValueCodec.encodeMap(grantedRoots));
                }
            } else {
                //The user did NOT attempt to grant a root.
                Logger.warn(this, "User's selection wasn't a storage root.");
            }
        }
        //No matter what the user does after this point,
        //we have to let another thread know so we don't lock up.
        synchronized (this) {
            // Always notifies, even on cancel or a non-root pick, so the thread blocked in
            // listDirectory resumes.
            notify();
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode listDirectory(String path, ArrayList<FileEntry> entries) {
        //Caller is requesting root listing.
        if ("/".equals(path)) {
            // One directory entry per known volume. Ungranted volumes report size 0, the current
            // time and no read or write flags.
            for (String key : documentRoots.keySet()) {
                EnumSet<ProtocolConstants.FileFlag> flags = EnumSet.of(ProtocolConstants.FileFlag.thinFileDirectory);
                int fileSize = 0;
                int lastModueTime = (int) (System.currentTimeMillis() / 1000);
                if (documentRoots.get(key) != null) {
                    DocumentFile documentFile = documentRoots.get(key);
                    fileSize = (int) documentFile.length();
                    // A lastModified of 0 means unknown, so the current time is used. Times are
                    // sent as int seconds.
                    lastModueTime = (int) ((documentFile.lastModified() > 0L ? documentFile.lastModified() : System.currentTimeMillis()) / 1000L);
                    if (documentFile.canRead()) {
                        flags.add(ProtocolConstants.FileFlag.thinFileRead);
                    }
                    if (documentFile.canWrite()) {
                        flags.add(ProtocolConstants.FileFlag.thinFileWrite);
                    }
                }
                entries.add(new FileEntry(key, flags, fileSize, lastModueTime));
            }
            //root listing requests can't fail
            return ProtocolConstants.ErrorCode.ENONE;
        } else {
            //Else, better have at least 2 parts.
            String[] pathParts = path.split("/");
            if (pathParts.length > 1) {
                //A leading slash leaves the first part empty
                String rootName;
                if (pathParts[0].isEmpty()) {
                    rootName = pathParts[1];
                } else {
                    rootName = pathParts[0];
                }
                if (documentRoots.containsKey(rootName)) {
                    //We've definitely got a known root here.
                    if (documentRoots.get(rootName) == null) {
                        //But we haven't been allowed to read it yet.
                        permissionRequests.emitValue(rootName);
                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                Logger.warn(this, "Exception while waiting on storage permission: " + e.getMessage());
                            }
                        }
                    }
                    // Checked again because the user may cancel or pick something other than the
                    // root.
                    if (documentRoots.get(rootName) == null) {
                        return ProtocolConstants.ErrorCode.EACCES; //Permission denied
                    }

                    DocumentPath listPath = new DocumentPath(path);
                    if (listPath.missing > 0) {
                        return ProtocolConstants.ErrorCode.ENOENT; //Unknown path
                    }
                    return listChildren(listPath, entries);
                } else {
                    return ProtocolConstants.ErrorCode.ENOENT; //Unknown root
                }
            } else {
                return ProtocolConstants.ErrorCode.ENOENT; //Unknown path
            }
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode readFile(String path, int startByte, int size, ValueHolder<byte[]> binaryData) throws IOException {
        // Negative offsets or sizes are rejected before anything is opened.
        if (startByte < 0 || size < 0) {
            return ProtocolConstants.ErrorCode.EIO;
        }
        DocumentPath requestedFile = new DocumentPath(path);
        if (requestedFile.missing > 0) {
            return ProtocolConstants.ErrorCode.ENOENT; //Unknown path
        }
        DocumentFile targetFile = requestedFile.file;
        FileInputStream inputStream = (FileInputStream) context.getContentResolver().openInputStream(targetFile.getUri());
        FileChannel inputChannel = inputStream.getChannel();

        try {
            // Example: a 100-byte file with startByte 90 and size 20 gives remaining 10, so length
            // is 10. A start past the end gives length 0.
            long remaining = Math.max(0L, inputChannel.size() - startByte);
            int length = (int) Math.min((long) size, remaining);
            byte[] readData = new byte[length];
            // A positional read at startByte.
            int numRead = inputChannel.read(ByteBuffer.wrap(readData), startByte);
            if (length > numRead) {
                binaryData.set(EmptyBytes.slice(readData, 0, Math.max(numRead, 0)));
            } else {
                binaryData.set(readData);
            }
            return ProtocolConstants.ErrorCode.ENONE;
        } finally {
            inputStream.close();
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode createDirectory(String path) {
        DocumentPath newDirectory = new DocumentPath(path);
        // The directory is created under the path's last component, inside its parent folder,
        // which must exist while the last component must not. Null from the provider is reported
        // as EPERM.
        if ((newDirectory.missing != 1) || (newDirectory.file.createDirectory(newDirectory.name) == null)) {
            return ProtocolConstants.ErrorCode.EPERM; //Operation not permitted
        } else {
            return ProtocolConstants.ErrorCode.ENONE;
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode writeFile(String path, Integer startByte, byte[] binaryData) throws IOException {
        DocumentPath writePath = new DocumentPath(path);
        DocumentFile targetFile;
        // Only the last component missing, under an existing directory, means a new file, which is
        // created there under that name.
        if (writePath.isDirectory && (writePath.missing == 1)) {
            targetFile = writePath.file.createFile("application/octet-stream", writePath.name);
            if (targetFile == null) {
                Logger.warn(this, "Could not create " + path + " (reason unknown)");
                return ProtocolConstants.ErrorCode.EIO;
            }
        } else if (writePath.isFile) {
            targetFile = writePath.file;
        } else {
            return ProtocolConstants.ErrorCode.ENOENT;
        }
        FileOutputStream outputStream = (FileOutputStream) context.getContentResolver().openOutputStream(targetFile.getUri(), "rw");

        FileChannel outputChannel = outputStream.getChannel();
        try {
            ByteBuffer writeData = ByteBuffer.wrap(binaryData);
            // A positional write of all of binaryData starting at startByte.
            outputChannel.write(writeData, startByte);
            return ProtocolConstants.ErrorCode.ENONE;
        } finally {
            outputStream.close();
        }

    }

    @Override
    protected ProtocolConstants.ErrorCode deleteFile(String path) {
        DocumentPath deletee = new DocumentPath(path);
        // A path with a missing segment resolves to an existing ancestor, so it is refused and
        // that ancestor is never deleted.
        if ((deletee.missing > 0) || (!deletee.name.equals(deletee.file.getName())) || (!deletee.file.delete())) {
            //Perhaps they sent us a bogus path or it already doesn't exist.
            Logger.warn(this, "Could not delete " + path + " (reason unknown)");
            return ProtocolConstants.ErrorCode.EIO;
        } else {
            return ProtocolConstants.ErrorCode.ENONE;
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode renameFile(String oldPath, String newPath) {
        DocumentPath changeMePlz = new DocumentPath(oldPath);
        if ((changeMePlz.missing > 0) || !changeMePlz.file.renameTo(newPath.substring(newPath.lastIndexOf('/') + 1))) {
            Logger.warn(this, "Could not rename " + oldPath + " to " + newPath + " (reason unknown)");
            return ProtocolConstants.ErrorCode.EIO;
        } else {
            return ProtocolConstants.ErrorCode.ENONE;
        }
    }

    @Override
    protected ProtocolConstants.ErrorCode truncateFile(String path, Integer newSize) throws IOException {
        DocumentPath targetFile = new DocumentPath(path);
        if (targetFile.missing > 0) {
            return ProtocolConstants.ErrorCode.ENOENT; //Unknown path
        }
        FileOutputStream outputStream = (FileOutputStream) context.getContentResolver().openOutputStream(targetFile.file.getUri(), "rw");
        FileChannel outputChannel = outputStream.getChannel();

        try {
            outputChannel.truncate(newSize);
            return ProtocolConstants.ErrorCode.ENONE;
        } finally {
            outputChannel.close();
        }
    }

    private ProtocolConstants.ErrorCode listChildren(DocumentPath node, ArrayList<FileEntry> fileData) {
        // Only direct children are listed. Size and time are cast to int, with time in seconds.
        for (DocumentFile child : node.file.listFiles()) {
            String name = child.getName();

            EnumSet<ProtocolConstants.FileFlag> flags = EnumSet.noneOf(ProtocolConstants.FileFlag.class);
            if (child.canRead()) {
                flags.add(ProtocolConstants.FileFlag.thinFileRead);
            }
            if (child.canWrite()) {
                flags.add(ProtocolConstants.FileFlag.thinFileWrite);
            }
            if (child.isDirectory()) {
                flags.add(ProtocolConstants.FileFlag.thinFileDirectory);
            }

            fileData.add(new FileEntry(name, flags, (int) child.length(), (int) (child.lastModified() / 1000)));
        }
        return ProtocolConstants.ErrorCode.ENONE;
    }

    /**
     * Resolves a slash-separated path against documentRoots. The first segment that names a
     * granted root selects it, and each later segment descends only if it is found. Descent stops
     * at the first missing segment, so file is the deepest match, not necessarily the named node,
     * and missing counts the segments that were not found.
     */
    private class DocumentPath {

        DocumentFile file;
        String name;
        boolean isDirectory;
        boolean isFile;
        int missing;

        public DocumentPath(String path) {
            String[] fileTree = path.split("/");
            // split drops trailing empty parts, so "vol/a/" gives name "a".
            name = fileTree[fileTree.length - 1];
            for (String layer : fileTree) {
                if (file == null) {
                    if (!layer.isEmpty()) {
                        file = documentRoots.get(layer);
                    }
                } else {
                    DocumentFile childFile = (missing == 0) ? file.findFile(layer) : null;
                    if (childFile != null) {
                        file = childFile;
                    } else {
                        missing++;
                    }
                }
            }
            isDirectory = ((file != null) && file.isDirectory());
            // Requiring the name to match keeps a fallback ancestor from counting as the requested
            // file.
            isFile = ((file != null) && (missing == 0) && file.isFile() && name.equals(file.getName()));
        }
    }
}
