// Stand-in for Cloud Storage's StorageTask.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    StorageTask(ResultT result, Exception exception) {
        super(result, exception);
    }
}
