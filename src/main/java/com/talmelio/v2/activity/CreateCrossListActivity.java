/*
 * Lists the signed-in user's games from the Firestore usergames collection, 50 per page, with next
 * and previous page menu items. Each page index maps in pageLoaders to a DialogCallbacks: its
 * onDismiss reloads that page, its onSuccess loads the page after it, and its onCancel reloads the
 * page before it. showGames adds the next entry whenever a full page arrives. Both loaders send
 * results to showGames on success and to the shared pageFailed listener on failure, and both paths
 * end in updateEmptyState and updatePageButtons, which reads the menu saved by
 * onCreateOptionsMenu.
 */
package com.talmelio.v2.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmelio.bongcrossword.YesterdayAnswerActivity;

import app.ui.adapter.SnapshotAdapter;
import com.talmelio.bongcrossword.BaseActivity;
import app.cache.CacheManager;
import app.brabelia.DialogCallbacks;
import listener.SnapshotListener;
import app.puzzle.PuzzleReview;
import paging.PageTracker;
import app.res.ids.AttrIds;
import app.res.ids.BoolIds;
import app.res.ids.LayoutIds;
import res.MenuIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import java.util.ArrayList;
import java.util.List;

public class CreateCrossListActivity extends BaseActivity implements SnapshotListener {

    private Handler handler = new Handler();
    private RecyclerView gamesList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Holds only the page currently shown. updateEmptyState decides from it whether the list or
     * the empty view is visible.
     */
    private List games = new ArrayList();
    private View emptyView;
    private CacheManager cacheHelper;
    private final PageTracker pageTracker = new PageTracker();
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Maps a page index to its DialogCallbacks. Entries are only added, starting with page 0 in
     * setupPages, so a page index once reached keeps its loaders.
     */
    private SparseArray pageLoaders = new SparseArray();
    /**
     * Index of the page on screen. The menu clicks change it before running a loader, so during a
     * load it already names the page being fetched.
     */
    private int pageIndex = 0;
    private Menu menu;

    @Override
    protected void onAdsEnabledChanged(boolean showBold) {
    }

    @Override
    public void onBillingChecked(boolean isBtnBold) {

    }

    private void updateEmptyState() {

        if (games.isEmpty()) {
            gamesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gamesList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // FLAG_SECURE keeps the window out of screenshots and non-secure displays whenever the
        // resource flag is true.
        if (getResources().getBoolean(BoolIds.secureScreen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        overridePendingTransition(AttrIds.enter, AttrIds.exit);

        setContentView(LayoutIds.createCrossList);

        setTitle(getString(StringRes.gameListTitle));

        findViewById(ViewIds.createGameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateGame();
            }
        });

        emptyView = findViewById(ViewIds.emptyView);

        gamesList = (RecyclerView) findViewById(ViewIds.gamesList);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        gamesList.setHasFixedSize(true);

        cacheHelper = CacheManager.getInstance(this);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);

        gamesList.setLayoutManager(layoutManager);

        setupPages();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "USER_GAME_LIST", null);

    }

    private void openCreateGame() {
        startActivity(new Intent(this, CreateGameActivity.class));
    }

    /**
     * Page 0 has no earlier page, so its onCancel is null and the previous item stays hidden
     * there. Its onDismiss, the unfiltered first-page query, later becomes page 1's way back.
     */
    private void setupPages() {

        DialogCallbacks page0 = new DialogCallbacks();
        page0.setMode(0);
        page0.setOnCancel(null);
        page0.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                loadGames();
            }
        });


        pageLoaders.put(0, page0);
        pageIndex = 0;
        // Does the same work page0's onDismiss would do, fetching the first page directly.
        loadGames();

    }

    // A failed page puts back the list shown before, with the page buttons of the current index.
    private final OnFailureListener pageFailed = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            showError(e, getString(StringRes.errorMessage), true);
            gamesList.setAdapter(adapter);
            updateEmptyState();
            updatePageButtons();
        }
    };

    private void loadGames() {

        showProgress(getString(StringRes.loadingMessage));

        String uid = FirebaseAuth.getInstance().getUid();

        // Both bounds derive from the user id, so only documents whose srtId lies strictly between
        // them are listed; whereGreaterThan and whereLessThan both exclude the bounds themselves.
        String startKey = PrefKeys.getInstance().startKey(uid);
        String endKey = PrefKeys.getInstance().endKey(uid);

        firestore.collection("usergames")
                .whereGreaterThan("srtId", startKey)
                .whereLessThan("srtId", endKey)
                .orderBy("srtId", Query.Direction.DESCENDING)
                .limit(50L)
                .get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot querySnapshot) {
                showGames(querySnapshot.getDocuments());
                dismissProgress();
            }
        }).addOnFailureListener(this, pageFailed);

    }

    /**
     * Same query as loadGames, but it resumes after the given document. That document is the
     * cursor captured by a next-page Runnable in showGames.
     */
    private void loadGamesAfter(final DocumentSnapshot last) {

        showProgress(getString(StringRes.loadingMessage));

        String uid = FirebaseAuth.getInstance().getUid();

        String startKey = PrefKeys.getInstance().startKey(uid);
        String endKey = PrefKeys.getInstance().endKey(uid);

        firestore.collection("usergames")
                .whereGreaterThan("srtId", startKey)
                .whereLessThan("srtId", endKey)
                .orderBy("srtId", Query.Direction.DESCENDING)
                .startAfter(last)
                .limit(50L)
                .get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot querySnapshot) {
                showGames(querySnapshot.getDocuments());
                dismissProgress();
            }
        }).addOnFailureListener(this, pageFailed);

    }

    private void showGames(final List<DocumentSnapshot> _games) {

        // a full page may have more after it: register a loader for the next page
        if (_games.size() == 50 && ((DialogCallbacks) pageLoaders.get(pageIndex)).getOnSuccess() == null) {

            final DocumentSnapshot last = _games.get(_games.size() - 1);

            final Runnable more = new Runnable() {
                @Override
                public void run() {
                    loadGamesAfter(last);
                }
            };

            ((DialogCallbacks) pageLoaders.get(pageIndex)).setOnSuccess(more);

            int nextIndex = pageIndex + 1;
            DialogCallbacks page = new DialogCallbacks();
            page.setMode(nextIndex);
            // Going back reruns the current page's own loader, so previous pages come from a fresh
            // query, not from cached data.
            page.setOnCancel(((DialogCallbacks) pageLoaders.get(pageIndex)).getOnDismiss());
            page.setOnDismiss(more);
            pageLoaders.put(nextIndex, page);

        }

        // Replaces the shown list; pages are not appended.
        games = _games;


        // specify an adapter
        adapter = new SnapshotAdapter(_games, this);
        gamesList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        updateEmptyState();

        updatePageButtons();

    }

    private void updatePageButtons() {

        final MenuItem nextItem = menu.findItem(ViewIds.nextPage), prevItem = menu.findItem(ViewIds.prevPage);

        // Button handlers capture this page's loaders when they are built, so they act on the page
        // that was current at that moment.
        final DialogCallbacks dc = (DialogCallbacks) pageLoaders.get(pageIndex);

        if (dc != null && dc.getOnSuccess() != null) {
            nextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The list stays hidden and detached until the requested page arrives or
                    // fails. updateEmptyState then shows either the list or the empty view.
                    gamesList.setVisibility(View.GONE);
                    gamesList.setAdapter(null);
                    FirebaseAnalytics.getInstance(CreateCrossListActivity.this).logEvent("UGAMES_NEXT_PAGE", null);
                    // The index moves first, so when showGames handles the result it registers the
                    // following page under the new index.
                    pageIndex++;
                    dc.getOnSuccess().run();

                    return true;
                }
            });
            nextItem.setVisible(true);
        } else
            nextItem.setVisible(false);


        if (dc != null && dc.getOnCancel() != null) {
            prevItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    gamesList.setVisibility(View.GONE);
                    gamesList.setAdapter(null);

                    FirebaseAnalytics.getInstance(CreateCrossListActivity.this).logEvent("UGAMES_PREV_PAGE", null);
                    // onCancel holds the previous page's onDismiss loader, so after the decrement
                    // the reloaded page matches pageIndex.
                    pageIndex--;
                    dc.getOnCancel().run();

                    return true;
                }
            });
            prevItem.setVisible(true);
        } else
            prevItem.setVisible(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuIds.pageMenu, menu);
        this.menu = menu;

        return true;
    }

    @Override
    public void onReviewDetails(PuzzleReview review, String gameId) {

        final Intent intent = new Intent(this, YesterdayAnswerActivity.class);

        // The path is built from the review's user and the game id. The day is always today's key.
        String path = "bongcrossword/prod/usergames/" + review.getUser() + "/" + gameId + "/0/game.json";
        intent.putExtra(getString(StringRes.gamePathKey), path);
        intent.putExtra(getString(StringRes.dayKey), PuzzleKeys.todayKeyInt());
        intent.setAction(getString(StringRes.answerAction));

        startActivity(intent);
        // The list closes after starting the answer screen, so backing out of that screen does not
        // return here.
        finish();
    }

    /**
     * Only shows an informational dialog. The OK button has a null listener, so it just closes the
     * dialog and no reload is attempted.
     */
    @Override
    public void onRetry() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(StringRes.noticeMessage));
        builder.setPositiveButton(StringRes.ok, null);
        builder.create().show();
    }
}
