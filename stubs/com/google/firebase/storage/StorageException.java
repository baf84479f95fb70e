// Stand-in for Cloud Storage's StorageException.
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    private final int code;

    StorageException(int code) {
        // The library's message describes the error instead.
        super("Storage error " + code);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
