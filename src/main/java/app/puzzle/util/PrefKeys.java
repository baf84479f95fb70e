/*
 * Hands out fixed names and composes per-user ids whose uid prefix lets a range query fetch one
 * user's entries.
 */
package app.puzzle.util;

import android.content.Context;

/**
 * Firestore names shared by the screens: the accounts collection, the weekly ranking field of an
 * account, and the sort id ("srtId") of a user's published games.
 */
public class PrefKeys {
    private static final PrefKeys instance = new PrefKeys();

    public static PrefKeys getInstance() {
        return instance;
    }

    public String accountsKey() {
        return "accounts";
    }

    // Holds the week key followed by the six-digit weekly score.
    public String weekScreenName(Context context) {
        return "scoreW";
    }

    public String buildKey(String uid, int kind, String stampKey) {
        // Example: uid abc, kind 2 and stamp 1261215 give abc_2_1261215.
        return uid + "_" + kind + "_" + stampKey;
    }

    // startKey(uid) < buildKey(uid, ...) < endKey(uid) for every kind and stamp.
    public String startKey(String uid) {
        return uid + "_";
    }

    public String endKey(String uid) {
        // '~' sorts above the digits and minus sign that can follow the underscore.
        return uid + "_~";
    }
}
