/*
 * Base screen for the game's activities, tying together Firebase sign-in, Play Billing, remote and
 * server configuration, connectivity tracking and one shared progress dialog. onCreate builds the
 * auth listener and the billing manager. onStart attaches the listener, registers the connectivity
 * receiver and starts a remote-config fetch; onStop removes the receiver and the listener again.
 * While a user is signed in, onAuthChanged copies the server config into AppSettings and watches
 * the account's purchase flag, passing each change to the subclass through onAdsEnabledChanged.
 * The billing callbacks pick the premium purchase out of a list and mirror its receipt to the
 * Realtime Database and to the user's Firestore account document.
 */
package com.talmelio.bongcrossword;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.material.snackbar.Snackbar;

import app.billing.BillingManager;
import app.brabelia.FontProvider;
import model.PurchaseReceipt;
import app.res.ids.XmlIds;
import app.res.ids.StringRes;
import app.puzzle.util.AppSettings;
import app.puzzle.util.PuzzleKeys;
import app.puzzle.util.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Serves as its own purchases listener: onCreate passes this activity to BillingManager both as
 * context and as listener.
 */
public abstract class BaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, PurchasesResponseListener {
    protected FirebaseAuth.AuthStateListener authListener;
    /**
     * Created during field initialization, before onCreate, so every method can use it.
     */
    protected FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    protected FirebaseAuth auth;
    /**
     * Root reference of the Realtime Database; onAuthChanged attaches the purchase-flag listener
     * under it.
     */
    protected DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    private BillingManager billingManager;
    protected ProgressDialog progressDialog;
    protected FirebaseRemoteConfig remoteConfig;
    /**
     * True only when purchaseState is 1; both fields are set together from the account flag
     * snapshot.
     */
    protected boolean purchased = false;
    protected int purchaseState = 0;
    /**
     * Refreshed on every auth-state change in onAuthChanged.
     */
    protected boolean signedIn;
    /**
     * Stays null until loadNativeAd receives an ad.
     */
    protected NativeAd nativeAd;
    // The no-connection bar whose Retry runs pendingAction; also run once the connection is back.
    private Snackbar pendingBar;
    private Runnable pendingAction;
    /**
     * Registered in onStart and unregistered in onStop, so connectivity broadcasts reach the
     * activity only while it is started.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectionChanged();
        }
    };

    /**
     * Told whether the device is online: when the screen starts and on every change of the
     * connection.
     */
    public void onBillingChecked(boolean connected) {
    }

    /**
     * Reports the current connectivity. When online and an action is waiting, the action is
     * cleared (bar dismissed) before it runs, so an action that calls setPendingAction again keeps
     * its new bar and action.
     */
    private void onConnectionChanged() {
        boolean connected = isNetworkAvailable();
        onBillingChecked(connected);
        if (connected && pendingAction != null) {
            Runnable action = pendingAction;
            resetPendingAction(0);
            action.run();
        }
    }

    /**
     * Protected so a subclass can replace the connectivity test used by onConnectionChanged.
     */
    protected boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    // Shows the no-connection bar for duration (a Snackbar length); its Retry runs action.
    protected void setPendingAction(Runnable action, int duration) {
        // At most one bar exists at a time; a newer call replaces the older bar and its action.
        dismissPendingBar();
        pendingAction = action;
        pendingBar = Snackbar.make(findViewById(android.R.id.content), getString(StringRes.noConnection), duration);
        // With a null action the bar has no Retry button; resetPendingAction relies on this to
        // show the plain message.
        if (action != null) {
            pendingBar.setAction(StringRes.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is read when the button is clicked and cleared before it runs,
                    // for the same reason as in onConnectionChanged.
                    Runnable retry = pendingAction;
                    resetPendingAction(0);
                    retry.run();
                }
            });
        }
        pendingBar.show();
    }

    // Drops the waiting action; a non-zero duration shows the no-connection bar without Retry.
    protected void resetPendingAction(int duration) {
        pendingAction = null;
        dismissPendingBar();
        // Zero means dismiss only; any other value is passed on as the Snackbar duration of a bar
        // without Retry.
        if (duration != 0) {
            setPendingAction(null, duration);
        }
    }

    private void dismissPendingBar() {
        if (pendingBar != null) {
            pendingBar.dismiss();
            pendingBar = null;
        }
    }

    // Back first closes a waiting no-connection bar; true when it did.
    protected boolean handleBackPressed() {
        // False tells the caller to fall back to its normal back handling.
        if (pendingAction == null) {
            return false;
        }
        resetPendingAction(0);
        return true;
    }

    // Shows the frame once a native ad has loaded into nativeAd.
    protected void loadNativeAd(final int frameId, final int holderId, String unitName) {
        // The loaded ad is only stored in nativeAd; making the two views visible is all that is
        // done with the layout. On a failed load nothing changes.
        new AdLoader.Builder(this, unitName).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                nativeAd = ad;
                findViewById(holderId).setVisibility(View.VISIBLE);
                findViewById(frameId).setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reads the configs document once. Only on success are the four fields copied into AppSettings
     * under fixed keys; on failure the earlier values stay. The listener is bound to this
     * activity, so it is dropped when the activity stops.
     */
    private void loadServerConfig() {
        firestore.collection("configs").document("u3live").get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot result = (DocumentSnapshot) task.getResult();
                            boolean autoWeekActive = result.getBoolean("weekv2");
                            boolean weekMeritListVisible = result.getBoolean("meritlistVisible");
                            boolean mhrUse = result.getBoolean("mhruse");
                            String mhrScoreApi = result.getString("scrapitail");
                            AppSettings.getInstance().putBoolean(BaseActivity.this.getApplicationContext(), "auto.week.active", autoWeekActive);
                            AppSettings.getInstance().putBoolean(BaseActivity.this.getApplicationContext(), "week.merit.list.visible", weekMeritListVisible);
                            AppSettings.getInstance().putBoolean(BaseActivity.this.getApplicationContext(), "config.mhr.usable", mhrUse);
                            AppSettings.getInstance().putString(BaseActivity.this.getApplicationContext(), "config.mhr.api.score", mhrScoreApi);
                        }
                    }
                });
    }

    /**
     * Builds a receipt only when a purchase is given and passes that purchase to the billing
     * manager. With a signed-in user, the receipt (or null) is written under the account metadata
     * path, and the account document's orderId is set or deleted to match.
     */
    private void saveReceipt(Purchase purchase, String product) {
        PurchaseReceipt receipt = null;
        if (purchase != null) {
            receipt = new PurchaseReceipt();
            receipt.setProductId(product);
            receipt.setPackageName(getApplicationContext().getPackageName());
            receipt.setPurchaseToken(purchase.getPurchaseToken());
            receipt.setOrderId(purchase.getOrderId());
            this.billingManager.handlePurchase(purchase);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // A null receipt makes setValue remove the stored receipt node.
            FirebaseDatabase.getInstance().getReference().child(PuzzleKeys.accountMetadataPath(this.getApplicationContext(), user.getUid()) + "/receipt").setValue(receipt);
            Map<String, Object> userMap = new HashMap<>();
            // Without a purchase the stored order id is cleared
            if (receipt == null) {
                userMap.put("orderId", FieldValue.delete());
            } else {
                userMap.put("orderId", receipt.getOrderId());
            }
            this.firestore.collection("accounts").document(user.getUid()).update(userMap);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        String product = getString(StringRes.premiumProductId);
        Purchase premiumPurchase = null;
        if (purchases != null) {
            Iterator<Purchase> it = purchases.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Purchase p = it.next();
                if (p.getSkus().contains(product)) {
                    premiumPurchase = p;
                    break;
                }
            }
            if (premiumPurchase != null) {
                AppSettings.getInstance().putBoolean(this, getString(StringRes.prefShowBannerAds), false);
                AppSettings.getInstance().putBoolean(this, getString(StringRes.prefShowInterstitialAds), false);
            }
        }
        Log.d("PURCHASE", "Purchase update on activity is called");
        saveReceipt(premiumPurchase, product);
    }

    protected void applyTypeface(TextView textView, Context context) {
        textView.setTypeface(FontProvider.getInstance().getRegularTypeface(context));
    }

    protected void applyToolbarTypeface(Toolbar toolbar, Context context) {
        // Only direct children are visited; nested views keep their typeface.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if ((child instanceof TextView) || (child instanceof AppCompatTextView)) {
                applyTypeface((TextView) child, context);
            }
        }
    }

    /**
     * Does nothing unless the billing manager exists and reports a connection. Otherwise it
     * queries current purchases with this activity as the response listener, so results arrive in
     * onQueryPurchasesResponse.
     */
    protected void connectBillingIfReady() {
        if (this.billingManager != null && this.billingManager.isConnected()) {
            this.billingManager.queryPurchases(this);
        }
    }

    protected boolean requestStoragePermission(ActivityResultLauncher<String> launcher) {
        // Either permission is enough, so a grant made under the old or
        // the new storage model both count.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // From API 33 (TIRAMISU) the media permission is requested, below that the storage
        // permission. The false return means the answer comes later through the launcher's
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch("android.permission.READ_MEDIA_IMAGES");
        } else {
            launcher.launch("android.permission.READ_EXTERNAL_STORAGE");
        }
        return false;
    }

    /**
     * Can be called when no dialog was ever created.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    protected void queryBillingProduct(String product) {
        // A null product, a missing manager or no connection makes the call a no-op.
        if (product != null && this.billingManager != null && this.billingManager.isConnected()) {
            this.billingManager.purchaseSku(product);
        }
    }

    protected boolean isProgressShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * Same test as isProgressShowing.
     */
    protected boolean isDialogShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Called with the purchased flag on every change of the account's purchase-flag node, so it
     * may run several times per screen.
     */
    protected abstract void onAdsEnabledChanged(boolean isPurchased);

    /**
     * Firebase calls the auth listener once when it is added, so this runs on every onStart and
     * again on each sign-in change. Signed out, only signedIn is updated.
     */
    protected void onAuthChanged(FirebaseAuth firebase) {
        FirebaseUser user = firebase.getCurrentUser();
        this.signedIn = user != null;
        if (user != null) {
            loadServerConfig();
            this.database.child(PuzzleKeys.accountFlagPath(this, user.getUid())).addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Example: a stored 2 sets purchaseState to 2 and purchased to false and saves
                    // 2; a missing node sets purchased to false and saves 0 (the initial i).
                    int i = 0;
                    if (snapshot.exists()) {
                        BaseActivity.this.purchaseState = (Integer) snapshot.getValue(Integer.class);
                        BaseActivity baseActivity = BaseActivity.this;
                        if (baseActivity.purchaseState == 1) {
                            i = 1;
                        }
                        baseActivity.purchased = i != 0;
                        AppSettings.getInstance().putInt(BaseActivity.this, "com.talmelio.bongcrossword.purchasestate", BaseActivity.this.purchaseState);
                    } else {
                        BaseActivity.this.purchased = false;
                        AppSettings.getInstance().putInt(BaseActivity.this, "com.talmelio.bongcrossword.purchasestate", i);
                    }
                    BaseActivity.this.onAdsEnabledChanged(BaseActivity.this.purchased);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception after super.onCreate is printed, and the remaining setup is skipped,
        // leaving those fields null.
        try {
            super.onCreate(savedInstanceState);
            this.auth = FirebaseAuth.getInstance();
            this.authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    BaseActivity.this.onAuthChanged(firebaseAuth);
                }
            };
            this.billingManager = new BillingManager(this, this);
            this.billingManager.startConnection(null);
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
            // Gives Remote Config in-app default values from an XML resource.
            this.remoteConfig.setDefaultsAsync(XmlIds.remote_config_defaults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed and cleared here, and cleared in onStop while it is not showing, so the next
        // showProgress builds a fresh dialog for the current window.
        dismissProgress();
        this.progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List purchasesList) {
        // Only a zero result from getResponseCode() is processed; purchasesList is iterated without a null check
        // on that path.
        if (result.getResponseCode() == 0) {
            // Same premium match as onPurchasesUpdated; a list without the premium product clears
            // the stored receipt. A non-zero response code is only logged and leaves stored data
            // unchanged.
            String product = getString(StringRes.premiumProductId);
            Purchase premiumPurchase = null;
            Iterator it = purchasesList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Purchase p = (Purchase) it.next();
                if (p.getSkus().contains(product)) {
                    premiumPurchase = p;
                    break;
                }
            }
            Log.d("PURCHASE", "Purchase response on activity is called");
            saveReceipt(premiumPurchase, product);
            return;
        }
        Log.d("PURCHASE", "Error in billing response");
    }

    /**
     * Hook run after the remote-config fetch completes, whether it succeeded or failed.
     */
    protected void onRemoteConfigFetched() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener fires it at once with the current user, so signedIn and the purchase
        // flag are refreshed each time the screen starts.
        this.auth.addAuthStateListener(this.authListener);
        registerReceiver(this.connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called directly so the subclass learns the current state without waiting for a
        // broadcast.
        onConnectionChanged();
        // Values fetched less than 3600 seconds earlier are served from cache instead of the
        // server.
        this.remoteConfig.fetch(3600L).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                BaseActivity.this.onRemoteConfigFetched();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must stay paired with the registerReceiver in onStart, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(this.connectionReceiver);
        // A showing dialog is kept, so the work that showed it can still dismiss it.
        if (!isProgressShowing()) this.progressDialog = null;
        if (this.authListener != null) {
            this.auth.removeAuthStateListener(this.authListener);
        }
    }

    protected void showError(Exception e, String msg, boolean dismissLoader) {
        if (dismissLoader) {
            dismissProgress();
        }
        if (e != null) {
            // Crashlytics gets the exception, while the user only sees msg.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The message is shown even when no exception is passed.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        showProgress(getString(StringRes.loadingMessage));
    }

    protected void showLoadingMessage(int msg_id) {
        showProgress(getString(msg_id));
    }

    protected void showProgress(String message) {
        // A finishing activity gets no dialog. Otherwise one dialog is created lazily and reused,
        // and each call only swaps its message.
        if (!isFinishing()) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setIndeterminate(true);
                // Pressing back while loading closes the screen
                this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the activity rather than only the dialog,
                        // and the key event is consumed; other keys pass through.
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        BaseActivity.this.finish();
                        return true;
                    }
                });
            }
            this.progressDialog.setMessage(message);
            this.progressDialog.show();
        }
    }

    protected void openHelp() {
        // Logs an analytics event before opening the help screen; openSettings follows the same
        // pattern.
        FirebaseAnalytics.getInstance(this).logEvent("start_help_from_play", new Bundle());
        Intent launchIntent = new Intent(this, HelpActivity.class);
        startActivity(launchIntent);
    }

    protected void openSettings() {
        FirebaseAnalytics.getInstance(this).logEvent("start_settings", new Bundle());
        Intent settingsLaunchIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsLaunchIntent);
    }
}
