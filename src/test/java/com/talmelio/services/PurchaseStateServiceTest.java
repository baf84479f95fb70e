/*
 * Seeds one user in the realtime tree with an end time and a kept receipt, starts the
 * purchase-state service with its check action, then reads back whether the receipt is still
 * there. The two tests share receiptAfterCheck and differ only in whether the end time is already
 * past or still ahead.
 */
package com.talmelio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The purchase-state check (nothing in the app starts it): once the subscription has ended it asks
 * the Play Store, which does not run here, so the kept receipt is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStateServiceTest {

    @Before
    public void setUp() {
        Backend.reset();
        Backend.signedIn = true;
    }

    /**
     * endsAt is in epoch milliseconds, so callers pass the current time plus or minus an offset.
     */
    private Object receiptAfterCheck(long endsAt) throws Exception {
        Backend.database("{\"users\": {\"" + Backend.UID + "\": {\"endsat\": " + endsAt
                + ", \"meta\": {\"receipt\": {\"orderId\": \"GPA.1\"}}}}}");
        Intent check = new Intent("com.talmelio.cross.services.action.CHECK_PURCHASE");
        Robolectric.buildService(PurchaseStateService.class, check).create().startCommand(0, 1);
        // Waits a fixed 400 rounds of idle plus 5 ms, about 2 seconds, rather than a condition,
        // because the case where the receipt is kept has no change to wait for.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The meta node may be removed along with the receipt, so a null meta is reported as no
        // receipt. The users and UID nodes must still exist, or the casts throw.
        Map<?, ?> meta = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) Backend.tree.get("users")).get(Backend.UID)).get("meta");
        return meta == null ? null : meta.get("receipt");
    }

    @Test
    public void anEndedSubscriptionLosesItsReceipt() throws Exception {
        assertNull(receiptAfterCheck(System.currentTimeMillis() - 1000));
    }

    @Test
    public void aRunningSubscriptionKeepsItsReceipt() throws Exception {
        // The end time is one day ahead (86400000 ms), so the subscription is still running when
        // checked.
        assertEquals("GPA.1", ((Map<?, ?>) receiptAfterCheck(System.currentTimeMillis() + 86400000L)).get("orderId"));
    }
}
