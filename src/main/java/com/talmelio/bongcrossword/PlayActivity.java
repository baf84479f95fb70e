/*
 * Runs one crossword round on a grid eight cells wide, from loading the puzzle through editing and
 * saving to leaving the screen. onStart chooses one of three load paths from the intent action
 * (review, continue, or the default), and each fetches the puzzle through DataLoader.
 * onPuzzleReady then sizes the grid from the container width, builds the CrossCellAdapter, and
 * asks DataSync for the saved RoundResult, which applyGameState pushes into the board. Swipes and
 * buttons lift a clue's cells into the top row and show the KeyboardController overlay, and each
 * close of that overlay saves the answers back through DataSync. A Firestore stats document feeds
 * the magic and kaboch counters, a once-a-second timer watches the end time, and an interstitial
 * ad may play on exit.
 */
package com.talmelio.bongcrossword;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.view.MaterialIntroView;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;
import com.talmelio.services.TalkService;

import adapter.CrossCellAdapter;
import com.talmelio.bongcrossword.BaseActivity;
import listener.ClueListener;
import callback.DataException;
import crossword.KeyInputListener;
import callback.LoadCallback;
import callback.ObjectListener;
import callback.SaveCallback;
import app.puzzle.PuzzleDraft;
import game.model.Clue;
import game.model.GameStats;
import game.model.RoundResult;
import puzzle.GridSize;
import puzzle.Puzzle;
import app.res.ids.AttrIds;
import app.res.ids.BoolIds;
import app.res.ids.ColorRes;
import app.res.ids.LayoutIds;
import res.MenuIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.crossword.ui.CrossCellPanel;
import app.crossword.ui.KeyboardController;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.DataSync;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;
import app.puzzle.util.SwipeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Bottom-bar buttons report through View.OnClickListener. The board reports clue and hint changes
 * through ClueListener, and the keyboard overlay calls back through KeyInputListener.
 */
public class PlayActivity extends BaseActivity implements ClueListener, View.OnClickListener, KeyInputListener {
    /**
     * Set once in onCreate from PuzzleKeys.getCreationId(). Both storage-based start methods
     * finish the screen when the id has changed since then, and outside review mode it also serves
     * as the game id.
     */
    private int todayId = -1;
    private String currentLabel;
    /**
     * Holds the grid size from the COLS and ROWS intent extras, each 8 when absent. Its column
     * count sets the grid's pixel width.
     */
    private GridSize puzzleData;
    private CrossCellAdapter crossBoard;
    private CrossCellPanel searchPanel;
    private KeyboardController overlayController;
    /**
     * While true, the left, right and up swipe handlers ignore input. It is set before a clue is
     * lifted and cleared when the keyboard hides or when animateBoardOut finds nothing to lift.
     */
    private boolean animating;
    private TextView clueText;
    private ProgressBar progressBar;
    private GridView gridView;
    /**
     * Clue text sizes in sp, looked up by the stored font index. changeFontSize keeps that index
     * within 0 to 7.
     */
    private int[] fontSizes = new int[]{15, 18, 21, 24, 27, 30, 33, 36};
    private View endView;
    private View boardContainer;
    private InterstitialAd interstitialAd;
    /**
     * Time in milliseconds when the latest puzzle load was started. canShowAd counts its 30-second
     * gate from here.
     */
    private long loadStartTime;
    /**
     * End of play in epoch seconds, compared with currentTimeMillis()/1000 in checkTimeout. User
     * drafts set it to -1.
     */
    private long endsAt = 0;
    private TextView secondaryText;
    private RoundResult gameState;
    private StorageReference puzzleFileRef;
    /**
     * Set once by layoutBoardMargins when there is no room for the secondary text. From then on
     * onClueSelected keeps that text empty.
     */
    private boolean textOverflowed;
    private View headerView;
    private View inputBlocker;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Keeps submitResult from starting a second save while one is still running. Both save
     * callbacks reset it.
     */
    private boolean submitting;
    private View magicSlot;
    Interpolator bounceInterpolator = new BounceInterpolator();
    Interpolator accelerateInterpolator = new AccelerateInterpolator();
    Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private View footerView;
    private View loadingView;
    private View magicLayer;
    private TextView magicCountText;
    private View magicPanel;
    private AppCompatButton magicButton;
    private CrossCellLayOut magicCell;
    private Menu optionsMenu;
    private boolean signedIn;
    private String subtitleText = "";
    private View leftPadding;
    private View rightPadding;
    private RelativeLayout rootLayout;
    private View kabochSlot;
    private TextView kabochCountText;
    private View bottomPanel;
    private View editButton;
    private View clearButton;
    private View hintButton;
    private View solveButton;
    private View kabochButton;
    private View fontIncreaseButton;
    private View fontDecreaseButton;
    private Clue boardSpec;
    private View bottomBar;
    private TextView magicTitle;
    /**
     * Set just before the magic word is requested. applyMagicWord and showPendingToast act only
     * while it is true and clear it first, so only one outcome per request reaches the UI.
     */
    private boolean magicPending = false;
    private AppCompatImageView alarmIcon;
    /**
     * Latest magic count from the stats snapshot, never below 0. checkMagicUnlock compares it with
     * the current cost.
     */
    private int hintCount;
    private int kabochCount;
    /**
     * Defaults to 60 and is replaced in onCreate by the remote config value. Both the solve dialog
     * and refreshHintState compare elapsed minutes against it.
     */
    private long minWaitMinutes = 60;
    private Handler uiHandler = new Handler();
    private FrameLayout magicOverlay;
    /**
     * Null whenever no timer is running. onStop cancels the timer and nulls this field so that
     * onPuzzleReady knows to start a new one.
     */
    private Timer timer = null;
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Fades the magic overlay out and then hides magicLayer. Back and home post it while that
     * layer is visible, and both magic result paths post it too.
     */
    private Runnable pendingMagicAction;
    /**
     * Both reward counts start at 1 and are replaced by the remote config values in
     * onRemoteConfigFetched.
     */
    private int rewardKeyCount = 1;
    private int rewardKabochCount = 1;
    /**
     * Controls whether the extra menu item may show. updateOptionsMenu also requires the keyboard
     * to be hidden and the app not purchased.
     */
    private boolean extraMenuEnabled;
    private ActionBar actionBar;

    @Override
    protected void onRemoteConfigFetched() {
        super.onRemoteConfigFetched();
        // Remote config hands these values back as long, and the cast to int keeps only the low 32
        // bits.
        rewardKeyCount = (int) remoteConfig.getLong("REWARD_KEY_COUNT");
        rewardKabochCount = (int) remoteConfig.getLong("REWARD_KABOCH_COUNT");
    }

    @Override
    protected void onAdsEnabledChanged(boolean canShow) {
        // Preloads an interstitial unless the user has purchased. The canShow argument plays no
        // part in the decision.
        if (!purchased)
            loadInterstitial();
    }

    /**
     * When the callback's onAdDismissedFullScreenContent() fires, the stored ad is dropped and the menu is refreshed.
     */
    private void loadInterstitial() {

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Once an ad has been dismissed it cannot be shown again, so dropping it
                        // makes canShowAd return false until another ad loads.
                        interstitialAd = null;

                        // Refreshes the menu to match whether the keyboard is showing at that
                        // moment.
                        updateOptionsMenu(overlayController.isShowing());
                    }
                };
        // The load is asynchronous. Only onAdLoaded fills interstitialAd, so after a failed load
        // the field stays null and leaving the screen skips the ad.
        InterstitialAd.load(
                this, getString(StringRes.interstitialAdUnitId), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }
                });
    }

    /**
     * Default mode. It loads the shared daily puzzle.json under crosswordsPath, with both the hint
     * and kaboch buttons shown. If the creation id has moved on since onCreate, the screen closes
     * instead of loading a stale day.
     */
    private void startPuzzleFromStorage() {
        if (todayId != PuzzleKeys.getCreationId()) {
            finish();
            return;
        }
        loadingView.setVisibility(View.GONE);
        hintButton.setVisibility(View.VISIBLE);

        kabochButton.setVisibility(View.VISIBLE);
        DataLoader dataLoader = DataLoader.getInstance();
        String path = PuzzleKeys.crosswordsPath(this) + "/" + "puzzle.json";
        puzzleFileRef = storage.getReference(path);

        // Passes a loaded Puzzle, or null, to onPuzzleReady. A null result returns there at once,
        // so after a failed load the progress bar stays up and the grid stays hidden.
        LoadCallback puzzleListener = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception error) {
                Puzzle puzzle = (Puzzle) result;
                if (puzzle != null) {
                    onPuzzleReady(puzzle);
                } else {
                    onPuzzleReady(null);
                }
            }
        };
        dataLoader.load(todayId,
                this, puzzleFileRef, path, Puzzle.class, puzzleListener);
        // Stamped after the load is issued, so the 30-second ad gate is measured from each start,
        // including a restart after onStop.
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Continue mode. Like the default path it checks the creation id, but the puzzle path comes
     * from an intent extra and the hint button is hidden.
     */
    private void startSharedPuzzle() {
        if (todayId != PuzzleKeys.getCreationId()) {
            finish();
            return;
        }
        loadingView.setVisibility(View.GONE);
        hintButton.setVisibility(View.GONE);
        kabochButton.setVisibility(View.VISIBLE);
        DataLoader dataLoader = DataLoader.getInstance();
        String path = getIntent().getStringExtra(getString(StringRes.extraPuzzlePath));
        puzzleFileRef = storage.getReference(path);

        LoadCallback puzzleListener = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception error) {
                Puzzle puzzle = (Puzzle) result;
                if (puzzle != null) {
                    onPuzzleReady(puzzle);
                } else {
                    onPuzzleReady(null);
                }
            }
        };
        dataLoader.load(todayId,
                this, puzzleFileRef, path, Puzzle.class, puzzleListener);
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Review mode. It has no creation-id check, and it loads a PuzzleDraft from the path in the
     * intent instead of a Puzzle.
     */
    private void startUserPuzzle() {
        loadingView.setVisibility(View.GONE);
        DataLoader dataLoader = DataLoader.getInstance();
        String path = getIntent().getStringExtra(getString(StringRes.extraPuzzlePath));
        Log.i("PATHD", path);
        puzzleFileRef = storage.getReference(path);
        LoadCallback puzzleListener = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception error) {
                PuzzleDraft puzzleDraft = (PuzzleDraft) result;
                Puzzle puzzle = null;
                if (puzzleDraft != null) {
                    // Wraps the draft's clues in a fresh Puzzle, marked as a user game with an end
                    // time of -1. In review mode checkTimeout never reads endsAt, so this value
                    // ends nothing.
                    puzzle = new Puzzle();
                    puzzle.setClues(puzzleDraft.getClues());
                    puzzle.setEndsat(-1);
                    puzzle.setUserGame(true);
                    onPuzzleReady(puzzle);
                } else
                    onPuzzleReady(null);
            }
        };
        dataLoader.load(todayId,
                this, puzzleFileRef, path, PuzzleDraft.class, puzzleListener);
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Runs once per load. On the first load it builds the board after layout. On later loads, such
     * as onStart after onStop, it only stores the new endsAt and restarts the timer if that timer
     * was stopped. A null puzzle changes nothing.
     */
    private void onPuzzleReady(Puzzle puzzle) {
        if (puzzle == null)
            return;
        endsAt = puzzle.getEndsat();
        if (crossBoard == null) {
            boardContainer = findViewById(ViewIds.boardContainer);
            // Posting waits for the container to be measured, because the cell size comes from its
            // width.
            boardContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Rounds up one eighth of the container width. For example, 1080 px gives 135,
                    // and 1001 px gives ceil(125.125) = 126.
                    final int cellSize = (int) Math.ceil(boardContainer.getWidth() / 8d);
                    crossBoard = new CrossCellAdapter(PlayActivity.this,
                            puzzle, puzzleData, cellSize);
                    crossBoard.setListener(PlayActivity.this);
                    gridView.setAdapter(crossBoard);
                    // The grid is nine cells high. The touch helpers treat positions 8 to 71 as
                    // the board, which leaves row 0 (positions 0 to 7) as the strip that
                    // animateBoardOut lifts a clue into.
                    int boardHeight = cellSize * 9;
                    gridView.getLayoutParams().height = cellSize * 9;
                    gridView.getLayoutParams().width = cellSize * puzzleData.getCols();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                            // After a 100 ms pause, scrolls the tapped position into view and then
                            // selects it on the adapter.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gridView.smoothScrollToPosition(i);
                                    crossBoard.selectCell(i);
                                }
                            }, 100);
                        }
                    });
                    // The bottom panel takes the grid's full height. Its bottom margin of one cell
                    // matches the one-cell-high bottom bar set just below.
                    bottomPanel.getLayoutParams().height = boardHeight;
                    ((RelativeLayout.LayoutParams) bottomPanel.getLayoutParams()).bottomMargin = cellSize;
                    bottomBar.getLayoutParams().height = cellSize;
                    clearButton.getLayoutParams().width = cellSize;
                    kabochButton.getLayoutParams().width = cellSize;
                    editButton.getLayoutParams().width = cellSize;
                    fontIncreaseButton.getLayoutParams().width = cellSize;
                    fontDecreaseButton.getLayoutParams().width = cellSize;
                    hintButton.getLayoutParams().width = cellSize;
                    solveButton.getLayoutParams().width = cellSize;
                    // Each count badge is half a cell wide and a third of a cell high. At a 135 px
                    // cell that is 67 by 45 px.
                    magicCountText.getLayoutParams().width = cellSize / 2;
                    magicCountText.getLayoutParams().height = cellSize / 3;
                    kabochCountText.getLayoutParams().width = cellSize / 2;
                    kabochCountText.getLayoutParams().height = cellSize / 3;

                    setClueTextSize(cellSize);
                    boolean isNight = AppSettings.getInstance().isNightMode(PlayActivity.this);
                    gridView.setBackgroundResource(isNight ?
                            ColorRes.boardBackgroundNight :
                            ColorRes.boardBackgroundDay);

                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    // Saved answers are requested only now, because applyGameState writes into
                    // crossBoard, which has only just been created.
                    loadPuzzleByMode(puzzle);
                    // The 300 ms delay lets the grid's new height take effect before
                    // layoutBoardMargins reads it. Then the bar fades in and the first-empty-cell
                    // showcase runs.
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutBoardMargins(cellSize);
                            bottomBar.animate().alpha(1);
                            showEditableHint(crossBoard.getFirstEmptyCell());
                        }
                    }, 300);
                    // The timer starts on the first build even though the saved state may still be
                    // loading.
                    startGameTimer();
                }
            });
        } else if (timer == null) {
            // A return after onStop reloads the puzzle onto the existing board; the timer starts
            // again here.
            startGameTimer();
        }
    }

    /**
     * The first check runs immediately, then once every 1000 ms. onStop cancels the timer, and the
     * next onPuzzleReady starts it again.
     */
    private void startGameTimer() {
        // Each call creates a new Timer and keeps it in the field. Only the instance held in the
        // field can be cancelled by onStop.
        timer = new Timer();
        TimerTask updateTimeDiff = new TimerTask() {
            @Override
            public void run() {
                checkTimeout();
            }
        };
        timer.scheduleAtFixedRate(updateTimeDiff, 0, 1000);
    }

    /**
     * Runs on the timer thread, so all UI work is posted with runOnUiThread. In review mode it
     * only refreshes the solve button. Otherwise, once the board exists and now in seconds has
     * reached endsAt, the round ends. For example, with endsAt 5000 the check at second 5000 gives
     * 0 and triggers it.
     */
    private void checkTimeout() {
        if (isReviewAction()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshHintState();
                }
            });
        } else {
            if (crossBoard != null) {
                long current = System.currentTimeMillis() / 1000;
                if (endsAt - current <= 0) {
                    // Cancelling first stops later ticks from replaying the end animation and
                    // queueing further finish calls.
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // endView consumes every touch, so after this roll-in the board can no
                            // longer be edited. The screen closes 4 seconds later.
                            YoYo.with(Techniques.RollIn)
                                    .onStart(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            endView.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .duration(700)
                                    .repeat(0)
                                    .playOn(endView);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(AttrIds.enter, AttrIds.exit);
                                }
                            }, 4000);
                        }
                    });
                }
            }
        }

    }

    /**
     * Continue mode. It reads the saved RoundResult at uttoronPath for the intent's puzzle key,
     * and a read error starts fresh state. With no signed-in user nothing is read, applyGameState
     * never runs, and inputBlocker keeps covering the board.
     */
    private void loadDailyGame(Puzzle puzzle) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            DataSync.getInstance().loadObject(this,
                    PuzzleKeys.uttoronPath(this, getPuzzleKey()),
                    RoundResult.class,
                    new ObjectListener() {
                        @Override
                        public void onError(DataException error) {
                            applyGameState(null);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((RoundResult) result);
                        }

                        public void handleResult(RoundResult result) {
                            applyGameState(result);
                        }
                    });
        }
    }

    /**
     * Review mode. It reads the RoundResult at porboPath. When the intent has no game id,
     * getGameId returns -1 and the screen closes.
     */
    private void loadPuzzleGame() {
        final int gameId = getGameId();
        if (gameId == -1) {
            finish();
            return;
        }
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            DataSync.getInstance().loadObject(this,
                    PuzzleKeys.porboPath(this),
                    RoundResult.class,
                    new ObjectListener() {
                        @Override
                        public void onError(DataException error) {
                            applyGameState(null);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((RoundResult) result);
                        }

                        public void handleResult(RoundResult result) {
                            applyGameState(result);
                        }
                    });
        }
    }

    /**
     * Merges a saved RoundResult into the board, or builds a fresh one from the adapter when there
     * is none. If the saved answers are missing or empty, the board's blank answers are used
     * instead. In every case the score, star and bonus are reset to 0 and scoresAvailable is set
     * to false, and a fresh state starts with an empty safe-cell list.
     */
    private void applyGameState(RoundResult object) {
        if (object != null) {
            if (object.getAnswers() == null || object.getAnswers().isEmpty()) {
                object.setAnswers(crossBoard.createAnswers().getAnswers());
                gameState = object;
            }
            gameState = object;
            object.setScoresAvailable(false);
            gameState.setScore(0);
            gameState.setStar(0);
            gameState.setBonus(0);
        } else {
            RoundResult roundResult = crossBoard.createAnswers();
            roundResult.setScoresAvailable(false);
            roundResult.setScore(0);
            roundResult.setStar(0);
            roundResult.setBonus(0);
            roundResult.setSafeCells(new ArrayList<String>());
            gameState = roundResult;
        }
        // Fills the board's cells and protected cells from the state that was just settled.
        crossBoard.applyAnswers(gameState.getAnswers(), gameState.getSafeCells());

        // Until this point the blocker, which consumes every touch, keeps the board from being
        // edited before its state is loaded.
        inputBlocker.setVisibility(View.GONE);

        if (optionsMenu != null) {
            // The help action appears only after the state is loaded, because onCreateOptionsMenu
            // may already have run and its later toggles depend on this menu.
            optionsMenu.findItem(ViewIds.actionMain).setVisible(true);
        }
    }

    /**
     * Saves the current answers to porboPath in review mode, or else to the user's puzzlePath for
     * the game id. If a save is already running it does nothing. Outside review mode a signed-in
     * user is required, because the uid is read directly.
     */
    private void submitResult() {
        if (submitting)
            return;
        final int gameId = getGameId();
        SaveCallback callback = new SaveCallback() {
            @Override
            public void onFailure(Exception error) {
                submitting = false;
            }

            @Override
            public void onSuccess() {
                submitting = false;
            }
        };
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        final String filePath;
        if (isReviewAction()) {
            filePath = PuzzleKeys.porboPath(this);
        } else {
            filePath = PuzzleKeys.puzzlePath(this, user.getUid(), gameId);
        }
        DataSync dataSync = DataSync.getInstance();
        // The board holds the live answers, so they are copied into gameState just before each
        // save.
        gameState.setAnswers(crossBoard.getAnswers());
        submitting = true;
        dataSync.saveObject(this,
                filePath,
                gameId,
                gameState,
                callback);
    }

    /**
     * Only continue mode passes the action code on. Callers use 300 after clearing, 301 after a
     * kaboch, 302 when the keyboard hides and 303 after a magic word.
     */
    private void submitByAction(int action) {
        if (isContinueAction()) {
            submitSharedResult(action);
        } else {
            submitResult();
        }
    }

    /**
     * Continue-mode save to uttoronPath under the intent's puzzle key, using todayId as the id
     * passed to DataSync.
     */
    private void submitSharedResult(int action) {
        SaveCallback callback = new SaveCallback() {
            @Override
            public void onFailure(Exception error) {
                submitting = false;
            }

            @Override
            public void onSuccess() {
                submitting = false;
            }
        };
        final String filePath = PuzzleKeys.uttoronPath(this, getPuzzleKey());
        DataSync dataSync = DataSync.getInstance();
        gameState.setAnswers(crossBoard.getAnswers());
        submitting = true;
        dataSync.saveObject(this,
                filePath,
                todayId,
                gameState,
                callback);
    }

    /**
     * Accepts positions 8 to 71, the 64 cells of rows 1 to 8 on the eight-wide grid. For example,
     * 7 is rejected, 8 and 71 are accepted, and 72 is rejected.
     */
    private boolean isValidCell(int i) {
        return (i > 7 && i < 72);
    }

    /**
     * Turns a grid position into column position % 8 and row position / 8. It then tests whether
     * that point lies inside the selected clue's swipe box, bounds included. For example, 27 gives
     * (3, 3). With no selected clue, or no swipe points on it, the answer is false.
     */
    private boolean isCellInSwipeRange(int position) {
        Clue clueSpec = crossBoard.getSelectedClue();
        if (clueSpec != null && clueSpec.getMaxSwipePoint() != null && clueSpec.getMinSwipePoint() != null) {
            int x = position % 8;
            int y = position / 8;
            boolean xCheck = x <= clueSpec.getMaxSwipePoint().x && x >= clueSpec.getMinSwipePoint().x;
            boolean yCheck = y <= clueSpec.getMaxSwipePoint().y && y >= clueSpec.getMinSwipePoint().y;
            return xCheck && yCheck;
        }
        return false;
    }

    private int computeCellFromTouch(float x, float y) {
        // The grid is 8 cells wide; a cell's side is a ninth of the grid height.
        float cellSize = gridView.getHeight() / 9;
        // The integer division happens before the float conversion, so a 905 px grid gives 100 px
        // cells. A touch at (250, 130) then maps to row 1, column 2, which is position 10.
        return (int) (y / cellSize) * 8 + (int) (x / cellSize);
    }

    @Override
    public boolean handleInput(String newWord) {
        // The adapter types the text into the current cell, moves on, and returns its own result.
        return crossBoard.typeAndAdvance(newWord);
    }

    @Override
    public boolean advanceCell() {
        return crossBoard.moveToNextCell();
    }

    @Override
    public boolean canUndo() {
        // Despite the name, this moves the selection back one cell and returns the adapter's
        // result.
        return crossBoard.moveToPreviousCell();
    }

    /**
     * Maps a touch on the lifted row to an index within the selected clue, or -1 when it falls
     * outside. For example, with an 800 px container (100 px cells), 150 px of left padding and a
     * touch at x 420, w is 270, which gives index 2 for a three-letter clue. A touch at x 460
     * gives w 310, which exceeds 300 and returns -1.
     */
    @Override
    public int findKeyAt(MotionEvent event) {
        float w = event.getX() - leftPadding.getWidth();
        float cellSize = boardContainer.getWidth() / 8f;
        int wordLength = crossBoard.getSelectedClue().getCount();
        if (w > 0 && w <= wordLength * cellSize) {
            return (int) (w / cellSize);
        }
        return -1;
    }

    /**
     * The order matters here. The clear-button showcase runs if it was held back, then the hide
     * callback is posted and cleared so the lifted cells return once. Swipes are unlocked, answers
     * are saved with code 302, and finally the title and menu are restored.
     */
    @Override
    public void onKeyboardHidden() {
        if (overlayController.isSuppressed()) {
            showEditShowcaseClear();
            overlayController.setSuppressed(false);
        }
        Runnable runnable =
                overlayController.getHideCallback();
        if (runnable != null) {
            uiHandler.post(runnable);
            overlayController.setHideCallback(null);
        }
        animating = false;
        submitByAction(302);
        actionBar.setTitle(currentLabel);
        updateOptionsMenu(false);
    }

    @Override
    public void selectKey(int position) {
        // Moves the selection to that index within the selected clue.
        crossBoard.selectCellInClue(position);
    }

    /**
     * Right swipes pass true to the adapter, while left swipes pass false through highlightCellAt.
     * Both skip positions outside 8 to 71.
     */
    private void onCellSwipedAdd(int index) {
        if (isValidCell(index))
            crossBoard.highlightWithAnimation(index, true);
    }

    @Override
    public void onBillingChecked(boolean signed) {
        // openAnswerActivity checks this flag before it will open the answer screen.
        this.signedIn = signed;
    }

    @Override
    public void onHintChanged(String answer) {
        // Reopens the keyboard on the selected cell, or points at the first empty cell when
        // nothing is selected.
        showHintForCell(true);
    }

    private void sendNotification(int action) {
        // Forwards the action code to TalkService.addKeys. The only caller here passes -1 after a
        // magic word is applied.
        TalkService.addKeys(this, action);
    }

    /**
     * Runs the follow-up if there is one. The finished Animator is not used.
     */
    private static void runAfterFade(Runnable afterFade, Animator animation) {
        if (afterFade != null)
            afterFade.run();
    }

    /**
     * Fades the loading view in over 500 ms and then shows the ad. The screen is closed by
     * AdDismissCallback once the ad ends or fails to show. Returning true lets the home handler
     * report the item as handled.
     */
    private boolean fadeInAndExit() {
        final Runnable showLaterTask = new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        };
        YoYo.AnimatorCallback callback = new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                loadingView.setVisibility(View.VISIBLE);
            }
        };
        YoYo.with(Techniques.FadeIn)
                .onStart(callback)
                .duration(500)
                .onEnd(a -> runAfterFade(showLaterTask, a))
                .playOn(loadingView);
        return true;
    }

    private void showNoNetSnackbar() {
        // Stays up until the user taps OK, with room for up to three lines of text.
        Snackbar snackbar = Snackbar.make(boardContainer, StringRes.noInternetMessage, Snackbar.LENGTH_INDEFINITE);
        View snackview = snackbar.getView();
        TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
        txView.setMaxLines(3);
        snackbar.setActionTextColor(0xFFFFD54F);
        snackbar.setAction(StringRes.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        }).show();
    }

    private void exitWithTransition() {
        finish();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    /**
     * An ad is shown only when the user has not purchased, an ad is loaded, and more than 30,000
     * ms have passed since the last load began. For example, leaving 20 seconds in exits straight
     * away.
     */
    private boolean canShowAd() {
        long elapsed = (System.currentTimeMillis() - loadStartTime);
        return !purchased && interstitialAd != null && elapsed > 30000;
    }

    private void showInterstitial() {
        // Replaces the callback set at load time, so that closing the ad, or failing to show it,
        // also closes this screen.
        interstitialAd.setFullScreenContentCallback(new AdDismissCallback(PlayActivity.this));
        if (interstitialAd != null) {
            interstitialAd.show(PlayActivity.this);
        }
    }

    /**
     * Back is handled in priority order. First the keyboard closes, but only if the preference
     * allows it, which it does by default; otherwise back does nothing. Next a visible magic layer
     * fades out while the screen stays open. After that a due ad plays, and in every other case
     * the screen exits.
     */
    @Override
    public void onBackPressed() {
        if (overlayController.isShowing()) {
            boolean gestureEnabled = AppSettings.getInstance().
                    getBoolean(PlayActivity.this, getString(StringRes.prefBackClosesKeyboard), true);
            if (gestureEnabled) {
                overlayController.hide();

            }
        } else if (magicLayer.getVisibility() == View.VISIBLE) {
            if (pendingMagicAction != null) {
                uiHandler.post(pendingMagicAction);
            }
        } else if (canShowAd())
            fadeInAndExit();
        else {
            exitWithTransition();
        }
    }

    /**
     * Every id is tested separately, so one view matches at most one branch. Clearing waits 300 ms
     * and then saves with code 300.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.editButton) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateBoardOut();
                }
            }, 100);
        }
        if (id == ViewIds.clearButton) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossBoard.eraseSelected();
                    submitByAction(300);
                }
            }, 300);

        }
        if (id == ViewIds.fontIncreaseButton) {
            changeFontSize(true);
        }
        if (id == ViewIds.fontDecreaseButton) {
            changeFontSize(false);
        }

        if (id == ViewIds.hintButton) {
            onMagicClicked();
        }
        if (id == ViewIds.solveButton) {
            showSolveTimeDialog();

        }
        if (id == ViewIds.kabochButton) {
            onMagicTutorial();
        }
    }

    /**
     * Counts whole minutes since the stored start time. Under the wait limit it shows how many
     * minutes remain; for example, a 60-minute limit with 45 elapsed leaves 15. At or past the
     * limit it records the minutes as a user property and offers to open the answer screen.
     */
    private void showSolveTimeDialog() {
        long minDiff = getElapsedMinutes();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (minDiff < minWaitMinutes) {
            long minutesLeft = minWaitMinutes - minDiff;
            String minutesText = CommonUtils.getInstance().localizeInt((int) minutesLeft, this);
            builder.setMessage(String.format(getString(StringRes.solveWaitMessage), minutesText));
            builder.setPositiveButton(StringRes.ok, null);
        } else {
            FirebaseAnalytics.getInstance(this).setUserProperty("SOLVE_TIME_MIN",
                    String.valueOf(minDiff));


            builder.setMessage(StringRes.solveConfirmMessage);

            builder.setPositiveButton("সমাধান দেখুন", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openAnswerActivity();
                }
            });
            builder.setNegativeButton(StringRes.cancel, null);
        }
        builder.create().show();
    }

    /**
     * Without a billing sign-in, it hands setPendingAction a Runnable that calls this method
     * again, with code -2, and returns. Otherwise it opens AnswerActivity in review mode with this
     * game's id, path and source extras, and closes this screen.
     */
    private void openAnswerActivity() {
        if (!signedIn) {
            setPendingAction(new Runnable() {
                @Override
                public void run() {
                    openAnswerActivity();
                }
            }, -2);
            return;
        }
        final Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra(getString(StringRes.extraGameId), getGameId());
        intent.putExtra(getString(StringRes.extraPuzzlePath),
                getIntent().getStringExtra(getString(StringRes.extraPuzzlePath)));
        intent.setAction(getString(StringRes.actionReview));
        intent.putExtra(getString(StringRes.extraSourceIndex),
                getIntent().getIntExtra(getString(StringRes.extraSourceIndex), -1));
        intent.putExtra(getString(StringRes.extraSourceLevel),
                getIntent().getIntExtra(getString(StringRes.extraSourceLevel), -1));
        intent.putExtra(getString(StringRes.extraSourceStage),
                getIntent().getIntExtra(getString(StringRes.extraSourceStage), -1));
        intent.putExtra(getString(StringRes.extraSourceName),
                getIntent().getStringExtra(getString(StringRes.extraSourceName)));
        startActivity(intent);
        finish();
    }

    private void setupMagicViews() {
        // Both views are made once and reused by every magic use. showMagicUseView adds them to
        // the overlay only while they have no parent.
        searchPanel = new CrossCellPanel(this, 1002);
        magicCell = new CrossCellLayOut(this, 1001);
        searchPanel.setSelected(true);
    }

    /**
     * Steps the stored index by one and clamps it to 0 to 7 before saving it and applying the
     * size. For example, index 7 raised becomes 8, is clamped back to 7, and stays at 36 sp. Index
     * 0 lowered stays at 15 sp.
     */
    private void changeFontSize(boolean increase) {
        int fontId = AppSettings.getInstance().getFontSize(this);
        fontId += increase ? 1 : -1;
        if (fontId < 0)
            fontId = 0;
        else if (fontId > fontSizes.length - 1)
            fontId = fontSizes.length - 1;
        AppSettings.getInstance().setFontSize(this, fontId);
        clueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[fontId]);
    }

    /**
     * Lifts the selected clue's cells into row 0, centred, then shows the keyboard once the last
     * slide has finished. The hide runnable stored here brings them back. If there is no board or
     * no clue cells, it only clears animating.
     */
    private void animateBoardOut() {
        if (crossBoard == null) {
            animating = false;
            return;
        }
        final CrossCellLayOut[] crossCells = crossBoard.getClueCells();
        if (crossCells == null || crossCells.length == 0) {
            animating = false;
            return;
        }
        showHintForCell(false);
        // A clue whose fill is "x", in any case, takes the bounce return in which every cell
        // bounces back. Any other fill takes the staggered return.
        final boolean reverse =
                "x".equalsIgnoreCase(crossBoard.getSelectedClue().getFill());
        final int len = crossCells.length;
        final float cellSize = crossCells[0].getWidth();
        // Centres the clue on the eight-cell row. For example, five cells of 120 px give a base of
        // 180, so the cells land at x 180, 300, 420, 540 and 660.
        final float base = (8 - len) * cellSize / 2f;
        if (!reverse) {
            crossBoard.getSelectedClue().getX();
        }
        final int baseAnimTime;
        // A clue whose y is greater than 3 gets 600 ms, and any other gets 400 ms. This value sets
        // every slide and return duration below.
        if (crossBoard.getSelectedClue().getY() > 3) {
            baseAnimTime = 600;
        } else {
            baseAnimTime = 400;
        }
        // An eight-letter clue fills the row, so both paddings go to zero. Otherwise both take the
        // centring offset, and findKeyAt subtracts it from touch x.
        if (len == 8) {
            leftPadding.getLayoutParams().width = 0;
            rightPadding.getLayoutParams().width = 0;
        } else if (base != 0) {
            leftPadding.getLayoutParams().width = (int) base;
            rightPadding.getLayoutParams().width = (int) base;
        }
        // Taken from the last cell: twice its start delay plus baseAnimTime plus 50. For example,
        // five cells at 400 ms give 400 + 400 + 400 + 50 = 1250 ms before the keyboard shows.
        int lastStartDelay = 0;
        for (int i = 0; i < len; i++) {
            final int k = i;
            final CrossCellLayOut cell = crossCells[k];
            final int startDelay = k * 100;
            final int duration = baseAnimTime + startDelay;
            final float bound = k * cellSize + base;
            if (k == len - 1) {
                lastStartDelay = startDelay + duration + 50;
            }
            // Cell k shakes for 100 ms after k × 100 ms, then slides decelerating to (bound, 0)
            // over baseAnimTime + k × 100 ms. The cells therefore set off one after another, and
            // later cells slide longer.
            YoYo.with(Techniques.Shake)
                    .delay(k * 100)
                    .duration(100)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            try {
                                cell.animate()
                                        .setStartDelay(0)
                                        .setDuration(duration)
                                        .setInterpolator(decelerateInterpolator)
                                        .x(bound)
                                        .y(0);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .playOn(cell);
        }
        // The header and clue text fade out while the clue is lifted, and the hide runnable fades
        // them back in.
        headerView.animate().setDuration(500).alpha(0);
        clueText.animate().setDuration(200).alpha(0);
        // Durations for the return trip: 400 becomes 266 ms and 600 becomes 400 ms.
        final int adjustedTime = (int) (baseAnimTime / 1.5f);
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                headerView.animate().alpha(1);
                clueText.animate().setDuration(200).alpha(1);
                if (reverse) {
                    for (int i = 0; i < len; i++) {
                        final CrossCellLayOut cell = crossCells[i];
                        cell.animate()
                                .setStartDelay(0)
                                .setDuration(adjustedTime + (i) * 200)
                                .setInterpolator(bounceInterpolator)
                                .x(cell.getRootPoint().x)
                                .y(cell.getRootPoint().y);
                    }
                } else {
                    // In the staggered return, cell i moves for an extra (len − 1 − i) × 200 ms,
                    // so the last cell is back first. For example, with four cells at 266 ms the
                    // durations are 266, 466 and 666 ms for cells 3, 2 and 1, and 1199 ms for cell
                    // 0.
                    for (int i = len - 1; i >= 0; i--) {
                        int timePlus = (len - 1 - i) * 200;
                        if (i == 0) {
                            // The first cell settles last, after all the others.
                            timePlus += (len - 1) * 200 + (adjustedTime / 2);
                        }
                        final CrossCellLayOut cell = crossCells[i];
                        ViewPropertyAnimator animator =
                                cell.animate().setDuration(adjustedTime + timePlus);
                        animator.setInterpolator(i == 0 ? bounceInterpolator : accelerateInterpolator);
                        animator.x(cell.getRootPoint().x)
                                .y(cell.getRootPoint().y);
                    }
                }
            }
        };
        // onKeyboardHidden posts this callback and then clears it. Without it, the cells would stay
        // in the lifted row after the keyboard closes.
        overlayController.setHideCallback(hide);
        // Waits until the last lifted cell should have arrived before showing the keyboard.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayController.show();
            }
        }, lastStartDelay);
    }

    /**
     * Space for the clue text is container height - grid height + one cell - bottom bar height.
     * When that is under two cells, the secondary text is emptied and textOverflowed keeps
     * onClueSelected from refilling it.
     */
    private void layoutBoardMargins(int cellSize) {
        // Clears the centring paddings that animateBoardOut may have left behind.
        leftPadding.getLayoutParams().width = 0;
        rightPadding.getLayoutParams().width = 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        // Pushes the header and the touch blocker down one cell, below row 0.
        params.topMargin = cellSize;
        params = (RelativeLayout.LayoutParams) inputBlocker.getLayoutParams();
        params.topMargin = cellSize;
        headerView.requestLayout();
        headerView.animate().alpha(1);
        footerView.animate().alpha(1);
        params = (RelativeLayout.LayoutParams) secondaryText.getLayoutParams();
        params.bottomMargin = cellSize;

        // For example, a 1400 px container with a 1080 px grid, 120 px cells and a 120 px bar
        // leaves 320 px, which keeps the secondary text. A 1300 px container leaves 220 px, which
        // is under 240, so the secondary text is emptied.
        int spare = boardContainer.getHeight() - gridView.getHeight() + cellSize - bottomBar.getHeight();
        clueText.getLayoutParams().height = spare;
        if (spare < 2 * cellSize) {
            secondaryText.setText("");
            textOverflowed = true;
        }
        clueText.requestLayout();
        clueText.animate().setDuration(500).alpha(1);
    }

    private void setClueTextSize(int cellSize) {
        // Sizes both count badges at cellSize / 4.5 in pixels. For example, a 135 px cell gives 30
        // px text.
        float size = cellSize / 4.5f;
        magicCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        kabochCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resources resources = getResources();
        // When this boolean resource is true, FLAG_SECURE keeps the window out of screenshots and
        // out of non-secure displays.
        final boolean secureScreen = resources.getBoolean(BoolIds.secureScreen);
        if (secureScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutIds.activityPlay);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        clueText = (TextView) findViewById(ViewIds.clueText);
        secondaryText = (TextView) findViewById(ViewIds.secondaryText);
        clueText.setText(StringRes.cluePlaceholder);

        // Applies the saved font index directly, relying on changeFontSize having kept it within
        // the array.
        int fontId = AppSettings.getInstance().getFontSize(this);
        clueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[fontId]);
        clueText.setMovementMethod(new ScrollingMovementMethod());
        secondaryText.setMovementMethod(new ScrollingMovementMethod());

        leftPadding = findViewById(ViewIds.leftPadding);
        rightPadding = findViewById(ViewIds.rightPadding);
        headerView = findViewById(ViewIds.headerView);
        footerView = findViewById(ViewIds.footerView);
        editButton = findViewById(ViewIds.editButton);
        clearButton = findViewById(ViewIds.clearButton);
        kabochButton = findViewById(ViewIds.kabochButton);
        fontIncreaseButton = findViewById(ViewIds.fontIncreaseButton);
        fontDecreaseButton = findViewById(ViewIds.fontDecreaseButton);
        hintButton = findViewById(ViewIds.hintButton);
        solveButton = findViewById(ViewIds.solveButton);
        magicSlot = findViewById(ViewIds.magicSlot);
        kabochSlot = findViewById(ViewIds.kabochSlot);
        alarmIcon = findViewById(ViewIds.alarmIcon);
        magicCountText = findViewById(ViewIds.magicCountText);
        kabochCountText = findViewById(ViewIds.kabochCountText);

        magicLayer = findViewById(ViewIds.magicLayer);
        magicPanel = findViewById(ViewIds.magicPanel);
        magicTitle = findViewById(ViewIds.magicTitle);
        magicButton = findViewById(ViewIds.magicUseButton);

        fontDecreaseButton.setOnClickListener(this);
        fontIncreaseButton.setOnClickListener(this);

        editButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        solveButton.setOnClickListener(this);
        kabochButton.setOnClickListener(this);

        gridView = (GridView) findViewById(ViewIds.gridView);
        bottomPanel = findViewById(ViewIds.bottomPanel);

        rootLayout = findViewById(ViewIds.rootLayout);
        // The overlay keyboard is attached to the root layout, and this activity receives its key
        // and hide callbacks.
        overlayController = new KeyboardController(this, rootLayout, null, this);
        overlayController.setListener(this);

        bottomBar = findViewById(ViewIds.bottomBar);

        inputBlocker = findViewById(ViewIds.inputBlocker);
        // Consumes every touch over the board until applyGameState hides it.
        inputBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        endView = findViewById(ViewIds.endView);

        // Consumes every touch once the end screen is showing.
        endView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                return true;
            }
        });


        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        loadingView = findViewById(ViewIds.loadingView);


        puzzleData = new GridSize();
        puzzleData.setCols(getIntent().getIntExtra("COLS", 8));
        puzzleData.setRows(getIntent().getIntExtra("ROWS", 8));
        // Captures the creation id once. The start methods compare against it on each onStart to
        // detect a day change.
        todayId = PuzzleKeys.getCreationId();

        // Read when the activity is created. A later remote config fetch does not update it.
        minWaitMinutes = remoteConfig.getLong("PORBO_MIN_WAIT_TIME");


        // A left or right swipe highlights the touched cell, with false or true passed to the
        // adapter. An up swipe inside the selected clue's box lifts it for editing. A down swipe
        // does nothing.
        gridView.setOnTouchListener(new SwipeListener(PlayActivity.this) {
            @Override
            public void onSwipeLeft(float x, float y) {
                if (animating)
                    return;
                int position = (computeCellFromTouch(x, y));
                highlightCellAt(position);
            }

            @Override
            public void onSwipeDown(float x, float y) {

            }

            @Override
            public void onSwipeRight(float x, float y) {
                if (animating)
                    return;
                int position = computeCellFromTouch(x, y);
                onCellSwipedAdd(position);

            }

            @Override
            public void onSwipeUp(float x, float y) {
                int position = computeCellFromTouch(x, y);
                if (animating || !isCellInSwipeRange(position))
                    return;
                // Set before the animation starts, so swipes that follow are ignored until
                // onKeyboardHidden clears it.
                animating = true;
                animateBoardOut();
                FirebaseAnalytics.getInstance(PlayActivity.this).logEvent("SWIPE_UP_EDIT", new Bundle());
            }
        });
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Error or a missing document shows both counts as 0. mk feeds the hint count and kbc the
        // kaboch count. Without a signed-in user nothing is read.
        if (user != null)
        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(user.getUid())
                .collection("stats")
                .document("gamestats")
                .addSnapshotListener(this, new EventListener() {
                    @Override
                    public void onEvent(Object object,
                                        FirebaseFirestoreException error) {
                        DocumentSnapshot snapshot = (DocumentSnapshot) object;
                        previewSnapshot(snapshot, error);
                    }

                    public void previewSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                        if (error != null) {
                            updateMagicCountView(0);
                            updateKabochCountView(0);
                            return;
                        }
                        if (snapshot != null && snapshot.exists()) {
                            GameStats stats = snapshot.toObject(GameStats.class);
                            if (stats != null) {
                                updateMagicCountView(stats.getMk());
                                kabochCount = stats.getKbc();
                                updateKabochCountView(stats.getKbc());
                            }
                        } else {
                            updateMagicCountView(0);
                            updateKabochCountView(0);
                        }
                    }
                });

        setupMagicViews();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "PlayPage", "PlayPage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.playMenu, menu);
        // Kept so that later calls can toggle menu items. Those calls check for null because they
        // may run before the menu exists.
        optionsMenu = menu;
        return true;
    }

    /**
     * Home mirrors back, except that it always closes the keyboard. When the magic layer is
     * visible but has no pending action, the item falls through to super. The help item and both
     * keyboard items act only when their state fits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (overlayController.isShowing()) {
                overlayController.hide();
                return true;
            } else if (magicLayer.getVisibility() == View.VISIBLE) {
                if (pendingMagicAction != null) {
                    uiHandler.post(pendingMagicAction);
                    return true;
                }
            } else {
                if (canShowAd())
                    return fadeInAndExit();
                finish();
                overridePendingTransition(AttrIds.enter, AttrIds.exit);

                return true;
            }
        }
        if (id == ViewIds.actionMain) {
            openHelp();
        }
        if (id == ViewIds.actionKeyboardPrimary) {
            if (overlayController.isShowing())
                overlayController.checkAndHide();
        }

        if (id == ViewIds.actionKeyboardSecondary) {
            if (overlayController.isShowing())
                overlayController.handleBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every start, including a return after onStop. On a return, onPuzzleReady reuses the
     * existing board, so only endsAt and the timer are refreshed. Review mode also starts the
     * solve button's rotation.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isReviewAction()) {
            startUserPuzzle();
            showKeyAnimation();
        } else if (isContinueAction()) {
            startSharedPuzzle();
        } else
            startPuzzleFromStorage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the per-second checks while the screen is hidden. The null lets the next
        // onPuzzleReady start a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * currentLabel keeps the title so onKeyboardHidden can restore it after the keyboard has shown
     * the editing title.
     */
    @Override
    public void onClueSelected(String msg, boolean done, boolean error) {
        clueText.setText(msg);
        // Once layoutBoardMargins has found too little space, the secondary text stays empty.
        secondaryText.setText(textOverflowed ?
                "" :
                msg);
        actionBar.setTitle(getString(error ?
                StringRes.statusTitleFlagged :
                StringRes.statusTitleDefault));
        currentLabel = getString(error ?
                StringRes.statusTitleFlagged :
                StringRes.statusTitleDefault);
        // Gives the screen 750 ms to settle before the edit-button showcase may appear.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEditShowcase();
            }
        }, 750);
    }

    /**
     * Combines a fade from 1 to 0 with the pulse resource, each 1500 ms and looping until cleared.
     * The shared decelerate interpolator applies to both. The pendingMagicAction fade clears it on
     * the magic cell.
     */
    private AnimationSet createPulseSet(int duration) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setDuration(1500);
        a.setRepeatMode(Animation.RESTART);
        a.setRepeatCount(Animation.INFINITE);
        Animation b = AnimationUtils.loadAnimation(this, AttrIds.pulse);
        b.setDuration(1500);
        b.setRepeatMode(Animation.RESTART);
        b.setRepeatCount(Animation.INFINITE);
        set.addAnimation(a);
        set.addAnimation(b);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * Works out today's magic cost from the ks stat and compares it with hintCount. Without a
     * current user the uid lookup cannot succeed. If the read fails, nothing is shown.
     */
    private void checkMagicUnlock() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final String uid = mAuth.getCurrentUser().getUid();
        final int todayId = PuzzleKeys.getCreationId();

        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(uid)
                .collection("stats")
                .document("gamestats")
                .get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    GameStats gameStats = task.getResult().toObject(GameStats.class);
                    String hintData = String.valueOf(gameStats.getKs());
                    int maxToday = 1;
                    // When ks has more than six digits, its first seven are compared with today's
                    // creation id, and the digits after them give a count n, making the cost
                    // 2^(n+1). For example, with today 1234567 and ks 12345672, n is 2 and the
                    // cost is 8. If the digits do not match, the cost stays 1.
                    if (hintData.length() > 6) {
                        int todayVal = Integer.valueOf(hintData.substring(0, 7));
                        int hintEraseCount = Integer.valueOf(hintData.substring(7));
                        if (todayVal == todayId) {
                            maxToday = (int) Math.pow(2, hintEraseCount + 1);
                        }
                    }
                    if (hintCount >= maxToday) {
                        showMagicUseView(maxToday);
                    } else {
                        showNoMagicMessage(maxToday);
                    }
                }
            }
        });
    }

    /**
     * Records the selected clue, then opens the keyboard on the selected cell and switches the
     * title and menu to editing. A missing cell, or a locked one, makes it return with nothing
     * changed.
     */
    private void showHintForBoard(boolean multiple) {
        CrossCellLayOut target = crossBoard.getSelectedCell();
        boardSpec = crossBoard.getSelectedClue();
        if (target == null || target.isLocked())
            return;
        overlayController.attachTo(target, 7, multiple);
        actionBar.setTitle(StringRes.editingTitle);
        updateOptionsMenu(true);
    }

    private void showHintForCell(boolean multiple) {
        if (crossBoard.getSelectedCell() == null) {
            showEmptyEditHint(crossBoard.getFirstEmptyCell());
        } else {
            showHintForBoard(multiple);
        }
    }

    /**
     * While the keyboard shows, the help item is hidden and both keyboard actions are shown. The
     * extra item also needs extraMenuEnabled and no purchase.
     */
    private void updateOptionsMenu(boolean showOptionsMenu) {
        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.actionMain).setVisible(!showOptionsMenu);
            optionsMenu.findItem(ViewIds.actionKeyboardPrimary).setVisible(showOptionsMenu);
            optionsMenu.findItem(ViewIds.actionKeyboardSecondary).setVisible(showOptionsMenu);
            optionsMenu.findItem(ViewIds.actionExtra).setVisible(!showOptionsMenu && extraMenuEnabled && !purchased);
        }
    }

    /**
     * Magic needs the network, a current cell, and that cell being empty. Each failed check shows
     * its own message and stops. Only then is the stats document read to check the cost.
     */
    private void onMagicClicked() {
        if (!isNetworkAvailable()) {
            showNoNetSnackbar();
            FirebaseAnalytics.getInstance(this).logEvent("USE_MAGIC_NO_NET", new Bundle());
            return;
        }

        final CrossCellLayOut target = crossBoard.getCurrentCell();
        if (target == null) {
            Snackbar snackbar = Snackbar.make(boardContainer, StringRes.magicNoCellMessage, Snackbar.LENGTH_INDEFINITE);
            View snackview = snackbar.getView();
            TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
            txView.setMaxLines(3);
            snackbar.setActionTextColor(0xFFFFD54F);
            snackbar.setAction(StringRes.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            }).show();
            return;
        }
        if (!TextUtils.isEmpty(target.getText())) {

            Snackbar snackbar = Snackbar.make(boardContainer, StringRes.magicCellFilledMessage, Snackbar.LENGTH_INDEFINITE);
            View snackview = snackbar.getView();
            TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
            txView.setMaxLines(3);
            snackbar.setActionTextColor(0xFFFFD54F);
            snackbar.setAction(StringRes.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            }).show();
            return;
        }
        checkMagicUnlock();
    }

    /**
     * Opens the magic layer over the board, places a copy of the target cell there, and offers the
     * use button with the cost in its title. Nothing is spent here; the word is requested only
     * after the button is pressed.
     */
    private void showMagicUseView(final int magicCost) {
        final CrossCellLayOut target = crossBoard.getCurrentCell();
        magicLayer.setVisibility(View.VISIBLE);

        if (magicOverlay == null) {
            magicOverlay = findViewById(ViewIds.magicOverlay);
            magicOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consume touches so that the views below the overlay do not react.
                    return true;
                }
            });
        }
        int[] pos = new int[2];
        target.getLocationOnScreen(pos);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = pos[0];
        // Places the copy at the target's screen x. Its y is shifted up by half a cell and by the
        // action bar height, to match the overlay's coordinates.
        params.topMargin = (int) ((pos[1] - target.getHeight() / 2f) - actionBar.getHeight());
        params.height = target.getHeight();
        params.width = target.getWidth();
        // The panel goes three cells above the copy, or two cells below it when the target is in
        // rows 0 to 3. For example, index 20 (row 2) puts the panel below, while index 50 (row 6)
        // puts it above.
        int magicPanelTopMargin = (int) (params.topMargin - params.height * 3f);
        if (target.getViewIndex() / 8 <= 3)
            magicPanelTopMargin = (int) (params.topMargin + params.height * 2f);
        FrameLayout.LayoutParams panelParams = ((FrameLayout.LayoutParams) magicPanel.getLayoutParams());
        panelParams.topMargin = magicPanelTopMargin;
        searchPanel.setLayoutParams(params);
        searchPanel.insertText("");
        magicCell.setLayoutParams(params);
        if (magicCell.getParent() == null)
            magicOverlay.addView(magicCell);
        searchPanel.setSearching(true);
        if (searchPanel.getParent() == null)
            magicOverlay.addView(searchPanel);
        // Pressing the button shows the searching text, hides the button, and starts the pulse
        // after 300 ms. After 4000 ms it marks the request pending and fetches the word for the
        // selected cell.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics.getInstance(PlayActivity.this).logEvent("USE_MAGIC", new Bundle());
                magicTitle.setText(getString(StringRes.magicSearchingText));
                magicButton.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        magicCell.startAnimation(createPulseSet(1000));
                    }
                }, 300);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        magicPending = true;
                        fetchMagicWordFromDb(todayId, crossBoard.getSelectedIndex());
                    }
                }, 4000);
            }
        };

        String message = String.format(getString(StringRes.magicUseMessage),
                CommonUtils.getInstance().localizeDigits(String.valueOf(magicCost), PlayActivity.this));
        magicTitle.setText(message);
        magicOverlay.clearAnimation();
        // Clearing the listener stops the hide listener from a previous pendingMagicAction fade
        // from firing and hiding the layer again. The fade-in waits 800 ms and then lasts 800 ms.
        magicOverlay.animate().setListener(null).setStartDelay(800).setDuration(800).alpha(1);
        // The button flashes from 1600 ms, just as the overlay's fade-in ends.
        YoYo.with(Techniques.Flash).delay(1600).duration(1200).playOn(magicButton);
        magicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action != null)
                    action.run();
            }
        });
        magicButton.setVisibility(View.VISIBLE);
        // Hides magicLayer when the 500 ms fade-out ends or is cancelled, and stops the pulse on
        // the copied cell.
        pendingMagicAction = new Runnable() {
            @Override
            public void run() {
                try {
                    magicOverlay.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            try {
                                magicCell.clearAnimation();
                                magicLayer.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            magicCell.clearAnimation();
                            magicLayer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).setDuration(500).alpha(0);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * The first use shows the intro dialog and then continues with the kaboch check. The shown
     * flag is saved straight away, so the intro appears only once. Every later use goes straight
     * to the check.
     */
    private void onMagicTutorial() {
        AppSettings settings = AppSettings.getInstance();
        int introKey = StringRes.prefKabochIntroShown;
        if (!settings.getBoolean(this, getString(introKey), false)) {
            showKabochIntroDialog(new Runnable() {
                @Override
                public void run() {
                    tryUseKaboch();
                }
            });
            AppSettings.getInstance().putBoolean(this, getString(introKey), true);
        } else {
            tryUseKaboch();
        }
    }

    private void showKabochIntroDialog(final Runnable afterDismiss) {
        new AlertDialog.Builder(this)
                .setView(LayoutIds.kabochIntroDialog)
                .setCancelable(false)
                .setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (afterDismiss != null) {
                            afterDismiss.run();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Protecting a cell needs a current cell that has no answer text and free room in the
     * safe-cell list. The list is created if it is missing. The count itself is not checked here;
     * updateKabochCountView makes the kaboch button unclickable when the count is 0.
     */
    private void tryUseKaboch() {
        CrossCellLayOut target = crossBoard.getCurrentCell();
        if (target == null) {
            Snackbar snackbar = Snackbar.make(boardContainer, StringRes.kabochNoCellMessage, Snackbar.LENGTH_INDEFINITE);
            View snackview = snackbar.getView();
            TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
            txView.setMaxLines(3);
            snackbar.setActionTextColor(0xFFFFD54F);
            snackbar.setAction(StringRes.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            }).show();
            return;
        }
        List<String> safeCells = gameState.getSafeCells();
        if (safeCells == null) {
            gameState.setSafeCells(new ArrayList<>());
            safeCells = gameState.getSafeCells();
        }
        int answerId = crossBoard.getSelectedRowStart();
        if (target.hasAnswerText()) {
            Toast.makeText(this, StringRes.cellAlreadySafeMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 3 outside continue mode. In continue mode it comes from the intent and is 0
        // when absent, which blocks every use. For example, three saved cells under a limit of 3
        // show the limit message.
        if (safeCells.size() < getHintLimit()) {
            showKabochConfirm(target, safeCells, answerId);
        } else {
            int limit = getHintLimit();
            String limitVal = CommonUtils.getInstance().localizeInt(limit, this);
            String message = String.format(getString(StringRes.kabochLimitMessage), limitVal);
            Snackbar snackbar = Snackbar.make(boardContainer, message, Snackbar.LENGTH_INDEFINITE);
            View snackview = snackbar.getView();
            TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
            txView.setMaxLines(3);
            snackbar.setActionTextColor(0xFFFFD54F);
            snackbar.setAction(StringRes.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            }).show();
        }
    }

    /**
     * The rotation keeps running until refreshHintState finds that the wait time has passed.
     */
    private void showKeyAnimation() {
        solveButton.setVisibility(View.VISIBLE);
        final Animation rotateAnimates = AnimationUtils.loadAnimation(PlayActivity.this,
                AttrIds.rotate);
        solveButton.startAnimation(rotateAnimates);
    }

    private void showNoMagicMessage(int effectiveMagicCount) {
        String message = String.format(getString(StringRes.magicNotEnoughMessage),
                CommonUtils.getInstance().localizeInt(effectiveMagicCount, PlayActivity.this));
        Snackbar snackbar = Snackbar.make(boardContainer, message, Snackbar.LENGTH_INDEFINITE);
        View snackview = snackbar.getView();
        TextView txView = snackview.findViewById(com.google.android.material.R.id.snackbar_text);
        txView.setMaxLines(4);
        snackbar.setActionTextColor(0xFFFFD54F);
        snackbar.setAction(StringRes.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        }).show();
    }

    private void updateMagicCountView(int magicCount) {
        // Stores the count floored at 0. Above 99 the badge shows 99 followed by "+". A count of 0
        // or less disables the slot, the badge and the hint button.
        hintCount = magicCount < 0 ? 0 : magicCount;
        String magicCountVal = magicCount > 99 ?
                CommonUtils.getInstance().localizeInt(99, this) + "+" :
                CommonUtils.getInstance().localizeInt(magicCount, this);
        magicCountText.setText(magicCountVal);
        magicCountText.setEnabled(magicCount > 0);
        magicSlot.setEnabled(magicCount > 0);
        hintButton.setClickable(magicCount > 0);
    }

    /**
     * Same rules as the magic badge, applied to the kaboch count and button.
     */
    private void updateKabochCountView(int kabochCount) {
        this.kabochCount = kabochCount < 0 ? 0 : kabochCount;
        String kabochCountVal = kabochCount > 99 ?
                CommonUtils.getInstance().localizeInt(99, this) + "+" :
                CommonUtils.getInstance().localizeInt(kabochCount, this);
        kabochCountText.setText(kabochCountVal);
        kabochCountText.setEnabled(kabochCount > 0);
        kabochSlot.setEnabled(kabochCount > 0);
        kabochButton.setClickable(kabochCount > 0);
    }

    /**
     * Reads dailymagics/{start-of-day millis}/{todayId}/{cell − 8}. Subtracting 8 skips row 0, so
     * grid position 8 reads document 0 and position 27 reads document 19. The word in field p goes
     * to applyMagicWord. A failure or missing document shows the failure toast and logs the
     * details.
     */
    private void fetchMagicWordFromDb(final int todayId, final int cell) {

        long timeId = CommonUtils.getInstance().startOfDayMillis(todayId);
        firestore
                .collection("dailymagics")
                .document(String.valueOf(timeId))
                .collection(String.valueOf(todayId))
                .document(String.valueOf(cell - 8))
                .get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()
                        && task.getResult().exists()) {
                    String word = task.getResult().getString("p");
                    applyMagicWord(word, cell);
                } else {
                    showPendingToast();
                    try {
                        String msg = task.getException() == null ? "Exception Null" :
                                task.getException().getMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("ERR_MSG", msg);
                        bundle.putString("CELL", String.valueOf(cell));
                        bundle.putString("CREATION_ID", String.valueOf(todayId));
                        bundle.putString("TIME_ID", String.valueOf(timeId));
                        FirebaseAnalytics.getInstance(PlayActivity.this).logEvent(
                                "SOLVE_ERROR", bundle
                        );
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    private void showPendingToast() {
        // Ignored unless a request is pending. Otherwise it shows the failure toast and closes the
        // overlay if it is visible.
        if (magicPending) {
            magicPending = false;
            Toast.makeText(PlayActivity.this, StringRes.magicFailedMessage, Toast.LENGTH_LONG).show();
            if (magicOverlay.getVisibility() == View.VISIBLE) {
                if (pendingMagicAction != null)
                    uiHandler.post(pendingMagicAction);
            }
        }
    }

    /**
     * Ignored unless a request is pending. It shows the word in the search panel and writes it
     * into the grid cell, flipping that cell after 1500 ms and saving with code 303. The overlay
     * closes 800 ms later, and -1 is passed to TalkService.
     */
    private void applyMagicWord(final String word, final int cell) {
        if (magicPending) {
            magicPending = false;
            searchPanel.insertText(word);
            searchPanel.setSearching(false);
            final CrossCellLayOut targetCell = crossBoard.getCellAt(cell);
            if (targetCell != null) {
                targetCell.insertText(word);
                YoYo.with(Techniques.FlipInX)
                        .delay(1500)
                        .duration(1000)
                        .playOn(targetCell);
                submitByAction(303);
            }
            if (magicOverlay.getVisibility() == View.VISIBLE) {
                if (pendingMagicAction != null)
                    uiHandler.postDelayed(pendingMagicAction, 800);
            }
            sendNotification(-1);
        }
    }

    /**
     * Closes the screen whether the ad is dismissed or fails to show. The activity reference is
     * passed in explicitly.
     */
    private class AdDismissCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            activity.exitWithTransition();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            activity.exitWithTransition();
        }

        final PlayActivity activity;

        AdDismissCallback(PlayActivity activity) {
            this.activity = activity;
        }
    }

    private void showEditShowcase() {
        // Each showcase below runs only when the showcase preference is on, and it is off by
        // default.
        if (!AppSettings.getInstance().getBoolean(this, getString(StringRes.prefShowcaseEnabled), false))
            return;
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(100)
                .enableFadeAnimation(true)
                .enableDotAnimation(true)
                .performClick(true)
                .setInfoText(getString(StringRes.showcaseEditText))
                .setShape(ShapeType.CIRCLE)
                .setTarget(editButton)
                .setMaskColor(ContextCompat.getColor(this, ColorRes.showcaseBackground))
                .setUsageId("showcaseEditButton")
                .show();
    }

    private void showEditShowcaseClear() {
        if (!AppSettings.getInstance().getBoolean(this, getString(StringRes.prefShowcaseEnabled), false))
            return;
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(100)
                .enableFadeAnimation(true)
                .enableDotAnimation(true)
                .performClick(true)
                .setInfoText(getString(StringRes.showcaseClearText))
                .setShape(ShapeType.CIRCLE)
                .setTarget(clearButton)
                .setMaskColor(ContextCompat.getColor(this, ColorRes.showcaseBackground))
                .setUsageId("showcaseClearButton")
                .show();
    }

    private void showEditableHint(CrossCellLayOut selectedCell) {
        if (!AppSettings.getInstance().getBoolean(this, getString(StringRes.prefShowcaseEnabled), false))
            return;
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .enableDotAnimation(true)
                .performClick(true)
                .setInfoText(getString(StringRes.showcaseEditableText))
                .setShape(ShapeType.RECTANGLE)
                .setTarget(selectedCell)
                .setMaskColor(ContextCompat.getColor(this, ColorRes.showcaseBackground))
                .setUsageId("showcaseEditable")
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String showcaseId) {
                        // A tap on the showcase selects the board's selected cell again, if there
                        // is one.
                        if (crossBoard.getSelectedIndex() != -1)
                            crossBoard.selectCell(crossBoard.getSelectedIndex());
                    }
                })
                .show();
    }

    private void showEmptyEditHint(CrossCellLayOut selectedCell) {
        if (!AppSettings.getInstance().getBoolean(this, getString(StringRes.prefShowcaseEnabled), false))
            return;
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .enableDotAnimation(true)
                .performClick(true)
                .setInfoText(getString(StringRes.showcaseEmptyEditText))
                .setShape(ShapeType.RECTANGLE)
                .setTarget(selectedCell)
                .setMaskColor(ContextCompat.getColor(this, ColorRes.showcaseBackground))
                .setUsageId("showcaseEmptyEditClick")
                .show();
    }

    /**
     * Only the confirm button applies the protection; cancelling changes nothing.
     */
    private void showKabochConfirm(CrossCellLayOut selectedCell,
                                   List answers, int answerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringRes.kabochConfirmMessage);

        builder.setPositiveButton(StringRes.kabochConfirmButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyKabochHint(selectedCell, answers, answerId);
            }
        });

        builder.setNegativeButton(StringRes.cancel, null);

        builder.create().show();
    }

    /**
     * Writes kbc = count − 1 to the stats document with a merge, without waiting for the result.
     * It then protects the cell, adds the row start id to the safe cells, saves with code 301 and
     * updates the badge. For example, a count of 2 writes 1. The snapshot listener will also
     * deliver the new value.
     */
    private void applyKabochHint(CrossCellLayOut selectedCell, List answers, int answerId) {
        FirebaseAnalytics.getInstance(this).logEvent("KABOCH_USED", null);
        int kabochRemaining = kabochCount - 1;
        DocumentReference stats =
                firestore.collection(PrefKeys.getInstance().accountsKey())
                        .document(FirebaseAuth.getInstance().getUid())
                        .collection("stats")
                        .document("gamestats");

        Map<String, Object> data = new HashMap<>();
        data.put("kbc", kabochRemaining);
        stats.set(data, SetOptions.merge());
        selectedCell.enableProtection();
        answers.add(String.valueOf(answerId));
        gameState.setSafeCells(answers);
        submitByAction(301);
        Toast.makeText(this, StringRes.kabochAppliedMessage, Toast.LENGTH_SHORT).show();
        kabochCount = kabochRemaining;
        updateKabochCountView(kabochRemaining);
    }

    private long getElapsedMinutes() {
        // When no start time is stored, the default is now, which gives 0 minutes.
        long porboStartTime = AppSettings.getInstance().getLong(this,
                getString(StringRes.prefPorboStartTime),
                System.currentTimeMillis());
        // Milliseconds are converted to seconds and then to whole minutes by truncation. For
        // example, 5,399,000 ms gives 5399 s, which is 89 minutes.
        long diff = (System.currentTimeMillis() - porboStartTime) / 1000;
        long minDiff = diff / 60;
        return minDiff;
    }

    private void refreshHintState() {
        long minDiff = getElapsedMinutes();
        // Once the wait limit is reached, the solve button's rotation stops and the alarm icon is
        // given a fixed tint. This runs every second in review mode.
        if (minDiff >= minWaitMinutes) {
            solveButton.clearAnimation();
            alarmIcon.setColorFilter(0xFF43A047);
        }
    }

    private boolean isReviewAction() {
        // equalsIgnoreCase returns false for a null action, so an intent without an action falls
        // into the default mode.
        return getString(StringRes.actionReview).equalsIgnoreCase(getIntent().getAction());
    }

    private boolean isContinueAction() {
        return getString(
                StringRes.actionContinue).equalsIgnoreCase(getIntent().getAction());
    }

    private String getPuzzleKey() {
        Intent intent = getIntent();
        return intent.getStringExtra(getString(StringRes.extraPuzzleKey));
    }

    /**
     * Review mode takes the id from the intent, and -1 when it is absent makes loadPuzzleGame
     * close the screen. Other modes use todayId.
     */
    private int getGameId() {
        if (isReviewAction()) {
            Intent intent = getIntent();
            return intent.getIntExtra(getString(StringRes.extraGameId), -1);
        } else {
            return todayId;
        }
    }

    private int getHintLimit() {
        if (isContinueAction()) {
            Intent intent = getIntent();
            return intent.getIntExtra(getString(StringRes.extraHintLimit), 0);
        } else {
            return 3;
        }
    }

    /**
     * Matches the modes chosen in onStart, so each puzzle source loads saved state from its own
     * path.
     */
    private void loadPuzzleByMode(Puzzle puzzle) {
        if (isReviewAction()) {
            loadPuzzleGame();
        } else if (isContinueAction()) {
            loadDailyGame(puzzle);
        } else
            loadUserGame();
    }

    /**
     * Default mode. It reads the user's saved RoundResult at puzzlePath for today's id. Without a
     * signed-in user nothing is read and the board stays blocked.
     */
    private void loadUserGame() {
        final int gameId = getGameId();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            DataSync.getInstance().loadObject(this,
                    PuzzleKeys.puzzlePath(this, user.getUid(), gameId),
                    RoundResult.class,
                    new ObjectListener() {
                        @Override
                        public void onError(DataException error) {
                            applyGameState(null);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((RoundResult) result);
                        }

                        public void handleResult(RoundResult result) {
                            applyGameState(result);
                        }
                    });
        }
    }

    /**
     * A left swipe highlights the cell with false passed to the adapter, ignoring positions
     * outside 8 to 71.
     */
    private void highlightCellAt(int i) {
        if (isValidCell(i)) {
            crossBoard.highlightWithAnimation(i, false);
        }
    }
}
