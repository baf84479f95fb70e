// Stand-in for Cloud Storage's StorageReference. As under the default security rules, only a
// signed-in user may read or write.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        String p = (this.path + "/" + path).replaceAll("/+", "/");
        return new StorageReference(p.replaceAll("^/|/$", ""));
    }

    private Exception denied(boolean read) {
        if (!Backend.signedIn) return new StorageException(StorageException.ERROR_NOT_AUTHENTICATED);
        return read && !Backend.files.containsKey(path) ? new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND) : null;
    }

    /**
     * maxDownloadSizeBytes is ignored, while Firebase fails the task when the object is larger
     * than that.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        Exception e = denied(true);
        return e != null ? Tasks.forException(e) : Tasks.forResult(Backend.files.get(path).clone());
    }

    public FileDownloadTask getFile(File destination) {
        Exception e = denied(true);
        try {
            if (e == null) Files.write(destination.toPath(), Backend.files.get(path));
        } catch (IOException x) {
            e = x;
        }
        return new FileDownloadTask(e == null ? new FileDownloadTask.TaskSnapshot() : null, e);
    }

    public UploadTask putBytes(byte[] bytes) {
        Exception e = denied(false);
        if (e == null) Backend.files.put(path, bytes.clone());
        return new UploadTask(e == null ? new UploadTask.TaskSnapshot() : null, e);
    }

    /** A file: URL of a copy of the stored bytes. */
    public Task<Uri> getDownloadUrl() {
        Exception e = denied(true);
        try {
            if (e == null) {
                File f = File.createTempFile("storage", "-" + path.substring(path.lastIndexOf('/') + 1));
                Files.write(f.toPath(), Backend.files.get(path));
                return Tasks.forResult(Uri.fromFile(f));
            }
        } catch (IOException x) {
            e = x;
        }
        return Tasks.forException(e);
    }
}
