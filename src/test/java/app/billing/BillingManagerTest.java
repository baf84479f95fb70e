/*
 * Runs BillingManager under Robolectric against BillingClient's static test data: each test adds
 * purchases or SKU details, calls the manager, then polls until its callbacks fire. The tests
 * check that the connection is reported, that only subscription purchases and SKUs are found, and
 * that handling a purchase acknowledges it.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** BillingManager's rules against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {
    private final List<BillingResult> updates = new ArrayList<>();
    private final List<List<Purchase>> updated = new ArrayList<>();
    /**
     * The listener records every purchase update the manager passes on.
     */
    private final BillingManager manager = new BillingManager(Robolectric.buildActivity(Activity.class).create().get(),
            (result, purchases) -> { updates.add(result); updated.add(purchases); });

    @After
    public void clear() {
        // The test data is static, so clearing it keeps one test's purchases out of the next.
        BillingClient.clearTestData();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 3000 rounds of 10 ms, about 30 s, running queued main-looper work in each
        // round before the final assertion.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Purchase> owned() throws InterruptedException {
        List<List<Purchase>> got = new ArrayList<>();
        manager.queryPurchases((result, purchases) -> got.add(purchases));
        await(() -> !got.isEmpty());
        // Only the first callback's list is returned.
        return got.get(0);
    }

    private static Purchase purchase(boolean acknowledged) throws Exception {
        // Builds a purchase from JSON with an empty signature; only the acknowledged flag varies.
        return new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\",\"productId\":\"premium\",\"acknowledged\":"
                + acknowledged + "}", "");
    }

    @Test
    public void connectsAndFindsOnlySubscriptions() throws Exception {
        boolean[] heard = {false};
        manager.startConnection(() -> heard[0] = true);
        // The connection callback must have run before isConnected is checked.
        await(() -> heard[0]);
        assertTrue(manager.isConnected());

        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, purchase(true));
        // An in-app purchase on its own must not show up among owned purchases.
        assertTrue(owned().isEmpty());
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, purchase(true));
        assertEquals("tok", owned().get(0).getPurchaseToken());
    }

    @Test
    public void skuIsLookedUpOnlyAsSubscription() throws Exception {
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"gold\",\"type\":\"inapp\"}"));
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"premium\",\"type\":\"subs\"}"));
        List<SkuDetails> found = new ArrayList<>();
        manager.querySkuDetails("gold", found::add);
        await(() -> found.size() == 1);
        manager.querySkuDetails("premium", found::add);
        // The second query starts only after the first has answered, so found[0] is gold's result
        // and found[1] is premium's.
        await(() -> found.size() == 2);
        // The in-app SKU comes back as null.
        assertNull(found.get(0));
        assertEquals("premium", found.get(1).getSku());
    }

    @Test
    public void handlePurchaseAcknowledgesAnOwnedPurchase() throws Exception {
        Purchase p = purchase(false);
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, p);
        manager.handlePurchase(p);
        // Passes once the manager's acknowledgement has marked the purchase acknowledged.
        await(p::isAcknowledged);
    }
}
