/*
 * Shows a list of puzzle games read from Firestore, gated by a live flag, and lets the user
 * review, unlock or open each one. onStart loads the help page and calls checkLiveStatus, which
 * either shows a server-supplied message or chains loadCompletedGames, loadGames, loadUttoronGames
 * and showGameList, each step starting only inside the previous step's completion callback. Play
 * taps go through onPlayClick, which checks a validity document and the user's record for the game
 * before opening it directly, recording it for free, or charging for it. Every path that starts a
 * game ends in launchGameActivity, and failures while loading the list show a snackbar and finish
 * the screen.
 */
package com.talmelio.v2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.talmelio.bongcrossword.TodaysGameActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ids.AttrIds;
import app.res.ids.CellDrawables;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import com.talmelio.bongcrossword.BaseActivity;
import app.ui.adapter.GameAdapter;
import app.ui.adapter.GameAdapter.GameItem;
import app.puzzle.SessionMeta;
import app.brabelia.FontProvider;
import game.model.GameStats;
import game.model.QuestionResult;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

/**
 * Implements GameAdapter.GameActionListener so the adapter built in showGameList can call
 * onDetailClick and onPlayClick with the tapped game's id and its SessionMeta.
 */
public class UttoronHomeActivity extends BaseActivity implements GameAdapter.GameActionListener {

    /**
     * Made visible only when the live flag is false; it is the container for the server-supplied
     * message in messageText.
     */
    private View comingSoonView;
    /**
     * Hidden until loadGames runs; its state also decides which icon expandIcon shows.
     */
    private SlidingUpPanelLayout panelLayout;
    private RecyclerView gamesRecycler;
    /**
     * Starts with the loading text, then is either switched to the no-games text or hidden once
     * the list has rows.
     */
    private TextView emptyText;
    private WebView helpWebView;
    private AppCompatImageView expandIcon;
    private TextView messageText;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;

    /**
     * Does nothing on this screen.
     */
    @Override
    protected void onAdsEnabledChanged(boolean isLoading) {
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onBillingChecked(boolean isRefreshing) {
    }

    /**
     * Applies the same enter/exit animation pair that every forward navigation from this screen
     * uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * Only binds views and wires the panel here. Data is loaded from onStart, so the list is
     * fetched again each time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.uttoronHomeLayout);

        panelLayout = (SlidingUpPanelLayout) findViewById(ViewIds.slidingPanel);
        comingSoonView = findViewById(ViewIds.comingSoon);

        emptyText = (TextView) findViewById(ViewIds.emptyText);
        // Placeholder until showGameList replaces or hides it.
        emptyText.setText(StringRes.loadingMessage);

        messageText = (TextView) findViewById(ViewIds.messageText);
        messageText.setTypeface(FontProvider.getInstance().getRegularTypeface(this));

        expandIcon = (AppCompatImageView) findViewById(ViewIds.expandButton);
        helpWebView = (WebView) findViewById(ViewIds.helpWebView);
        gamesRecycler = (RecyclerView) findViewById(ViewIds.gamesList);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter content changes.
        gamesRecycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        gamesRecycler.setLayoutManager(layoutManager);

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringRes.uttoronTitle);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Flips between COLLAPSED and EXPANDED and updates the icon at once. Any state other than
        // COLLAPSED, such as dragging or anchored, takes the else branch and collapses.
        final View.OnClickListener panelToggle = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    expandIcon.setImageResource(CellDrawables.iconCollapse);
                } else {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    expandIcon.setImageResource(CellDrawables.iconExpand);
                }
            }
        };

        // Keeps the icon in step when the panel is dragged by hand rather than through the button.
        // Both callbacks read the current panel state, so every state except COLLAPSED shows the
        // collapse icon.
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    expandIcon.setImageResource(CellDrawables.iconExpand);
                } else {
                    expandIcon.setImageResource(CellDrawables.iconCollapse);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    expandIcon.setImageResource(CellDrawables.iconExpand);
                } else {
                    expandIcon.setImageResource(CellDrawables.iconCollapse);
                }
            }
        });

        expandIcon.setOnClickListener(panelToggle);
        // Animates the transition that opened this activity.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * Runs on every start, so coming back from a game reloads the help page and rebuilds the list
     * with fresh completion states.
     */
    @Override
    public void onStart() {
        super.onStart();
        helpWebView.loadUrl("file:///android_asset/uttoronhelp.html");
        // Loading the URL in the same view and returning true keeps link taps inside helpWebView
        // instead of passing them to another app.
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        checkLiveStatus();
    }

    /**
     * Reads the configs/u3live document. Its boolean islive chooses between the game list and the
     * message view, and a failed read closes the screen.
     */
    private void checkLiveStatus() {
        firestore.collection("configs")
                .document("u3live")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                            boolean isLive = doc.getBoolean("islive");
                            if (isLive) {
                                loadCompletedGames();
                            } else {
                                loadComingSoonMessage();
                            }
                        } else {
                            showErrorAndClose();
                        }
                    }
                });
    }

    /**
     * Shows comingSoonView before the fetch, so whatever messageText already holds is visible
     * until the server message arrives. An empty or missing message keeps that text, and a failed
     * read only shows a snackbar; the screen stays open.
     */
    private void loadComingSoonMessage() {
        comingSoonView.setVisibility(View.VISIBLE);
        firestore.collection("configs")
                .document("uttoroncomingsoon")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                            String message = doc.getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                messageText.setText(message);
                            }
                        } else {
                            showSnackbar(StringRes.loadErrorMessage);
                        }
                    }
                });
    }

    /**
     * Reads today's document at accstats/<week key>/users/<uid>/transactions/<today key> and
     * passes its uttoComplete list of game ids on. A missing document or field becomes an empty
     * list, so the game list still loads with nothing marked complete. Without a signed-in uid the
     * screen closes.
     */
    private void loadCompletedGames() {
        String userId = FirebaseAuth.getInstance().getUid();
        if (userId == null) {
            showErrorAndClose();
            return;
        }

        firestore.collection("accstats")
                .document(PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt()))
                .collection("users")
                .document(userId)
                .collection("transactions")
                .document(PuzzleKeys.todayKey())
                .get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                            if (doc.exists()) {
                                Map<String, Object> data = doc.getData();
                                // The field is cast to a list of strings, and its entries are
                                // matched against game document ids.
                                List<String> completed = (List<String>) data.get("uttoComplete");
                                if (completed != null) {
                                    loadGames(completed);
                                } else {
                                    loadGames(new ArrayList<String>());
                                }
                            } else {
                                loadGames(new ArrayList<String>());
                            }
                        } else {
                            showErrorAndClose();
                        }
                    }
                });
    }

    /**
     * Fetches today's games ordered by sortId and builds metas and items in step, so index i of
     * each describes the same document. Completed ids get state 1 and the others state 2. Labels
     * count from 1, so the third document is labeled gameLabel, then "- ", then the localized 3.
     */
    private void loadGames(final List<String> completedGames) {
        // The panel appears as soon as the list query starts.
        panelLayout.setVisibility(View.VISIBLE);
        firestore.collection("uttoron2")
                .document(PuzzleKeys.todayKey())
                .collection("games")
                .orderBy("sortId")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshots = (QuerySnapshot) task.getResult();
                            List<SessionMeta> metas = new ArrayList<SessionMeta>();
                            List<GameItem> items = new ArrayList<GameItem>();
                            int index = 0;
                            for (DocumentSnapshot doc : snapshots.getDocuments()) {
                                metas.add(doc.toObject(SessionMeta.class));

                                // Matching is by document id, so uttoComplete entries must equal
                                // ids in this collection.
                                boolean completed = completedGames.contains(doc.getId());
                                GameItem item = new GameItem(
                                        completed ? 1 : 2,
                                        doc.getId(),
                                        getString(StringRes.gameLabel) + "- "
                                                + CommonUtils.getInstance().localizeInt(index + 1, getApplicationContext()),
                                        false);
                                items.add(item);
                                index++;
                            }

                            // The first game that is not completed gets state 0
                            for (GameItem item : items) {
                                // Example: states 1,2,2 become 1,0,2. If every game is completed
                                // nothing changes, and an empty list skips the loop.
                                if (item.getState() != 1) {
                                    item.setState(0);
                                    break;
                                }
                            }

                            // Today's lists are passed on instead of being shown, so they end up
                            // after yesterday's games.
                            loadUttoronGames(metas, items);
                        } else {
                            closeActivity();
                        }
                    }
                });
    }

    /**
     * Fetches yesterday's games the same way and puts them first. Each gets state 2, the
     * freeGameLabel text and true as the last GameItem argument, numbered from 1 separately from
     * today's games. Example: 2 games from yesterday and 3 from today give 5 rows labeled 1, 2 and
     * then 1, 2, 3. Appending today's lists afterwards keeps metas and items aligned by index for
     * the adapter.
     */
    private void loadUttoronGames(final List<SessionMeta> completedMetas, final List<GameItem> completedItems) {
        firestore.collection("uttoron2")
                .document(PuzzleKeys.yesterdayKey())
                .collection("games")
                .orderBy("sortId")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshots = (QuerySnapshot) task.getResult();
                            List<SessionMeta> metas = new ArrayList<SessionMeta>();
                            List<GameItem> items = new ArrayList<GameItem>();
                            int index = 0;
                            for (DocumentSnapshot doc : snapshots.getDocuments()) {
                                metas.add(doc.toObject(SessionMeta.class));

                                GameItem item = new GameItem(
                                        2,
                                        doc.getId(),
                                        getString(StringRes.freeGameLabel) + "- "
                                                + CommonUtils.getInstance().localizeInt(index + 1, getApplicationContext()),
                                        true);
                                items.add(item);
                                index++;
                            }

                            metas.addAll(completedMetas);
                            items.addAll(completedItems);
                            showGameList(metas, items);
                        } else {
                            closeActivity();
                        }
                    }
                });
    }

    /**
     * Any failed list query ends the screen the same way as a failed config read.
     */
    private void closeActivity() {
        showErrorAndClose();
    }

    /**
     * Checks only metas for emptiness, which also covers items because both lists are built in
     * step. When there is nothing to show, the list stays hidden and emptyText changes to
     * noGamesMessage.
     */
    private void showGameList(List<SessionMeta> metas, List<GameItem> items) {
        if (metas == null || metas.isEmpty()) {
            emptyText.setText(StringRes.noGamesMessage);
        } else {
            emptyText.setVisibility(View.GONE);
            GameAdapter adapter = new GameAdapter(metas, items, this);
            gamesRecycler.setAdapter(adapter);
            gamesRecycler.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs an analytics event and opens AnswerDisplayActivity with only the game id as an extra.
     */
    @Override
    public void onDetailClick(String gameId, SessionMeta meta) {
        FirebaseAnalytics.getInstance(this).logEvent("check_answer_uttoron", new Bundle());
        Intent intent = new Intent(this, AnswerDisplayActivity.class);
        intent.putExtra(getString(StringRes.gameIdKey), gameId);
        startActivity(intent);
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * Two checks run in order. First, the valid collection must hold a document keyed by the
     * start-of-day millis for today's key; if it doesn't, or the read fails, a network error is
     * shown. Then the user's accounts/<uid>/utogames/<gameId> record decides the route. If the
     * record exists, the game was already unlocked and opens directly; otherwise startGame chooses
     * between the free and the paid route.
     */
    @Override
    public void onPlayClick(final String gameId, final SessionMeta meta, final boolean isPurchased) {
        showLoadingMessage(StringRes.loadingMessage);
        // The document key is the decimal string of a millisecond timestamp computed from today's
        // integer key.
        String compareDate = String.valueOf(
                CommonUtils.getInstance().startOfDayMillis(PuzzleKeys.todayKeyInt()));
        firestore.collection("valid")
                .document(compareDate)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                            fetchAccountGame(gameId, meta, new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    // Dismissed before branching, so the progress indicator goes
                                    // away whichever result arrives.
                                    dismissProgress();
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                                        if (doc.exists()) {
                                            launchGameActivity(gameId, meta, isPurchased);
                                        } else {
                                            startGame(gameId, meta, isPurchased);
                                        }
                                    } else {
                                        showNetworkErrorSnackbar();
                                    }
                                }
                            });
                        } else {
                            dismissProgress();
                            showNetworkErrorSnackbar();
                        }
                    }
                });
    }

    /**
     * Reads the user's record for one game and hands the snapshot to the caller's listener. This
     * path uses the literal accounts collection, while the balance reads and writes use PrefKeys'
     * accountsKey.
     */
    private void fetchAccountGame(String gameId, SessionMeta meta, OnCompleteListener listener) {
        String userId = FirebaseAuth.getInstance().getUid();
        firestore.collection("accounts")
                .document(userId)
                .collection("utogames")
                .document(gameId)
                .get()
                .addOnCompleteListener(this, listener);
    }

    /**
     * Takes the paid route when meta's enk is positive and the purchased field, which is not
     * declared in this class, is false. Otherwise the game is recorded and opened at no charge.
     * The isPurchased argument is only passed through.
     */
    private void startGame(String gameId, SessionMeta meta, boolean isPurchased) {
        if (meta.getEnk() > 0 && !purchased) {
            checkBalance(gameId, meta, isPurchased);
        } else {
            startFreeGame(gameId, meta, isPurchased);
        }
    }

    /**
     * Reads the gamestats document and compares its mk with meta's enk. For example, mk 50 and enk
     * 30 shows the purchase dialog, while mk 20 shows the shortfall message. A missing document is
     * handled like a failed read.
     */
    private void checkBalance(final String gameId, final SessionMeta meta, final boolean isPurchased) {
        showLoadingMessage(StringRes.loadingMessage);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(user.getUid())
                .collection("stats")
                .document("gamestats")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        dismissProgress();
                        if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                            DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                            GameStats stats = doc.toObject(GameStats.class);
                            if (stats.getMk() >= meta.getEnk()) {
                                showPurchaseDialog(gameId, meta, stats, isPurchased);
                            } else {
                                showNotEnoughCoins(gameId, meta, isPurchased);
                            }
                        } else {
                            showNetworkErrorSnackbar();
                        }
                    }
                });
    }

    /**
     * Formats the localized enk value into requiredCoinsFormat as a short snackbar; no record is
     * written and no game opens.
     */
    private void showNotEnoughCoins(String gameId, SessionMeta meta, boolean isPurchased) {
        String cost = CommonUtils.getInstance().localizeInt(meta.getEnk(), this);
        String message = String.format(getString(StringRes.requiredCoinsFormat), cost);
        Snackbar.make(getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the localized enk and mk values in purchaseMessageFormat. Only the positive button
     * charges, and cancel just dismisses. The stats passed through are the ones read in
     * checkBalance, so purchaseGame subtracts from that snapshot.
     */
    private void showPurchaseDialog(final String gameId, final SessionMeta meta, final GameStats stats, final boolean isPurchased) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.purchaseDialogLayout, null);

        // This local view belongs to the dialog layout and hides the field of the same name.
        TextView messageText = (TextView) dialogView.findViewById(ViewIds.dialogMessage);
        String cost = CommonUtils.getInstance().localizeInt(meta.getEnk(), this);
        String balance = CommonUtils.getInstance().localizeInt(stats.getMk(), this);
        messageText.setText(String.format(getString(StringRes.purchaseMessageFormat), cost, balance));

        builder.setView(dialogView);
        builder.setPositiveButton(StringRes.buyLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseGame(gameId, meta, stats, isPurchased);
            }
        });
        builder.setNegativeButton(StringRes.cancelLabel, null);
        builder.create().show();
    }

    /**
     * Writes a QuestionResult holding only the game id to the user's utogames record, which sends
     * later taps down the direct-launch branch of onPlayClick. The write is not awaited, so the
     * game opens immediately.
     */
    private void startFreeGame(String gameId, SessionMeta meta, boolean isPurchased) {
        QuestionResult result = new QuestionResult();
        result.setId(gameId);
        firestore.collection("accounts")
                .document(FirebaseAuth.getInstance().getUid())
                .collection("utogames")
                .document(gameId)
                .set(result);
        launchGameActivity(gameId, meta, isPurchased);
    }

    /**
     * Records the game the same way as startFreeGame and writes a new mk computed on the device.
     * For example, mk 50 and enk 30 writes 20. Neither write is awaited before the game launches.
     */
    private void purchaseGame(final String gameId, final SessionMeta meta, GameStats stats, final boolean isPurchased) {
        QuestionResult result = new QuestionResult();
        result.setId(gameId);

        int newBalance = stats.getMk() - meta.getEnk();
        String userId = FirebaseAuth.getInstance().getUid();

        firestore.collection("accounts")
                .document(userId)
                .collection("utogames")
                .document(gameId)
                .set(result);

        // The merge below replaces only mk and leaves the other gamestats fields unchanged.
        Map<String, Object> updateData = new HashMap<String, Object>();
        updateData.put("mk", newBalance);

        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(userId)
                .collection("stats")
                .document("gamestats")
                .set(updateData, SetOptions.merge());

        launchGameActivity(gameId, meta, isPurchased);
    }

    /**
     * Packs what TodaysGameActivity receives: a fixed 8 by 8 grid, the puzzle.json path under the
     * game's uttoron path, and the min score, view stamp and max combo from meta. isPurchased is
     * passed under editableKey. Most extra keys come from string resources, so the receiving
     * activity must read the same resource names.
     */
    private void launchGameActivity(String gameId, SessionMeta meta, boolean isPurchased) {
        Intent intent = new Intent(this, TodaysGameActivity.class);
        intent.putExtra("ROWS", 8);
        intent.putExtra("COLS", 8);
        intent.putExtra(
                getString(StringRes.puzzlePathKey),
                PuzzleKeys.uttoronPath(this, gameId) + "/puzzle.json");
        intent.putExtra(getString(StringRes.minScoreKey), meta.getMinScr());
        intent.putExtra(getString(StringRes.viewStampKey), meta.getViewStamp());
        intent.putExtra(getString(StringRes.gameIdKey), gameId);
        intent.putExtra(getString(StringRes.maxComboKey), meta.getMxKbc());
        intent.putExtra(getString(StringRes.editableKey), isPurchased);
        // The action string also comes from resources and marks the intent as opening a game.
        intent.setAction(getString(StringRes.openGameAction));
        startActivity(intent);
        FirebaseAnalytics.getInstance(this).logEvent("open_uttoron", new Bundle());
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * Snackbars are attached to the window's decor view, so they show no matter which layout part
     * is visible.
     */
    private void showNetworkErrorSnackbar() {
        Snackbar.make(getWindow().getDecorView(), StringRes.networkErrorMessage, Snackbar.LENGTH_SHORT).show();
    }

    private void showSnackbar(int messageResId) {
        Snackbar.make(getWindow().getDecorView(), messageResId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the load error and finishes after 300 ms, so the snackbar is visible briefly before
     * the screen closes. A Handler built without a Looper uses the calling thread's looper, which
     * is the main thread for these callbacks.
     */
    private void showErrorAndClose() {
        showSnackbar(StringRes.loadErrorMessage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }
}
