/*
 * Launches the app's launcher screen in a plain JVM. main runs this class through JUnitCore, so
 * the Robolectric runner builds the Android environment; the optional PNG path reaches show
 * through a system property. show seeds data with seedSample, which other tests also use, then
 * starts the launcher activity and lets it settle. It prints the decor view tree with dump and, if
 * asked, draws that tree into a bitmap, which NATIVE graphics mode renders as real pixels.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import app.puzzle.util.PuzzleKeys;
import endpoints.EndpointServer;

/**
 * The start: under Robolectric's runner, seeds the back-end stand-in from stubs/sample, turns the
 * endpoint stand-in on, starts the manifest's Application and launcher Activity, prints the screen
 * (the view tree with each text) and, given a file name, writes a PNG of it. Not a test (Surefire
 * runs no class of this name); run it with main, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    public static void main(String[] args) {
        // JUnitCore passes no arguments to the test, so the path travels as a system property.
        if (args.length > 0) {
            System.setProperty("start.screenshot", args[0]);
        }
        Result result = new JUnitCore().run(ShowScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status is 1 if the run failed, 0 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Fills the store from stubs/sample; the puzzle folders named today and yesterday go to those
     * days' keys, each puzzle open until its day ends (midnight GMT+05:30).
     */
    public static void seedSample() throws Exception {
        Backend.reset();
        Backend.load(new File("stubs/sample"));
        // Next midnight in GMT+05:30 as epoch seconds: shift by 19800 s, floor to a day, add a
        // day, shift back. For now = 100000: 119800 / 86400 = 1, then 1 × 86400 + 86400 − 19800 =
        // 153000.
        long dayEnd = (System.currentTimeMillis() / 1000 + 19800) / 86400 * 86400 + 86400 - 19800;
        // Iterates over a copy because the loop removes and adds keys of Backend.files, which
        // would break an iterator on the live key set.
        for (String path : new ArrayList<>(Backend.files.keySet())) {
            boolean today = path.contains("/today/");
            // Files outside a today or yesterday folder stay where they were loaded, unchanged.
            if (!today && !path.contains("/yesterday/")) continue;
            byte[] bytes = Backend.files.remove(path);
            if (path.endsWith("/puzzle.json")) {
                JSONObject puzzle = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                // Yesterday's puzzle ends at dayEnd − 86400, the start of today in that zone, so
                // it is already closed.
                bytes = puzzle.put("endsat", today ? dayEnd : dayEnd - 86400).toString().getBytes(StandardCharsets.UTF_8);
            }
            // Only the first today or yesterday folder in the path is renamed, to that day's key
            // from PuzzleKeys.
            Backend.files.put(path.replaceFirst("/(today|yesterday)/",
                    "/" + (today ? PuzzleKeys.todayKey() : PuzzleKeys.yesterdayKey()) + "/"), bytes);
        }
    }

    @Test
    public void show() throws Exception {
        seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN with LAUNCHER in this package; none would
        // throw an IndexOutOfBoundsException here.
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        launch.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // the screen's own fade-ins run as they would on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        System.out.println("window: " + root.getWidth() + "x" + root.getHeight() + " px");
        dump(root, 0);
        String png = System.getProperty("start.screenshot", "");
        if (!png.isEmpty()) {
            // The bitmap has the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        }
    }

    private static void dump(View v, int depth) {
        // Two spaces of indent per depth, then the view's simple class name.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Resource entry name when the id has one; otherwise the id in hex, such as 5
                // giving " #0x00000005".
                line.append(" (").append(v.getResources().getResourceEntryName(v.getId())).append(')');
            } catch (Resources.NotFoundException noName) {
                line.append(String.format(" #0x%08x", v.getId()));
            }
        }
        if (v instanceof TextView) {
            line.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        System.out.println(line);
        // Children are printed depth-first, in child order, one level deeper.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
