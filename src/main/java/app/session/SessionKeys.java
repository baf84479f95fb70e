/*
 * Builds, once when the class is first loaded, two storage key strings that embed the current
 * process name. Each process therefore gets its own session data and settings keys. The name is
 * URL-safe Base64 encoded.
 */
package app.session;

import android.util.Base64;

import kotlin.text.StringsKt;

public final class SessionKeys {

    /**
     * Shared instance; the private constructor prevents others.
     */
    public static final SessionKeys instance = new SessionKeys();
    private static final String encodedProcessName;
    private static final String sessionDataKey;
    private static final String sessionSettingsKey;

    static {
        // The encoded name has no line breaks and no '+' or
        // '/'.
        encodedProcessName = Base64.encodeToString(StringsKt.encodeToByteArray(ProcessInfoReader.instance.getCurrentProcessName()), Base64.URL_SAFE | Base64.NO_WRAP);
        // Computed once in the static block, so both keys stay fixed for the lifetime of the
        // loaded class even if the process name lookup would later return something else.
        sessionDataKey = "firebase_session_" + encodedProcessName + "_data";
        sessionSettingsKey = "firebase_session_" + encodedProcessName + "_settings";

    }

    public final String getSessionDataKey() {
        return sessionDataKey;
    }

    public final String getSessionSettingsKey() {
        return sessionSettingsKey;
    }

    private SessionKeys() {}

}
