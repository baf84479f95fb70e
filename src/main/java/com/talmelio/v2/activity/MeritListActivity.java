/*
 * Shows a weekly leaderboard read in pages from the Firestore accounts collection, ordered
 * descending on the field PrefKeys.weekScreenName names. reloadMerits queries the first page, and
 * LoadCallback hands it to onMeritsLoaded, which appends to merits, fills keyIndexes and either
 * requests a native ad or calls showMeritList, which builds MeritAdapter once over those same
 * collections. Scrolling to the last row makes loadMoreMerits append a null loading row; a second
 * later loadNextPage fetches after the last document, until a short or empty page sets endReached.
 * Back and up show a loaded interstitial once more than 30 seconds have passed since onStart, then
 * finish.
 */
package com.talmelio.v2.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import res.MenuIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import app.puzzle.util.AppSettings;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import adapter.MeritAdapter;

import com.talmelio.bongcrossword.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Displays the weekly "Merit List" leaderboard.
 */
public class MeritListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Set by the scroll listener when it starts a page load, and cleared by LoadCallback, the page
     * callback and onMeritsLoaded; while true, scrolling starts no further load.
     */
    private boolean loadingMore;
    /**
     * Set when a page returns no documents or fewer than pageLimit; loadMoreMerits does nothing
     * while it is true, and reloadMerits resets it.
     */
    private boolean endReached;
    /**
     * Index, within the batch last scanned by findFirstUnseenIndex, of the first document whose
     * field value is not a top-three key; insertNativeAd uses it as the ad position, with 0
     * meaning use a fallback.
     */
    private int firstUnseenIndex;
    private List unusedList = new ArrayList();
    /**
     * Null until an interstitial finishes loading; back and up only try to show one when this is
     * set.
     */
    private InterstitialAd interstitialAd;
    /**
     * Wall-clock milliseconds of the latest onStart, compared in isInterstitialDue.
     */
    private long lastStartTime;
    private Menu menu;
    /**
     * Read from remote config in onCreate and passed to PuzzleKeys.todayCode for the inclusive
     * lower bound of each query.
     */
    private String weekKey;
    /**
     * Holds DocumentSnapshot documents, native ads and a null loading row at the tail. It is the list handed to
     * MeritAdapter, so each change here is followed by an adapter call.
     */
    private List merits = new ArrayList();
    /**
     * Maps each of the first three distinct values of the week field to 0, 1 or 2 in first-seen
     * order; this same map object is passed to MeritAdapter, and reloadMerits clears it in place
     * rather than replacing it.
     */
    private Map keyIndexes = new HashMap(3);
    /**
     * Overwritten from the remote config value week_merit_limit before every query; the 50 here
     * only holds until the first reload.
     */
    private int pageLimit = 50;

    @Override
    public AssetManager getAssets() {
        // Returns the assets of getResources() instead of the base implementation.
        return getResources().getAssets();
    }

    @Override
    public void onBackPressed() {
        // When the interstitial is due and loaded, it is shown instead of going back, and the
        // activity finishes from the ad callback.
        if (isInterstitialDue() && interstitialAd != null) {
            showInterstitialAd();
        } else {
            super.onBackPressed();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(AttrIds.enter, AttrIds.exit);
        this.setContentView(LayoutIds.meritList);
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(this.getString(StringRes.meritListTitle));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.overridePendingTransition(AttrIds.enter, AttrIds.exit);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "MeritList", "MeritList");
        this.overridePendingTransition(AttrIds.enter, AttrIds.exit);
        this.recyclerView = this.findViewById(ViewIds.meritRecycler);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // onCreate starts no query; the first reloadMerits call comes from onAdsEnabledChanged.
        this.weekKey = this.remoteConfig.getString(this.getString(StringRes.weekConfigKey));
        this.setupScrollPaging();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        this.getMenuInflater().inflate(MenuIds.meritMenu, optionsMenu);
        this.menu = optionsMenu;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the home (up) item is handled here; every other item goes to the superclass.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        if (this.isInterstitialDue() && this.interstitialAd != null) {
            return this.showInterstitialAd();
        }

        this.finish();
        this.overridePendingTransition(AttrIds.enter, AttrIds.exit);
        return false;
    }

    @Override
    protected void onAdsEnabledChanged(boolean adFree) {
        // adFree false means ads are shown: the list is rebuilt with a native ad inserted and an
        // interstitial is preloaded; true rebuilds the list without ads.
        this.reloadMerits(!adFree);
        if (!adFree) {
            this.loadInterstitialAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lastStartTime = System.currentTimeMillis();
    }

    // Gives each of the first three distinct scores a rank index.
    private Map collectTopKeys(List documents) {
        int i = 0;
        // Numbering continues from the current map size, so a later batch only fills missing
        // ranks; with two keys stored, the first new value gets 2 and the loop stops.
        int nextIndex = this.keyIndexes.size();
        while (i < documents.size()) {
            Context context = this.getApplicationContext();
            String key = ((DocumentSnapshot) documents.get(i)).getString(PrefKeys.getInstance().weekScreenName(context));
            if (!this.keyIndexes.containsKey(key)) {
                this.keyIndexes.put(key, nextIndex++);
            }

            // Checked after each document, so the scan stops as soon as three keys exist; e.g.
            // values A, A, B, C, D give A to 0, B to 1, C to 2 and D is never read.
            if (nextIndex >= 3) {
                break;
            }

            ++i;
        }

        return this.keyIndexes;
    }

    private void finishWithTransition() {
        this.finish();
        this.overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * With top keys A, B, C and batch values A, A, B, C, D, the first unseen index is 4; if every
     * document holds a top key, firstUnseenIndex keeps its previous value.
     */
    private void findFirstUnseenIndex(List documents) {
        int i;
        for (i = 0; i < documents.size(); ++i) {
            Context context = this.getApplicationContext();
            String key = ((DocumentSnapshot) documents.get(i)).getString(PrefKeys.getInstance().weekScreenName(context));
            if (!this.keyIndexes.containsKey(key)) {
                this.firstUnseenIndex = i;
                return;
            }
        }
    }

    private void setupScrollPaging() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                // Load the next page once the last item becomes visible.
                if (!MeritListActivity.isLoadingMore(MeritListActivity.this)
                        && MeritListActivity.getMerits(MeritListActivity.this) != null && layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() == MeritListActivity.getMerits(MeritListActivity.this).size() - 1) {
                    // loadingMore is raised after the call, and the page request itself is posted
                    // a second later, so scroll events in between start nothing new.
                    MeritListActivity.loadMoreFromScroll(MeritListActivity.this);
                    MeritListActivity.setLoadingMore(MeritListActivity.this, true);
                }
            }
        });
    }

    private void insertNativeAd(NativeAd nativeAd) {
        Log.d("MERITX", "Inserting ads");
        // An empty list gets no ad, since there is no position to insert it at.
        if (this.merits.isEmpty()) {
            Log.d("MERITX", "Not Inserting ads: empty merits");
            return;
        }

        int position = this.firstUnseenIndex;
        // Fallback when firstUnseenIndex is 0: position 10 if merits holds more than 100 entries,
        // otherwise the middle; e.g. 60 entries give position 30.
        if (position == 0) {
            if (this.merits.size() > 100) {
                position = 10;
            } else {
                position = this.merits.size() / 2;
            }
        }

        // The ad becomes an extra entry in merits, shifting every later document down by one
        // position.
        this.merits.add(position, nativeAd);
        this.showMeritList();
    }

    private boolean isInterstitialDue() {
        long now = System.currentTimeMillis();
        // True only when more than 30000 ms have passed since the last onStart.
        return now - this.lastStartTime > 30000;
    }

    private void loadInterstitialAd() {
        // A loaded ad is kept for back and up; a failed load leaves interstitialAd unchanged, so
        // those paths just finish without an ad.
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
            public void keepAd(InterstitialAd ad) {
                MeritListActivity.setInterstitialAd(MeritListActivity.this, ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                this.keepAd(ad);
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, loadCallback);
    }

    private void reloadMerits(boolean insertAds) {
        // Paging state is reset only when the view exists, while merits is cleared in every case.
        if (this.recyclerView != null) {
            this.recyclerView.removeAllViews();
            this.recyclerView.setVisibility(View.GONE);
            // Cleared in place so the map object already given to MeritAdapter stays the one being
            // filled.
            this.keyIndexes.clear();
            this.firstUnseenIndex = 0;
            this.endReached = false;
        }

        this.showLoading();
        this.merits.clear();
        OnCompleteListener loadCallback = new LoadCallback(this, insertAds);
        // Upper bound, exclusive: the week key after yesterday's, as a string with six zeros
        // appended.
        String highestKey = String.valueOf(PuzzleKeys.nextWeekKey(PuzzleKeys.yesterdayKeyInt()));
        highestKey = highestKey + "000000";
        String lowestKey = PuzzleKeys.todayCode(this.weekKey);
        // Re-read on each reload so a remote-config change takes effect; the long is narrowed to
        // int.
        this.pageLimit = ((int) this.remoteConfig.getLong("week_merit_limit"));
        Log.d("MERITX", "Weekly lowest key:" + lowestKey);
        Log.d("MERITX", "LIMIT AT:" + this.pageLimit);
        // Descending on the week field between the two bounds, at most pageLimit documents; the
        // listener is bound to this activity, so it is removed when the activity stops.
        this.firestore.collection("accounts")
                .orderBy(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), Query.Direction.DESCENDING)
                .whereLessThan(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), highestKey)
                .whereGreaterThanOrEqualTo(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), lowestKey)
                .limit(this.pageLimit)
                .get()
                .addOnCompleteListener(this, loadCallback);
    }

    private void loadNextPage(boolean insertAds, DocumentSnapshot lastDocument) {
        OnCompleteListener pageCallback = new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Cleared before the success check, so a failed page does not block the scroll
                // listener. A failed page also drops its loading row, so the tail is a document
                // again for the next try.
                MeritListActivity.setLoadingMore(MeritListActivity.this, false);
                if (!task.isSuccessful()) {
                    // remove(Object) drops only the first null in merits, and the whole list is
                    // then redrawn.
                    MeritListActivity.getMerits(MeritListActivity.this).remove(null);
                    MeritListActivity.getRecyclerView(MeritListActivity.this).getAdapter().notifyDataSetChanged();
                    return;
                }

                List documents = ((QuerySnapshot) task.getResult()).getDocuments();
                // An empty page means the end: the trailing loading row, if present, is removed
                // and endReached is set.
                if (documents.isEmpty()) {
                    if (MeritListActivity.getMerits(MeritListActivity.this).size() > 0) {
                        List currentMerits = MeritListActivity.getMerits(MeritListActivity.this);
                        if (currentMerits.get(currentMerits.size() - 1) == null) {
                            int lastPosition = MeritListActivity.getMerits(MeritListActivity.this).size() - 1;
                            currentMerits.remove(lastPosition);
                            // After removal the size equals the former index of the loading row,
                            // so it is the position to notify.
                            MeritListActivity.getRecyclerView(MeritListActivity.this).getAdapter().notifyItemRemoved(MeritListActivity.getMerits(MeritListActivity.this).size());
                        }
                    }

                    MeritListActivity.setEndReached(MeritListActivity.this, true);
                } else {
                    // A short page is the last one: with pageLimit 50, a page of 30 documents sets
                    // endReached, while a full page of 50 leaves it false.
                    MeritListActivity.setEndReached(MeritListActivity.this,
                            documents.size() < MeritListActivity.getPageLimit(MeritListActivity.this));

                    MeritListActivity.onMeritsLoadedFromCallback(MeritListActivity.this, documents, insertAds);
                }
            }
        };
        // Same bounds and limit as reloadMerits, with startAfter resuming after lastDocument in
        // this same ordering.
        String highestKey = String.valueOf(PuzzleKeys.nextWeekKey(PuzzleKeys.yesterdayKeyInt()));
        highestKey = highestKey + "000000";
        String lowestKey = PuzzleKeys.todayCode(this.weekKey);
        this.pageLimit = ((int) this.remoteConfig.getLong("week_merit_limit"));
        Log.d("MERIT", "LIMIT AT:" + this.pageLimit);
        this.firestore.collection("accounts")
                .orderBy(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), Query.Direction.DESCENDING)
                .whereLessThan(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), highestKey)
                .whereGreaterThanOrEqualTo(PrefKeys.getInstance().weekScreenName(this.getApplicationContext()), lowestKey)
                .startAfter(lastDocument)
                .limit(this.pageLimit)
                .get()
                .addOnCompleteListener(this, pageCallback);
    }

    private void loadMoreMerits() {
        // Does nothing once the end is reached or before showMeritList has created the adapter.
        if(!this.endReached && this.recyclerView.getAdapter() != null) {
            List currentMerits = this.merits;
            if(currentMerits != null) {
                List meritList = this.merits;
                if(meritList.size() > 0) {
                    DocumentSnapshot lastDocument = (DocumentSnapshot) meritList.get(meritList.size() - 1);
                    Context context = this.getApplicationContext();
                    lastDocument.getString(PrefKeys.getInstance().weekScreenName(context));
                    PuzzleKeys.todayCode(this.weekKey);
                    // A null entry shows the loading row at the end of the list.
                    this.merits.add(null);
                    this.recyclerView.getAdapter().notifyItemInserted(this.merits.size() - 1);
                    int lastPosition = this.merits.size() - 1;
                    // Scrolls so the new loading row is on screen.
                    this.recyclerView.scrollToPosition(lastPosition);
                    // The page query runs 1000 ms later; insertAds is read from purchased at that
                    // moment, not when scrolling started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MeritListActivity activity = MeritListActivity.this;
                            boolean insertAds = !activity.purchased;
                            MeritListActivity.loadNextPageFromHandler(activity, insertAds, lastDocument);
                        }
                    }, 1000);
                }
            }
        }
    }

    private void loadNativeAd() {
        Log.d("MERITX", "Loading ads");
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        // Each loaded ad goes through insertNativeAd, which adds it to merits and redraws the
        // list.
        loaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                Log.d("MERITX", "Loaded ads");
                MeritListActivity.onNativeAdReady(MeritListActivity.this, nativeAd);
            }
        });
        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        loaderBuilder.withNativeAdOptions(adOptions);
        AdLoader adLoader = loaderBuilder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        // The list is shown at once, without waiting for the ad to arrive.
        this.showMeritList();
    }

    private void onMeritsLoaded(List documents, boolean insertAds) {
        Log.d("MERITX", "SIZE IS:" + documents.size());
        // Cleared here as well, since this runs for both the first and later pages.
        this.loadingMore = false;
        if(documents.isEmpty()) {
            return;
        }

        // Only topped up until three keys are known; later batches skip this.
        if(this.keyIndexes.size() < 3) {
            this.keyIndexes = this.collectTopKeys(documents);
        }

        // A trailing null means this batch answers a page request: the loading row is swapped for
        // the documents and the method returns early, so no native ad is requested for it.
        if(this.merits.size() > 0) {
            List currentMerits = this.merits;
            if(currentMerits.get(currentMerits.size() - 1) == null) {
                currentMerits.remove(currentMerits.size() - 1);
                this.recyclerView.getAdapter().notifyItemRemoved(this.merits.size());
                this.merits.addAll(documents);
                this.recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }

        this.merits.addAll(documents);
        // First-page path: with insertAds, the ad position is found from this batch before the ad
        // is requested; otherwise the list is shown directly.
        if(insertAds) {
            this.findFirstUnseenIndex(documents);
            this.loadNativeAd();
        } else {
            this.showMeritList();
        }
    }

    private void showSnackbarAction(String message, Runnable action) {
        // Shown until its action is used.
        int duration = Snackbar.LENGTH_INDEFINITE;
        Snackbar snackbar = Snackbar.make(this.getWindow().getDecorView(), message, duration);
        // In this code the action is ReloadOnFailure or ReloadOnEmpty, and both rerun reloadMerits
        // when the retry button is tapped.
        snackbar.setActionTextColor(-10929).setAction(StringRes.retryAction, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });
        snackbar.show();
    }

    private boolean showInterstitialAd() {
        // The activity finishes whether the ad is dismissed or fails to show; the true return is
        // the handled result passed back from onOptionsItemSelected.
        FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                MeritListActivity.finishAfterAd(MeritListActivity.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                super.onAdFailedToShowFullScreenContent(error);
                MeritListActivity.finishAfterAd(MeritListActivity.this);
            }
        };
        this.interstitialAd.setFullScreenContentCallback(contentCallback);
        this.interstitialAd.show(this);
        return true;
    }

    private void showMeritList() {
        // The adapter is built only on the first call, from the merits list and keyIndexes map
        // objects; later calls only notify it of changes.
        if(this.recyclerView.getAdapter() == null) {
            AppSettings settings = AppSettings.getInstance();
            String settingKey = this.getString(StringRes.listSettingKey);
            // 300 is the default handed to AppSettings.getInt for this setting.
            int settingValue = settings.getInt(this, settingKey, 300);
            PrefKeys prefKeys = PrefKeys.getInstance();
            Context context = this.getApplicationContext();
            String scoreKey = prefKeys.weekScreenName(context);
            MeritAdapter adapter = new MeritAdapter(this.merits, this.keyIndexes, settingValue, scoreKey);
            this.recyclerView.setAdapter(adapter);
        }

        this.recyclerView.getAdapter().notifyDataSetChanged();
        // Undoes the View.GONE set in reloadMerits.
        this.recyclerView.setVisibility(View.VISIBLE);
        this.dismissProgress();
    }

    /**
     * These static members give LoadCallback, the retry runnables and the anonymous callbacks
     * access to private state and methods.
     */
    static boolean isLoadingMore(MeritListActivity activity) {
        return activity.loadingMore;
    }

    static int getPageLimit(MeritListActivity activity) {
        return activity.pageLimit;
    }

    static List getMerits(MeritListActivity activity) {
        return activity.merits;
    }

    static RecyclerView getRecyclerView(MeritListActivity activity) {
        return activity.recyclerView;
    }

    static void setLoadingMore(MeritListActivity activity, boolean loadingMore) {
        activity.loadingMore = loadingMore;
    }

    static void setEndReached(MeritListActivity activity, boolean endReached) {
        activity.endReached = endReached;
    }

    static void setInterstitialAd(MeritListActivity activity, InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
    }

    static void finishAfterAd(MeritListActivity activity) {
        activity.finishWithTransition();
    }

    static void onNativeAdReady(MeritListActivity activity, NativeAd nativeAd) {
        activity.insertNativeAd(nativeAd);
    }

    /**
     * Reached from the retry snackbar through ReloadOnFailure and ReloadOnEmpty.
     */
    static void reloadFromCallback(MeritListActivity activity, boolean insertAds) {
        activity.reloadMerits(insertAds);
    }

    static void loadNextPageFromHandler(MeritListActivity activity, boolean insertAds, DocumentSnapshot lastDocument) {
        activity.loadNextPage(insertAds, lastDocument);
    }

    static void loadMoreFromScroll(MeritListActivity activity) {
        activity.loadMoreMerits();
    }

    /**
     * Shared by LoadCallback for the first page and by the loadNextPage callback for later pages.
     */
    static void onMeritsLoadedFromCallback(MeritListActivity activity, List documents, boolean insertAds) {
        activity.onMeritsLoaded(documents, insertAds);
    }

    static void showRetrySnackbar(MeritListActivity activity, String message, Runnable action) {
        activity.showSnackbarAction(message, action);
    }
}
