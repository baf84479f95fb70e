/*
 * Sets up the default Firebase app from the given context; later Firebase calls expect it to
 * exist.
 */
package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class AppInitializer {

    // Runs first at process start, before any other Firebase use.
    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
