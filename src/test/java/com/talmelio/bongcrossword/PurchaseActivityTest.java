/*
 * Checks that the purchase screen, built through its whole lifecycle with no store billing service
 * to answer it, ends its product lookup by hiding the progress view and showing a fixed status
 * message.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old purchase screen (nothing in the app opens it): the Play Store's billing service does not
 * run here, so it finds no product and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void withoutTheStoreNoProductIsOffered() throws Exception {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        View progress = purchase.findViewById(R.id.purchase_progress);
        // Polls at most 2000 times. Each round drains the main looper and sleeps 5 ms, which gives
        // the lookup about ten seconds of real time. The loop stops as soon as progress is no
        // longer visible.
        for (int i = 0; i < 2000 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the loop ran out while progress was still VISIBLE, this fails, and it also requires
        // GONE rather than INVISIBLE.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("\u098f\u0987 \u09ae\u09c1\u09b9\u09c2\u09b0\u09cd\u09a4\u09c7 \u09a4\u09a5\u09cd\u09af \u0989\u09aa\u09b2\u09ac\u09cd\u09a7 \u09a8\u09af\u09bc\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09af\u09bc \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964 ",
                ((TextView) purchase.findViewById(R.id.purchase_status)).getText().toString());
    }
}
