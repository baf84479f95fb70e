/*
 * Shows the help topics in a list once a user is signed in, loading them from a JSON file in
 * Firebase Storage through DataLoader and binding the result to the RecyclerView on the UI thread.
 * The version of the loaded data is kept in a field. A remote-config HELP_VERSION higher than that
 * version evicts the stored copy of the file. Without a network an indefinite snackbar offers a
 * retry that runs the load again; the floating button opens a feedback email.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import adapters.HelpAdapter;
import app.cache.CacheManager;
import callback.LoadCallback2;
import content.HelpData;
import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.NetworkUtils;

public class HelpActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Snackbar snackbar;
    private FirebaseStorage storage;
    /**
     * -1 until help data is applied; onRemoteConfigFetched evicts nothing while it is negative.
     */
    private int version;
    public HelpActivity(){
        storage = FirebaseStorage.getInstance();
        version = -1;
    }

    /**
     * A missing network only shows the snackbar and does not stop the load, which is still
     * attempted below.
     */
    private void loadHelpData(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showRetrySnackbar();
        }
        final String appInfoPath = "bongcrossword/prod/appinfo/help/help110001.json";
        final StorageReference infoRef = storage.getReference(appInfoPath);
        // The Object overload from LoadCallback2 casts and forwards to the typed one; the result
        // is the loaded version, or 0 when nothing was loaded.
        DataLoader.getInstance().load(this, infoRef, appInfoPath, HelpData.class, new LoadCallback2() {
            @Override
            public int handleResult(Object existing, Exception error) {
                return handleResult((HelpData) existing, error);
            }
            public int handleResult(HelpData help, Exception error) {
                int v = 0;
                if(help!=null) {
                    v = help.getVersion();
                    // The list is set on the UI thread because it changes views; runOnUiThread
                    // runs at once when already there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyHelpData(help);
                        }
                    });
                } else {
                    // With no data and a live network nothing is shown; only the offline case gets
                    // a retry snackbar.
                    if (!NetworkUtils.isNetworkAvailable(HelpActivity.this)) {
                        showRetrySnackbar();
                    }
                }
                return v;
            }
        });
    }

    /**
     * The snackbar stays until its action is tapped; the tap dismisses the one stored in the field
     * and starts a new load.
     */
    private void showRetrySnackbar() {
        snackbar = Snackbar.make(findViewById(ViewIds.helpRoot),
                        getString(StringRes.noConnection),
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(StringRes.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        loadHelpData();
                    }
                });
        snackbar.show();
    }

    /**
     * Each load installs a new adapter, replacing the list. help_v is -1 only until the first
     * successful load, so the prefetch and the stored version happen once and later loads leave
     * help_v unchanged.
     */
    private void applyHelpData(HelpData help) {
        version = help.getVersion();
        adapter =
                new HelpAdapter(
                        help.getHelpItems());
        recyclerView.setAdapter(adapter);
        if (AppSettings.getInstance().getInt(this, "help_v", -1) == -1) {
            DataLoader.getInstance().prefetch(this, "bongcrossword/prod/appinfo/help/help100901.json");
            AppSettings.getInstance().putInt(this, "help_v", version);
        }
    }

    /**
     * Only a signed-in user triggers a load; signing out leaves the current list on screen.
     */
    @Override
    protected void onAuthChanged(FirebaseAuth firebaseAuth) {
        super.onAuthChanged(firebaseAuth);
        if(firebaseAuth.getCurrentUser()!=null) {
            loadHelpData();
        }
    }

    @Override
    protected void onAdsEnabledChanged(boolean adsEnabled) {
        //Nothing to do on HelpActivity.
    }

    @Override
    protected void onRemoteConfigFetched() {
        super.onRemoteConfigFetched();
        // HELP_VERSION is read as a long and narrowed to int, then saved. With version 3 shown and
        // 4 in remote config the cached file is removed; with version -1 nothing is removed. The
        // list on screen is not reloaded here.
        int v = (int)remoteConfig.getLong("HELP_VERSION");
        AppSettings.getInstance().putInt(this, getString(StringRes.helpVersionKey), v);
        if (version >= 0 && v > version){
            final String HELP_URL = "bongcrossword/prod/appinfo/help/help110001.json";
            String path = DataLoader.getInstance().getRawJson(HELP_URL);
            CacheManager.getInstance(this).removeAsync(path);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.help);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(StringRes.helpTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton feedButton = findViewById(ViewIds.feedbackButton);
        feedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.getInstance().sendFeedbackEmail(HelpActivity.this,
                                "Bangla Crossword", getString(StringRes.feedbackText));
                    }
                });

        // Applies the enter/exit pair to the opening of this screen.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        recyclerView = (RecyclerView) findViewById(ViewIds.helpList);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(
                this,"HelpPage", "HelpPage");

    }

    /**
     * The toolbar's up arrow closes the screen with the same transition as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(AttrIds.enter, AttrIds.exit);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
