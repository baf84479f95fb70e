/*
 * Builds every key from a calendar fixed to GMT+05:30, so the day changes at the same moment on
 * all devices whatever their own zone. dayOf turns a key back into a midnight calendar and shift
 * moves it by whole days. The week keys and dated paths are built from these two. The today-based
 * methods read the clock on every call, so two calls around midnight can return different days.
 */
package app.puzzle.util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import app.res.ids.StringRes;

/**
 * Day keys and the storage, database and cache paths that the screens share. A day key is the
 * date in GMT+05:30 as seven digits, CYYMMDD (C = 1 for 2000-2099: 1261215), the form that the
 * magic-key count (GameStats.ks: day key then count) is read in; a week key is the day key of
 * that week's Monday.
 *
 * Storage: {base}/crosswords/{day}/puzzle.json|meta.json|answer.json, {base}/uttoron/{game}/...
 * Realtime Database: users/{uid}/profile|meta|flag|stats|endsat, users/{uid}/games/{day}.
 */
public final class PuzzleKeys {
    /**
     * A fixed offset with no daylight saving.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+05:30");

    private PuzzleKeys() {
    }

    public static int toDayKey(Calendar calendar) {
        // Year minus 1900, so 15 December 2026 becomes 126 * 10000 + 12 * 100 + 15 = 1261215.
        return (calendar.get(Calendar.YEAR) - 1900) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    static Calendar dayOf(int dayKey) {
        Calendar calendar = Calendar.getInstance(ZONE);
        // Clearing drops the time fields so the calendar sits at midnight; the month is one less
        // because Calendar months start at zero.
        calendar.clear();
        calendar.set(dayKey / 10000 + 1900, dayKey / 100 % 100 - 1, dayKey % 100);
        return calendar;
    }

    static int shift(int dayKey, int days) {
        Calendar calendar = dayOf(dayKey);
        // Calendar.add carries across months and years: shifting 1261231 by one gives 1270101.
        calendar.add(Calendar.DATE, days);
        return toDayKey(calendar);
    }

    public static int todayKeyInt() {
        return toDayKey(Calendar.getInstance(ZONE));
    }

    public static int yesterdayKeyInt() {
        return shift(todayKeyInt(), -1);
    }

    public static String todayKey() {
        return String.valueOf(todayKeyInt());
    }

    public static String yesterdayKey() {
        return String.valueOf(yesterdayKeyInt());
    }

    // The day the screen was created on; a later value means the day has changed.
    public static int getCreationId() {
        return todayKeyInt();
    }

    public static String weekKey(int dayKey) {
        int weekday = dayOf(dayKey).get(Calendar.DAY_OF_WEEK);
        // Days back to Monday: Sunday (1) goes back 6, Monday (2) goes back 0 and Saturday (7)
        // goes back 5.
        return String.valueOf(shift(dayKey, -((weekday + 5) % 7)));
    }

    public static String previousWeekKey(int dayKey) {
        // The Monday of the week before, whatever weekday dayKey is.
        return weekKey(shift(dayKey, -7));
    }

    public static int nextWeekKey(int dayKey) {
        // The next week's Monday, returned as an int unlike the other week keys.
        return Integer.parseInt(weekKey(shift(dayKey, 7)));
    }

    // Lowest weekly ranking entry of the week being ranked (yesterday's): week key + score part.
    public static String todayCode(String scorePart) {
        // Joined as text: week key 1261214 and score part 000120 give 1261214000120.
        return weekKey(yesterdayKeyInt()) + scorePart;
    }

    public static String getBasePath(Context context) {
        // The app_flavor string is the second path segment, so builds with different values read
        // different trees.
        return "bongcrossword/" + context.getString(StringRes.app_flavor);
    }

    public static String crosswordsPath(Context context) {
        // Uses today's key at call time, so a screen kept open past midnight builds a new path on
        // its next call.
        return getBasePath(context) + "/crosswords/" + todayKeyInt();
    }

    public static String yesterdayCrosswordsPath(Context context) {
        return getBasePath(context) + "/crosswords/" + yesterdayKeyInt();
    }

    public static String uttoronPath(Context context, String gameId) {
        return getBasePath(context) + "/uttoron/" + gameId;
    }

    // Local key of the chapter game being played.
    public static String porboPath(Context context) {
        return getBasePath(context) + "/porbo";
    }

    public static int storageFolder() {
        return todayKeyInt();
    }

    public static String puzzlePathByName(Context context, String uid, String name) {
        // Database paths carry no base prefix, and the name is used as given.
        return "users/" + uid + "/games/" + name;
    }

    public static String puzzlePath(Context context, String uid, int id) {
        return puzzlePathByName(context, uid, String.valueOf(id));
    }

    public static String accountProfilePath(Context context, String uid) {
        return "users/" + uid + "/profile";
    }

    public static String accountMetadataPath(Context context, String uid) {
        return "users/" + uid + "/meta";
    }

    public static String accountFlagPath(Context context, String uid) {
        return "users/" + uid + "/flag";
    }

    public static String accountStatisticsPath(Context context, String uid) {
        return "users/" + uid + "/stats";
    }

    public static String accountEndsAtPath(Context context, String uid) {
        return "users/" + uid + "/endsat";
    }
}
