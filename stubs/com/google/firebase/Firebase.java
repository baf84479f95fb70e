// Stand-in for Firebase's Kotlin entry object.
package com.google.firebase;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();
}
