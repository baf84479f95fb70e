/*
 * Stateless singleton over the default SharedPreferences. Each call fetches the preferences from
 * the Context it is given, the typed getters take a default, and the putters write through
 * apply(). The named accessors wrap fixed keys and defaults over those helpers. showToast posts to
 * the main thread, and postReminder hands off to NotificationSender.
 */
package app.puzzle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import game.model.UserProfile;
import notify.NotificationSender;

/**
 * The app's preferences, kept in the default SharedPreferences, which the settings screen writes
 * too (night_mode, colored_text, high_contrast, accent_color, font_size, remind_timing).
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Fetched on every call rather than cached, so any Context works and the singleton holds
        // no Context.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean isNightMode(Context context) {
        return getBoolean(context, "night_mode", false);
    }

    public boolean isColoredText(Context context) {
        return getBoolean(context, "colored_text", false);
    }

    public boolean isHighContrast(Context context) {
        return getBoolean(context, "high_contrast", false);
    }

    public int getAccentColor(Context context) {
        // An ARGB int; this default is returned while nothing is stored.
        return getInt(context, "accent_color", 0xFF1E88E5);
    }

    // Index into the play screen's font sizes.
    public int getFontSize(Context context) {
        return getInt(context, "font_size", 1);
    }

    public void setFontSize(Context context, int index) {
        putInt(context, "font_size", index);
    }

    public String getFirstName(Context context) {
        return getString(context, "fName", "");
    }

    public String getLastName(Context context) {
        return getString(context, "lName", "");
    }

    public String getSecondLastName(Context context) {
        return getString(context, "lName2", "");
    }

    public void setFirstName(Context context, String name) {
        putString(context, "fName", name);
    }

    public void setLastName(Context context, String name) {
        putString(context, "lName", name);
    }

    public void setLastName2(Context context, String name) {
        putString(context, "lName2", name);
    }

    // A null profile (account deleted) forgets the stored names and picture.
    public void saveUser(Context context, UserProfile user) {
        // Putting null for a key removes it from SharedPreferences, so after a null user the name
        // getters return "".
        setFirstName(context, user == null ? null : user.getfName());
        setLastName(context, user == null ? null : user.getlName());
        setLastName2(context, user == null ? null : user.getlName2());
        // The picture path is removed only for a null user; saving a real profile leaves it as it
        // was.
        if (user == null) {
            saveProfileImagePath(context, null);
        }
    }

    public String getProfileImagePath(Context context) {
        return getString(context, "profile_image_path", null);
    }

    public void saveProfileImagePath(Context context, String path) {
        putString(context, "profile_image_path", path);
    }

    // Services call this off the main thread.
    public void showToast(final Context context, final String message, final boolean longDuration) {
        // Posting to the main looper lets the Toast be shown from any thread. It appears after
        // this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void postReminder(Context context, String text, long when) {
        // Passes text and when on unchanged.
        NotificationSender.getInstance().post(context, text, when);
    }
}
