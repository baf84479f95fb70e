/*
 * Gathers stateless helpers behind one shared instance plus static methods; none of them keeps
 * fields, so calls may come in any order. Dates work on PuzzleKeys' seven-digit day keys.
 * PuzzleKeys.dayOf turns a key into a GMT+05:30 calendar, the date is printed with ASCII digits,
 * and localizeDigits then maps those digits to Bengali ones. The answer builders always return
 * exactly cellCount entries, filling gaps with empty answers. Both profile-picture paths, the
 * Storage download and the name avatar, end in saveProfile, which overwrites one file and records
 * its path in AppSettings.
 */
package app.puzzle.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.puzzle.CellOption;
import app.puzzle.SessionMeta;
import app.res.ids.StringRes;
import bangla.text.AvatarGenerator;
import game.model.Answer;
import game.model.UserProfile;

/**
 * Bengali numbers and dates, day-key arithmetic (see PuzzleKeys), the board's answer lists,
 * bitmap decoding, outside intents and the locally kept profile picture.
 */
public class CommonUtils {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final CommonUtils instance = new CommonUtils();

    public static CommonUtils getInstance() {
        return instance;
    }

    /**
     * Shifts each ASCII digit by its offset from '0' onto the Bengali digit block starting at
     * U+09E6, so '7' becomes U+09ED; every other character, including a minus sign, is kept.
     */
    public String localizeDigits(String text, Context context) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '0' && c <= '9') {
                out.setCharAt(i, (char) ('\u09E6' + c - '0'));
            }
        }
        return out.toString();
    }

    public String localizeInt(int value, Context context) {
        return localizeDigits(String.valueOf(value), context);
    }

    public String localizeLong(long value, Context context) {
        return localizeDigits(String.valueOf(value), context);
    }

    /**
     * Reads the fields back out of the day key: 1261215 gives day 15, month 12 and year 126 + 1900
     * = 2026, printed as 15/12/2026 before the digits are localized.
     */
    public String formatDateSlash(Context context, int dayKey) {
        return localizeDigits(String.format(Locale.US, "%02d/%02d/%d", dayKey % 100, dayKey / 100 % 100, dayKey / 10000 + 1900), context);
    }

    /**
     * Month names come from the bn locale; the formatter takes the key calendar's zone, so
     * midnight GMT+05:30 is not shifted onto the previous day on devices in other zones.
     */
    public String formatDateLong(Context context, int dayKey) {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.forLanguageTag("bn"));
        format.setTimeZone(PuzzleKeys.dayOf(dayKey).getTimeZone());
        return localizeDigits(format.format(PuzzleKeys.dayOf(dayKey).getTime()), context);
    }

    /**
     * Builds two lines: the required-coins format filled with getEnk, then the bonus title and
     * getBns, both numbers in Bengali digits.
     */
    public String formatSummary(Context context, SessionMeta meta) {
        return String.format(context.getString(StringRes.requiredCoinsFormat), localizeInt(meta.getEnk(), context))
                + "\n" + context.getString(StringRes.bonusTitle) + " " + localizeInt(meta.getBns(), context);
    }

    /**
     * Midnight at the start of the day in GMT+05:30, because dayOf clears every time field.
     */
    public long startOfDayMillis(int dayKey) {
        return PuzzleKeys.dayOf(dayKey).getTimeInMillis();
    }

    // 64 characters, one per board cell; '1' marks a playable cell.
    public char[] toPaddedBinary(long viewStamp) {
        // Long.toBinaryString drops leading zeros, so the result is left-padded to 64 with spaces
        // that are then turned into '0'. A stamp of 5 gives 61 zeros and then 101, so index 0 is
        // the most significant bit; a negative stamp already has 64 digits.
        return String.format("%64s", Long.toBinaryString(viewStamp)).replace(' ', '0').toCharArray();
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    // Month of a day key as CYYMM.
    public static int monthOf(int dayKey) {
        // Integer division drops the two day digits: 1261215 gives 12612.
        return dayKey / 100;
    }

    public static String monthLabel(int dayKey) {
        return String.valueOf(monthOf(dayKey));
    }

    public static String currentMonthLabel() {
        return monthLabel(PuzzleKeys.todayKeyInt());
    }

    // True when dayKey is the day after otherDayKey.
    public static boolean areConsecutiveDays(int dayKey, int otherDayKey) {
        // Compares against the day after otherDayKey, so month and year ends work: 1270101 follows
        // 1261231, while 1261215 after 1261216 gives false.
        return PuzzleKeys.shift(otherDayKey, 1) == dayKey;
    }

    /**
     * A null option or a null value both give an empty value; the alternate value and alternatives
     * are copied only from a real option.
     */
    private static Answer toAnswer(CellOption option) {
        Answer answer = new Answer();
        answer.setValue(option == null || option.getValue() == null ? "" : option.getValue());
        if (option != null) {
            answer.setAltValue(option.getAltValue());
            answer.setAlternatives(option.getAlternatives());
        }
        return answer;
    }

    // One answer per cell, in the order of the draft's cells; missing cells are empty.
    public static List<Answer> buildAnswerList(int cellCount, List<CellOption> draftData) {
        List<Answer> answers = new ArrayList<>();
        // The loop runs cellCount times, so a longer draft is cut off and a shorter or null one is
        // padded with empty answers.
        for (int i = 0; i < cellCount; i++) {
            answers.add(toAnswer(draftData != null && i < draftData.size() ? draftData.get(i) : null));
        }
        return answers;
    }

    // A copy of the answer file's cell answers, one per cell; missing cells are empty.
    public static List<Answer> rebuildAnswerList(int cellCount, List<Answer> modelByChar) {
        List<Answer> answers = new ArrayList<>();
        for (int i = 0; i < cellCount; i++) {
            // The list is new, but the answers in it are the same objects as in modelByChar, so
            // editing one also changes the source; only null or missing slots get fresh empty
            // answers.
            Answer answer = modelByChar != null && i < modelByChar.size() ? modelByChar.get(i) : null;
            answers.add(answer != null ? answer : toAnswer(null));
        }
        return answers;
    }

    /**
     * Unlike toAnswer, a null string stays a null value and no alternates are set; the result
     * holds one answer per string, in order.
     */
    public static List<Answer> buildAnswersFromStrings(List<String> values) {
        List<Answer> answers = new ArrayList<>();
        for (String value : values) {
            Answer answer = new Answer();
            answer.setValue(value);
            answers.add(answer);
        }
        return answers;
    }

    /**
     * Doubles the sample size while halving still leaves both sides at least the requested size. A
     * 4000 x 3000 image asked for 1000 x 700 goes to 2, then to 4 (1000 x 750), and stops before 8
     * because 500 is below 1000.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap decodeSampledFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns no pixels, so the real
        // size is known before the sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        // Must be reset before the second decode, which would otherwise again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same two-pass decode as decodeSampledFile, reading the resource twice.
     */
    public static Bitmap decodeSampledResource(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    private static void view(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an
        // activity, such as the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openPlayStore(Context context) {
        // The store listing is picked by this app's own package name.
        view(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static Intent facebookIntent(Context context) {
        // The intent is only built, not started, and unlike view() it carries no new-task flag.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
    }

    public void sendFeedbackEmail(Context context, String subject, String text) {
        // SENDTO with a mailto address limits the choice to email apps and takes the recipient
        // from the app_contact string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(StringRes.app_contact)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void shareText(Context context, String title, String text, String contact) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // EXTRA_EMAIL takes an array, so the single contact is wrapped in a one-element one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static File profileFile(Context context) {
        // A fixed name in the app's private files directory, so every save replaces the previous
        // picture.
        return new File(context.getFilesDir(), "profile.png");
    }

    private static void saveProfile(Context context, byte[] png) {
        File file = profileFile(context);
        // The path is recorded only after the write succeeds; on any failure the trace is printed
        // and the stored path is left as it was.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
            AppSettings.getInstance().saveProfileImagePath(context, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fetches the uploaded picture (EditProfileActivity's path) and keeps it as the local one.
    public void downloadProfileImage(final Context context, UserProfile user, FirebaseStorage storage, String uid) {
        // Path: base path, the profile folder string, uid, then the large-image file name.
        String path = PuzzleKeys.getBasePath(context) + "/" + context.getString(StringRes.profileImageFolder)
                + uid + "/" + context.getString(StringRes.profileImageLgFile);
        // Files above 4 MB fail the read; only success is handled, so a failed download leaves the
        // local picture unchanged.
        storage.getReference(path).getBytes(4 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                saveProfile(context, bytes);
            }
        });
    }

    // Keeps an avatar drawn from the first name as the local profile picture.
    public void createNameAvatar(Context context, String firstName) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bytes go through saveProfile
        // like a downloaded picture.
        AvatarGenerator.createAvatar(firstName, context, 200).compress(Bitmap.CompressFormat.PNG, 100, png);
        saveProfile(context, png.toByteArray());
    }
}
