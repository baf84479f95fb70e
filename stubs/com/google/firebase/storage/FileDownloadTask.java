// Stand-in for Cloud Storage's FileDownloadTask.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskSnapshot result, Exception exception) {
        super(result, exception);
    }

    /**
     * Lacks the library's byte counts.
     */
    public static class TaskSnapshot {
    }
}
