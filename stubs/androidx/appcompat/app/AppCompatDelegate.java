// Stand-in for androidx.appcompat.app.AppCompatDelegate: the default night mode, which each
// AppCompatActivity created afterwards applies to its configuration.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_UNSPECIFIED = -100, MODE_NIGHT_NO = 1, MODE_NIGHT_YES = 2;
    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;

    public static void setDefaultNightMode(int mode) {
        // Activities already running keep their old mode here, while AppCompat recreates them to
        // apply the change.
        sDefaultNightMode = mode;
    }

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }

    // Vector drawables load from resources on every API level the platform here has.
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
