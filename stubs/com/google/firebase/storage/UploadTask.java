// Stand-in for Cloud Storage's UploadTask.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot result, Exception exception) {
        super(result, exception);
    }

    public static class TaskSnapshot {
    }
}
