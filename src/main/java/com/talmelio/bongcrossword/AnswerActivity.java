/*
 * Shows a crossword's solution, scores the player's stored answers against it, saves the result
 * and then reveals the board cell by cell with a star rating. The puzzle can be the one keyed by
 * PuzzleKeys.yesterdayKey, a draft (preview action) or a shared puzzle. On each start it reads the
 * user's gamestats document from Firestore, which may be archived and backed up first. It then
 * loads the puzzle from Firebase Storage and builds the grid once its frame is measured. Next it
 * loads the answers, animates the three stars in and fetches the stored RoundResult. computeScore
 * rates the adapter's earned/total pair, and a Firestore transaction saves the rating before
 * presentResult starts the reveal. During the reveal the cell scores build up in scoreProgress and
 * drive updateStarDisplay and the percentage image, and onRevealFinished plays the closing
 * animations and shows the next or bravo button.
 */
package com.talmelio.bongcrossword;

import android.animation.Animator;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talmelio.services.TalkService;
import com.talmelio.v2.widget.CelebrationHoverView;

import adapter.GridAdapter;
import com.talmelio.bongcrossword.BaseActivity;
import app.puzzle.PuzzleDraft;
import bangla.text.AvatarGenerator;
import appinfo.AppInfo;
import com.google.gson.Gson;
import callback.DataException;
import listener.GridListener;
import callback.LoadCallback;
import callback.ObjectListener;
import puzzle.AnswerData;
import puzzle.GridSize;
import puzzle.Puzzle;
import app.res.ids.AttrIds;
import app.res.ids.BoolIds;
import app.res.ids.ColorRes;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import game.model.GameStats;
import game.model.RoundResult;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.DataSync;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Implements GridListener so presentResult can register this activity with the grid adapter;
 * onCellScored and onRevealFinished are the two callbacks handled here, and the listener is
 * detached in onStop and reattached in onStart.
 */
public class AnswerActivity extends BaseActivity implements GridListener {

    /**
     * Shared DataLoader instance used for the puzzle and answer loads; loadDraftData takes its own
     * local reference from the same getInstance call.
     */
    DataLoader loader = DataLoader.getInstance();
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private GridAdapter gridAdapter;
    private GridSize gridSize;
    /**
     * Running score as a two-slot array: index 0 holds the points earned so far in the reveal and
     * index 1 the total that applyAnswers returns, and computeScore rates their ratio.
     */
    private float[] scoreProgress;
    private StorageReference puzzleRef, answerRef;
    /**
     * Level key of the shown puzzle; it stays -1 until the runnable posted by showPuzzleGrid sets
     * it, and saveGameResult stores the round under this key.
     */
    private int puzzleLevel = -1;
    /**
     * Last percentage drawn by updateBoardImage; playPerfectScoreAnimation plays the badge only
     * when it is exactly 100.
     */
    private int currentPercent = 0;
    /**
     * Becomes true in presentResult, so onStart and onStop touch the adapter's listener only after
     * a reveal has been started.
     */
    private boolean listenerAttached = false;
    private boolean lastStatus;
    private boolean revealFinished;
    /**
     * Star count from the previous updateStarDisplay call, used to detect a rise of exactly one
     * star and to decide whether onRevealFinished celebrates.
     */
    private int currentStars = 0;
    /**
     * Star bitmaps built once by updateBoardBitmaps and reused whenever updateStarDisplay swaps
     * the images on the three star views.
     */
    private Bitmap threeStarIcon, twoStarIcon, oneStarIcon;
    /**
     * Color of the highest star reached so far; it is -1 until updateStarDisplay picks one, and
     * updateBoardImage draws the percentage in it.
     */
    private int starColor = -1;
    private AppCompatImageView scoreImage;
    private AppCompatImageView starOne;
    private AppCompatImageView starTwo;
    private AppCompatImageView starThree;
    private ImageView sparkOne, sparkTwo, sparkThree, sparkFour;
    private ViewFlipper viewFlipper;
    private View exitOverlay;
    private View nextButton;
    private FloatingActionButton bravoButton;
    private View gridContainer;
    private View loadingOverlay;
    private ImageView headerImage;
    private InterstitialAd interstitialAd;
    private CelebrationHoverView celebrationView;
    private View celebrationBadge;
    private DocumentReference gameStatsRef;
    /**
     * Draft answers kept by loadDraftData and read by loadLevelAnswer in preview mode; the grid is
     * only shown after the draft has loaded, so this is set before it is read.
     */
    private List draftData;
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Created with the activity on the main thread; every delayed UI step in this class is posted
     * through it.
     */
    private Handler handler = new Handler();
    private GridView gridView;
    private FirebaseStorage storage = FirebaseStorage.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The secureScreen resource flag decides whether FLAG_SECURE keeps the solution out of
        // screenshots and screen recordings.
        if (getResources().getBoolean(BoolIds.secureScreen)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutIds.activityAnswer);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(AttrIds.enter, AttrIds.exit);

        // getSupportActionBar returns the toolbar here only because setSupportActionBar was called
        // just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        gridView = (GridView) findViewById(ViewIds.gridView);
        gridContainer = findViewById(ViewIds.gridContainer);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        scoreImage = (AppCompatImageView) findViewById(ViewIds.scoreImage);
        starOne = (AppCompatImageView) findViewById(ViewIds.starOne);
        starTwo = (AppCompatImageView) findViewById(ViewIds.starTwo);
        starThree = (AppCompatImageView) findViewById(ViewIds.starThree);

        sparkOne = (ImageView) findViewById(ViewIds.sparkOne);
        sparkTwo = (ImageView) findViewById(ViewIds.sparkTwo);
        sparkThree = (ImageView) findViewById(ViewIds.sparkThree);
        sparkFour = (ImageView) findViewById(ViewIds.sparkFour);
        headerImage = (ImageView) findViewById(ViewIds.headerImage);
        nextButton = findViewById(ViewIds.nextButton);
        bravoButton = (FloatingActionButton) findViewById(ViewIds.bravoButton);

        celebrationView = (CelebrationHoverView) findViewById(ViewIds.celebrationView);

        celebrationBadge = findViewById(ViewIds.celebrationBadge);

        // Starts at nothing earned out of a placeholder total of one, so computeScore divides
        // safely before applyAnswers supplies the real total.
        scoreProgress = new float[2];
        scoreProgress[0] = 0;
        scoreProgress[1] = 1;

        loadingOverlay = findViewById(ViewIds.loadingOverlay);
        // Returning true consumes every touch, so while this overlay is visible the grid and
        // buttons underneath cannot be used.
        loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        exitOverlay = findViewById(ViewIds.exitOverlay);
        viewFlipper = (ViewFlipper) findViewById(ViewIds.viewFlipper);

        // Grid dimensions come from the COLS and ROWS extras, each defaulting to 8.
        gridSize = new GridSize();
        gridSize.setCols(getIntent().getIntExtra("COLS", 8));
        gridSize.setRows(getIntent().getIntExtra("ROWS", 8));

        // The next button opens the rating dialog through openPuzzle; it is faded in by
        // showNextButton when the reveal ends.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPuzzle();
            }
        });

        // Deferred 200 ms so the layout and toolbar have been measured; resizeViews reads
        // toolbar.getHeight(), which is 0 before layout.
        findViewById(ViewIds.bonusLayout).postDelayed(new Runnable() {
            public void run() {
                resizeViews();
            }
        }, 200);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "SolutionPage", "SolutionPage");
    }

    /**
     * Chooses where the answers come from by launch action: preview uses the draft answers already
     * in memory, shared loads answer.json under the puzzle's web id, and any other action loads
     * the default daily answer file; every branch ends in updateBoardBitmaps.
     */
    private void loadPuzzle(Puzzle puzzle) {
        if (isPreviewMode()) {
            loadLevelAnswer();
        } else if (isSharedAction()) {
            loadWebAnswer(puzzle);
        } else {
            loadDefaultAnswer();
        }
    }

    private void loadWebAnswer(final Puzzle puzzle) {
        // The answer path is the folder from PuzzleKeys.uttoronPath for the web id plus
        // /answer.json; its storage reference is kept in answerRef.
        final String path = PuzzleKeys.uttoronPath(this, puzzle.getWebId()) + "/answer.json";
        this.answerRef = storage.getReference(path);
        loader.load(getCurrentChapter(), this, answerRef, path, AnswerData.class,
                new LoadCallback() {
                    @Override
                    public void onResult(Object object, Exception e) {
                        onLoaded((AnswerData) object, e);
                    }

                    public void onLoaded(AnswerData answerData, Exception e) {
                        if (answerData != null) {
                            // The character model is expanded to one entry per cell, cols × rows,
                            // which is 64 for the default 8 × 8 board, before it is applied to the
                            // grid.
                            updateBoardBitmaps(puzzle.getWebId(), CommonUtils.rebuildAnswerList(gridSize.getCols() * gridSize.getRows(), answerData.getModelByChar()));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // With a loaded interstitial and no purchase the ad is shown and the activity closes after
        // it; otherwise it closes at once.
        if (canShowAd()) {
            showAdThenExit();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the exit overlay that showAdThenExit fades in, in case the activity comes back to
        // the foreground after it was shown.
        exitOverlay.setVisibility(View.GONE);
        // Each start reloads the stats. Until the grid exists, input is blocked with the loading
        // overlay, which is hidden again only after a successful save; a later start gives the
        // grid back the reveal listener that onStop detached.
        if (gridAdapter == null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else if (listenerAttached) {
            gridAdapter.setListener(this);
        }
        // Puzzle loading follows only after the gamestats read succeeds; on a repeat start
        // showPuzzleGrid returns early because the adapter already exists, so the grid is not
        // rebuilt.
        checkArchivedStats();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is first set by presentResult, so it is detached only after that has run.
        if (listenerAttached) {
            gridAdapter.setListener(null);
        }
        // Applies the same enter and exit transition resources that onCreate used.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home: {
                // Home returns false when no ad can be shown, leaving the press to default
                // handling; with an ad it returns the true from showAdThenExit.
                if (canShowAd()) {
                    handled = showAdThenExit();
                }
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    protected void onAdsEnabledChanged(boolean retval) {
        // The argument is not read; an ad is requested whenever the inherited purchased flag is
        // false.
        if (!purchased) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onBillingChecked(boolean arg0) {
        lastStatus = arg0;
    }

    private void showPuzzleGrid(Puzzle puzzle) {
        // The grid is built at most once: a null puzzle is ignored, and any call after the adapter
        // exists returns, which makes repeated loads from onStart harmless.
        if (puzzle == null || gridAdapter != null) {
            return;
        }

        // The level is the integer form of PuzzleKeys.yesterdayKey in every mode, preview and
        // shared launches included.
        final int level = Integer.valueOf(PuzzleKeys.yesterdayKey());

        final View mainView = findViewById(ViewIds.gridFrame);
        // Posted so the frame has been laid out and getWidth returns its measured width instead of
        // 0.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                // Cell size is the frame width over 8, rounded up: a 1080 px frame gives 135 px
                // cells.
                int width = (int) Math.ceil(mainView.getWidth() / 8.00);

                puzzleLevel = level;

                gridAdapter = new GridAdapter(AnswerActivity.this, puzzle, gridSize, width);
                gridView.setAdapter(gridAdapter);
                // Height uses a fixed 8 cells while width uses the column count, so an 8-column
                // grid of 135 px cells is 1080 × 1080 px.
                gridView.getLayoutParams().height = (8 * width);
                gridView.getLayoutParams().width = gridSize.getCols() * width;
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, final int position, long id) {

                        // The scroll waits 100 ms after the tap before bringing the tapped cell
                        // into view.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.smoothScrollToPosition(position);
                            }
                        }, 100);

                    }
                });

                gridContainer.getLayoutParams().height = (8 * width);
                // The badge is a square of the grid height divided by 1.618 twice: a 1080 px grid
                // gives 1080 / 2.618, about 412 px.
                int newHeight = (int) ((8 * width) / 1.618f / 1.618f);
                celebrationBadge.getLayoutParams().height = newHeight;
                celebrationBadge.getLayoutParams().width = newHeight;
                gridView.setVisibility(View.VISIBLE);
                gridContainer.setVisibility(View.VISIBLE);
                // Answers load only after the adapter exists, because updateBoardBitmaps does
                // nothing without one.
                loadPuzzle(puzzle);
            }
        });
    }

    /**
     * Preview mode hides the percentage image and loads a draft; every other mode loads the puzzle
     * file from storage.
     */
    private void loadPuzzleData() {
        if (isPreviewMode()) {
            scoreImage.setVisibility(View.GONE);
            loadDraftData();

        } else {
            loadPuzzleFromStorage();

        }
    }

    /**
     * Storage path of the draft, read from the intent extra named by keyDraftPath; only the
     * preview flow uses it.
     */
    protected String getPuzzleKey() {
        String puzzleKey = getIntent().getStringExtra(getString(StringRes.keyDraftPath));
        return puzzleKey;
    }

    /**
     * Updates the board bitmaps with supplied answer
     *
     * @param answerDataByChar
     */
    protected void updateBoardBitmaps(final String puzzleKey, List answerDataByChar) {
        // Nothing happens until both the grid adapter and the answer list exist.
        if (gridAdapter == null || answerDataByChar == null) {
            return;
        }

        // applyAnswers returns the total the reveal is scored against, replacing the placeholder 1
        // so later ratios are earned points over this total.
        scoreProgress[1] = gridAdapter.applyAnswers(answerDataByChar, null);

        // Icons are built only on the first call: each is a square of half the screen width in its
        // own star color, and they are set on the star views once.
        if (threeStarIcon == null) {
            // Compute the size of board icons
            int width = computeGridSize();
            threeStarIcon = AvatarGenerator.getInstance().createIconBitmap(getString(StringRes.iconThreeStars), this, width, width, ContextCompat.getColor(this, ColorRes.threeStarColor), getString(StringRes.iconThreeStars));
            twoStarIcon = AvatarGenerator.getInstance().createIconBitmap(getString(StringRes.iconTwoStars), this, width, width, ContextCompat.getColor(this, ColorRes.twoStarColor), getString(StringRes.iconThreeStars));
            oneStarIcon = AvatarGenerator.getInstance().createIconBitmap(getString(StringRes.iconOneStar), this, width, width, ContextCompat.getColor(this, ColorRes.oneStarColor), getString(StringRes.iconThreeStars));

            starOne.setImageBitmap(oneStarIcon);
            starTwo.setImageBitmap(twoStarIcon);
            starThree.setImageBitmap(threeStarIcon);

        }

        // The stars slide up one after another, 500 ms each, and only when the third finishes is
        // the stored result fetched, so scoring starts about 1.5 s after the answers are applied.
        starOne.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInUp).duration(500).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                starTwo.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.SlideInUp).duration(500).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        starThree.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.SlideInUp).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                fetchSolution(puzzleKey);
                            }
                        }).duration(500).playOn(starThree);

                    }
                }).playOn(starTwo);

            }
        }).playOn(starOne);
    }

    /**
     * Chapter index passed to DataLoader, taken from PuzzleKeys.yesterdayKeyInt.
     */
    private int getCurrentChapter() {
        int currchapter = PuzzleKeys.yesterdayKeyInt();
        return currchapter;
    }

    @Override
    public synchronized void onCellScored(float score, View view, int position) {

        scoreProgress[0] = scoreProgress[0] + score;
        setProgress(scoreProgress);

    }

    @Override
    public void onRevealFinished() {
        revealFinished = true;
        updateStarDisplay(currentStars, currentPercent, true);
        if (currentStars > 0) {
            YoYo.with(Techniques.Tada).duration(500).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    if (currentStars == 3) {
                        celebrationView.setCelebrationColor(-5317);
                        celebrationView.startCelebration(new Runnable() {
                            @Override
                            public void run() {
                                playPerfectScoreAnimation();
                            }
                        });
                    }
                }
            }).playOn(scoreImage);
        }
    }

    // Shows the badge only for a full score outside preview mode
    private void playPerfectScoreAnimation() {
        if (!isPreviewMode() && currentPercent == 100) {
            // The badge fades in from alpha 0 over 1200 ms, pulses for 1200 ms, then after a 500
            // ms delay fades out over 400 ms.
            YoYo.with(Techniques.FadeIn).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    celebrationBadge.setAlpha(0f);
                    celebrationBadge.setVisibility(View.VISIBLE);
                }
            }).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    YoYo.with(Techniques.Pulse).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            celebrationBadge.setAlpha(1f);
                            celebrationBadge.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeOut).delay(500).duration(400).playOn(celebrationBadge);
                        }
                    }).duration(1200).playOn(celebrationBadge);
                }
            }).duration(1200).playOn(celebrationBadge);
        }
    }

    private synchronized void setProgress(float[] a) {
        // Recomputes stars and percent from the running totals and redraws without the end
        // message.
        ScoreResult sr = computeScore(a);
        updateStarDisplay(sr.stars, sr.percent, false);

    }

    /**
     * Thresholds on earned / total: 0.8 or more gives 3 stars, 0.5 gives 2, 0.2 gives 1, less
     * gives 0. For {13, 20} the ratio 0.65 gives 2 stars and 65 percent. The percent is truncated,
     * so 0.999 becomes 99. If both values are 0 the ratio is NaN, every comparison fails and the
     * result is 0 stars and 0 percent.
     */
    private ScoreResult computeScore(float[] p) {
        ScoreResult sr = new ScoreResult();
        int stars = 0;
        float ratio = p[0] / p[1];


        if (ratio >= 0.8f) {
            stars = 3;
        } else if (ratio >= 0.5f) {
            stars = 2;
        } else if (ratio >= 0.2f) {
            stars = 1;
        }

        sr.percent = (int) (ratio * 100);
        sr.stars = stars;
        return sr;
    }

    /**
     * Loads the stored RoundResult only when a user is signed in; with no user nothing further
     * happens. Preview reads from PuzzleKeys.porboPath, other modes from the per-user path built
     * from the uid and the given key. A load error passes null, which showScoreResult treats as
     * nothing to show.
     */
    private void fetchSolution(String uri) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            DataSync.getInstance().loadObject(this, isPreviewMode() ? PuzzleKeys.porboPath(this) : PuzzleKeys.puzzlePathByName(this, user.getUid(), uri), RoundResult.class, new ObjectListener() {
                @Override
                public void onError(DataException cacheException) {
                    showScoreResult(null);
                }

                @Override
                public void onSuccess(Object result) {
                    onLoaded((RoundResult) result);
                }

                public void onLoaded(RoundResult result) {

                    showScoreResult(result);
                }
            });
        }
    }

    private void showScoreResult(RoundResult result) {
        // The retry action calls this method again with the same result; the indefinite Snackbar
        // that offers it is shown only when a save fails.
        final Runnable retryAction = new Runnable() {
            @Override
            public void run() {
                showScoreResult(result);
            }
        };
        final Snackbar loadSnack = Snackbar.make(progressBar, StringRes.msgSaveFailed, Snackbar.LENGTH_INDEFINITE);
        loadSnack.setAction(StringRes.labelRetry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSnack.dismiss();
                retryAction.run();
            }
        });

        // Stops without saving when the grid or result is missing or when the result already has
        // scoresAvailable set, so this path scores and saves a round at most once.
        if (gridAdapter == null
                || result == null
                || result.isScoresAvailable()) {
            return;
        }

        // scoreAnswers turns the stored answers into the earned/total pair that computeScore
        // rates.
        ScoreResult sr = computeScore(gridAdapter.scoreAnswers(result));

        // Preview rounds update chapter progress and other rounds go through saveGameResult;
        // either way the loading overlay is removed and the reveal starts only after the write
        // succeeds.
        if (isPreviewMode()) {
            updateChapterStats(sr, new SaveCallback() {

                @Override
                public void onSuccess() {
                    hideLoadingBarView();
                    presentResult(result);
                }

                @Override
                public void onFailure(Exception ex) {
                    loadSnack.show();
                }
            });
        } else {
            saveGameResult(puzzleLevel, sr.stars, sr.percent, new SaveCallback() {

                @Override
                public void onSuccess() {
                    hideLoadingBarView();
                    presentResult(result);
                }

                @Override
                public void onFailure(Exception ex) {
                    loadSnack.show();
                }
            });

        }
    }

    /**
     * Acts only when the star count rose by exactly one since the previous call, or when the
     * reveal has ended, so a single cell that lifts the rating from 0 to 2 is not drawn until the
     * end. Every star up to the new count takes the new color and is selected, and the spark of
     * the top star fades in over 1 s.
     */
    private synchronized void updateStarDisplay(int noOfStars, int progress, boolean showEndMessage) {

        if ((noOfStars - currentStars == 1) || showEndMessage) {
            if (noOfStars != 0) {
                switch (noOfStars) {
                    case 3:
                        starColor = ContextCompat.getColor(this, ColorRes.threeStarColor);
                        starOne.setImageBitmap(oneStarIcon);
                        starOne.setColorFilter(starColor);
                        starOne.setSelected(true);

                        starTwo.setImageBitmap(twoStarIcon);
                        starTwo.setColorFilter(starColor);
                        starTwo.setSelected(true);

                        starThree.setImageBitmap(threeStarIcon);
                        starThree.setColorFilter(starColor);
                        sparkThree.setColorFilter(-5317);
                        sparkFour.setColorFilter(-5317);
                        starThree.setSelected(true);
                        sparkThree.animate().alpha(1f).setDuration(1000);
                        sparkFour.animate().alpha(1f).setDuration(1000);

                        // At the end the lower stars fade out and, after 1 s, the top star shakes
                        // before the next button appears.
                        if (showEndMessage) {
                            fadeOutViews(starTwo, starOne);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    YoYo.with(Techniques.Tada).delay(300).duration(1500).onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            showNextButton();

                                        }
                                    }).playOn(starThree);


                                }
                            }, 1000);
                        }
                        break;

                    case 2:
                        starColor = ContextCompat.getColor(this, ColorRes.twoStarColor);
                        starOne.setImageBitmap(oneStarIcon);
                        starOne.setColorFilter(starColor);
                        starOne.setSelected(true);

                        starTwo.setImageBitmap(twoStarIcon);
                        starTwo.setColorFilter(starColor);
                        sparkTwo.setColorFilter(-5317);
                        sparkTwo.animate().alpha(1f).setDuration(1000);
                        starTwo.setSelected(true);

                        if (showEndMessage) {
                            fadeOutViews(starOne, starThree);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    YoYo.with(Techniques.Tada).delay(250).duration(2000).onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            showNextButton();

                                        }
                                    }).playOn(starTwo);


                                }
                            }, 1000);
                        }
                        break;

                    case 1:
                        starColor = ContextCompat.getColor(this, ColorRes.oneStarColor);
                        starOne.setImageBitmap(oneStarIcon);
                        starOne.setColorFilter(starColor);
                        sparkOne.setColorFilter(starColor);
                        sparkOne.setColorFilter(-5317);
                        sparkOne.animate().alpha(1f).setDuration(1000);
                        starOne.setSelected(true);

                        if (showEndMessage) {
                            fadeOutViews(starThree, starTwo);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    YoYo.with(Techniques.Tada).delay(250).duration(1500).onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            showNextButton();
                                        }
                                    }).playOn(starOne);


                                }
                            }, 1000);
                        }
                        break;

                    default:
                        break;
                }

            } else if (showEndMessage) {
                showNextButton();
            }
        }
        // currentStars and the percentage image update on every call, even when the star views
        // stay as they were; starColor keeps its last value, so the number stays in the color of
        // the highest star reached.
        currentStars = noOfStars;
        updateBoardImage(progress, starColor);
    }

    private void presentResult(RoundResult result) {

        // No reveal starts once the activity is finishing, for example when it was closed while a
        // save was still running.
        if (isFinishing()) {
            return;
        }
        // Set before the listener is attached, so from here on onStop detaches it and onStart
        // reattaches it.
        listenerAttached = true;
        // The percentage resets to 0 in scoreColor before the reveal adds the cell scores.
        updateBoardImage(0, ContextCompat.getColor(this, ColorRes.scoreColor));
        gridAdapter.setListener(this);
        gridAdapter.revealAnswers(result);
    }

    /**
     * Reads the user's gamestats document; if the read fails or the document is missing, the
     * activity finishes. When its lmi is below PuzzleKeys.yesterdayKeyInt, the stats with upd
     * cleared are merged into archivedaily, without waiting for that write, and sent as JSON
     * through TalkService.sendBackup before the puzzle loads.
     */
    private void checkArchivedStats() {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        String userId = mAuth.getUid();
        final DocumentReference archiveRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("stats").document("archivedaily");


        firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("stats").document("gamestats").get().addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                    GameStats stats = ((DocumentSnapshot) task.getResult()).toObject(GameStats.class);

                    if (stats.getLmi() < PuzzleKeys.yesterdayKeyInt()) {
                        stats.setUpd(null);
                        archiveRef.set(stats, SetOptions.merge());

                        Gson tempWriter = new Gson();
                        String json = tempWriter.toJson(stats);
                        TalkService.sendBackup(AnswerActivity.this, json);
                    }

                    // Puzzle loading starts only here, so every later step depends on the
                    // gamestats document existing.
                    loadPuzzleData();
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Loads the PuzzleDraft from the path in the intent, keeps its draft answers and wraps its
     * clues in a new Puzzle with endsat -1 and the user-game flag set before showing the grid. A
     * null draft leaves the screen in its loading state.
     */
    private void loadDraftData() {
        DataLoader loader = DataLoader.getInstance();
        final String path = getPuzzleKey();
        final StorageReference dRef = storage.getReference(path);

        loader.load(getIntent().getIntExtra(getString(StringRes.keyLevelId), -1), this, dRef,
                path, PuzzleDraft.class, new LoadCallback() {

                    @Override
                    public void onResult(Object roundsData, Exception e) {
                        onLoaded((PuzzleDraft) roundsData, e);
                    }

                    public void onLoaded(PuzzleDraft puzzle, Exception e) {
                        if (puzzle != null) {
                            draftData = puzzle.getDraftData();
                            Puzzle p = new Puzzle();
                            p.setClues(puzzle.getClues());
                            p.setEndsat(-1L);
                            p.setUserGame(true);
                            showPuzzleGrid(p);
                        }
                    }
                });
    }

    /**
     * Builds a 64-entry answer list from draftData, one per cell of an 8 × 8 board, and keys the
     * board by the level id extra, which is -1 when absent.
     */
    private void loadLevelAnswer() {
        int board = getIntent().getIntExtra(getString(StringRes.keyLevelId), -1);
        updateBoardBitmaps(String.valueOf(board), CommonUtils.buildAnswerList(64, draftData));
    }

    /**
     * Loads puzzle.json from the daily path. gameStatsRef is set here because saveGameResult reads
     * and writes through it; this line expects a signed-in user.
     */
    private void loadPuzzleFromStorage() {
        final String path = getPuzzlePath();
        puzzleRef = storage.getReference(path);
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        gameStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(user.getUid()).collection("stats").document("gamestats");


        loader.load(getCurrentChapter(), this, puzzleRef,
                path, Puzzle.class, new LoadCallback() {

                    @Override
                    public void onResult(Object roundsData, Exception e) {
                        onLoaded((Puzzle) roundsData, e);
                    }

                    public void onLoaded(Puzzle puzzle, Exception e) {
                        if (puzzle != null) {
                            // showPuzzleGrid ignores null, so a failed load shows no grid.
                            showPuzzleGrid(puzzle);
                        } else {
                            showPuzzleGrid(null);
                        }
                    }

                });
    }

    /**
     * answer.json sits beside puzzle.json in the daily folder; the board is keyed by the integer
     * yesterdayKey so fetchSolution looks up the result stored for that level.
     */
    private void loadDefaultAnswer() {
        final int level = Integer.valueOf(PuzzleKeys.yesterdayKey());
        final String path = PuzzleKeys.yesterdayCrosswordsPath(this) + "/answer.json";
        answerRef = storage.getReference(path);
        loader.load(getCurrentChapter(), this, answerRef, path, AnswerData.class,
                new LoadCallback() {
                    @Override
                    public void onResult(Object object, Exception e) {
                        onLoaded((AnswerData) object, e);
                    }

                    public void onLoaded(AnswerData answerData, Exception e) {
                        if (answerData != null) {
                            updateBoardBitmaps(String.valueOf(level), CommonUtils.rebuildAnswerList(gridSize.getCols() * gridSize.getRows(), answerData.getModelByChar()));
                        }
                    }
                });
    }

    /**
     * Preview save: chapter, question index and question count all come from intent extras, and if
     * any of them is the default -1 nothing is written.
     */
    private void updateChapterStats(final ScoreResult sr, final SaveCallback callback) {


        final int chapter = getIntent().getIntExtra(getString(StringRes.keyChapter), -1);
        final int qid = getIntent().getIntExtra(getString(StringRes.keyQuestionIndex), -1);
        final int bid = getIntent().getIntExtra(getString(StringRes.keyQuestionCount), -1);
        if (chapter == -1 || qid == -1 || bid == -1) {
            return;
        }

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        String userId = mAuth.getCurrentUser().getUid();
        final DocumentReference statsRef = firestore.collection("accounts").document(userId).collection("chapterstat").document("chapterstat");
        String curr;
        // The next board is qid + 1 while that is below the question count, otherwise the first
        // board of the next chapter: with chapter 4 and a count of 3, qid 1 gives "4X2" and qid 2
        // gives "5X0".
        int boardid = qid + 1;
        if (boardid < bid) {
            curr = chapter + "X" + boardid;
        } else {
            curr = (chapter + 1) + "X0";
        }

        final Map<String, Object> update = new HashMap<>();
        update.put("current", curr);

        gameStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("stats").document("gamestats");
        // The transaction reads gamestats, adds this round's stars to mk and writes mk and current
        // together, so both change or neither does; the outcome goes to the callback.
        firestore.runTransaction(new Transaction.Function<GameStats>() {
            @Override
            public GameStats apply(Transaction firestoreTransaction) throws FirebaseFirestoreException {

                GameStats stats = firestoreTransaction.get(gameStatsRef).toObject(GameStats.class);
                int totalok = stats.getMk() + sr.stars;
                Map<String, Object> map = new HashMap<>();
                map.put("mk", totalok);
                firestoreTransaction.set(gameStatsRef, map, SetOptions.merge());
                firestoreTransaction.set(statsRef, update, SetOptions.merge());
                return stats;
            }
        }).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Normal-mode save of one round, where puzzleKey is the level and stars and score come from
     * computeScore. The month label, the current and previous week keys and the document
     * references are derived first, then one transaction updates the stats, the month and week
     * totals, the day record and the user document.
     */
    private void saveGameResult(final int puzzleKey, final int stars, final int score, final SaveCallback callback) {
        final String monthCode = CommonUtils.monthLabel(puzzleKey);


        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The calendar is set to GMT+05:30 and moved back seven days; its day key names the old
        // games document deleted at the end of the transaction.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        calendar.add(Calendar.DATE, -7);
        int week = PuzzleKeys.toDayKey(calendar);


        final DocumentReference statsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId);

        final DocumentReference monthStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("monthstats").document(monthCode);

        final String curWeekCode = PuzzleKeys.weekKey(puzzleKey);

        final String prevWeekCode = PuzzleKeys.previousWeekKey(puzzleKey);

        final DocumentReference weekStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("weekstats").document(curWeekCode);

        final DocumentReference dailyStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("games").document(String.valueOf(puzzleKey));
        final DocumentReference pastStatsRef = firestore.collection(PrefKeys.getInstance().accountsKey()).document(userId).collection("games").document(String.valueOf(week));
        // Firestore can run this function again if the documents change during the transaction, so
        // everything inside it, analytics events included, may run more than once.
        firestore.runTransaction(new Transaction.Function<GameStats>() {
            @Override
            public GameStats apply(Transaction firestoreTransaction) throws FirebaseFirestoreException {
                GameStats stats = firestoreTransaction.get(gameStatsRef).toObject(GameStats.class);

                int lastmatch = stats.getLmi();

                int bonus = 0;
                // A round on the day after the last recorded match earns a bonus of 3; any other
                // new day logs NO_BONUS with both keys, and analytics errors are swallowed so they
                // cannot abort the save.
                if (CommonUtils.areConsecutiveDays(puzzleKey, lastmatch)) {
                    bonus = 3;
                } else if (lastmatch != puzzleKey) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("games", String.valueOf(lastmatch) + "X" + String.valueOf(puzzleKey));
                        bundle.putString("e_uid", userId);
                        bundle.putString("zone_id", TimeZone.getDefault().getDisplayName());
                        FirebaseAnalytics.getInstance(AnswerActivity.this).logEvent("NO_BONUS", bundle);
                    } catch (Exception e) {
                    }
                }

                // When lmi already equals this level nothing is written and the stats are returned
                // unchanged, so saving the same day twice does not count it twice.
                if (lastmatch != puzzleKey) {

                    int monthId = CommonUtils.getInstance().monthOf(puzzleKey);
                    // A new month records the new month id and resets prmPt before this round's
                    // points are added.
                    if (stats.getMid() != monthId) {
                        stats.setMid(monthId);
                        stats.setPrmPt(0);
                    }
                    //Set Highest score
                    if (stats.getHs() < score) {
                        stats.setHs(score);
                    }

                    // Only 1 to 3 stars increment a counter and log an event; 0 stars changes none
                    // of them.
                    switch (stars) {
                        case 1:
                            stats.setS1(stats.getS1() + 1);

                            FirebaseAnalytics.getInstance(AnswerActivity.this).logEvent("GOT_1STAR", new Bundle());
                            break;

                        case 2:
                            stats.setS2(stats.getS2() + 1);

                            FirebaseAnalytics.getInstance(AnswerActivity.this).logEvent("GOT_2STAR", new Bundle());
                            break;

                        case 3:
                            stats.setS3(stats.getS3() + 1);

                            FirebaseAnalytics.getInstance(AnswerActivity.this).logEvent("GOT_3STAR", new Bundle());
                            break;
                    }

                    stats.setMc(stats.getMc() + 1);
                    stats.setLmi(puzzleKey);

                    // prmPt grows by the score only when the inherited purchased flag is set.
                    if (purchased) {
                        stats.setPrmPt(stats.getPrmPt() + score);
                    }

                    stats.setMk(stats.getMk() + stars);
                    if (stars == 3) {
                        stats.setKbc(stats.getKbc() + 1);
                    }


                    if (score == 100) {
                        stats.setMhr(stats.getMhr() + 1);
                    }

                    // Day record merged into games under the level key, holding the bonus, score,
                    // stars and scoresAvailable true.
                    Map<String, Object> gameResults = new HashMap<>();
                    gameResults.put("bonus", bonus);
                    gameResults.put("score", score);
                    gameResults.put("star", stars);
                    gameResults.put("scoresAvailable", true);


                    // Every read happens before the first set, because Firestore transactions
                    // require reads to come before writes.
                    final DocumentSnapshot monthQuerySnapshot = firestoreTransaction.get(monthStatsRef);
                    final DocumentSnapshot weekQuerySnapshot = firestoreTransaction.get(weekStatsRef);

                    // Month and week totals are rebuilt by the same rule, each from its own
                    // document.
                    Map<String, Object> monthScore = buildGridMap(lastmatch, monthQuerySnapshot, puzzleKey, score);

                    Map<String, Object> weekScore = buildGridMap(lastmatch, weekQuerySnapshot, puzzleKey, score);

                    final DocumentSnapshot statsSnapshot = firestoreTransaction.get(statsRef);
                    Map<String, Object> scoreMap = buildScoreMap(statsSnapshot, monthScore, weekScore, monthCode, curWeekCode, prevWeekCode);
                    // The match count and the app version code are written to the user document
                    // alongside the ranking strings.
                    scoreMap.put("mc", stats.getMc());
                    scoreMap.put("vc", AppInfo.getVersionCode(getApplicationContext()));

                    firestoreTransaction.set(monthStatsRef, monthScore, SetOptions.merge());
                    firestoreTransaction.set(weekStatsRef, weekScore, SetOptions.merge());
                    firestoreTransaction.set(dailyStatsRef, gameResults, SetOptions.merge());
                    firestoreTransaction.set(statsRef, scoreMap, SetOptions.merge());
                    // upd is cleared before the stats object is merged back into gamestats.
                    stats.setUpd(null);
                    firestoreTransaction.set(gameStatsRef, stats, SetOptions.merge());
                    firestoreTransaction.delete(pastStatsRef);
                }
                return stats;
            }


        }).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Success needs a non-null GameStats from the transaction; after the callback
                // runs, the counters are copied into analytics user properties, and any error
                // there is swallowed.
                if (task.isSuccessful() && task.getResult() != null) {

                    if (callback != null) {
                        callback.onSuccess();
                    }
                    try {
                        GameStats stats = (GameStats) task.getResult();
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_3STAR", String.valueOf(stats.getS3()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_2STAR", String.valueOf(stats.getS2()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_1STAR", String.valueOf(stats.getS1()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_MONTH_SCORE", String.valueOf(stats.getMs()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_HIGH_SCORE", String.valueOf(stats.getHs()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_MGC_KEY_COUNT", String.valueOf(stats.getMk()));
                        FirebaseAnalytics.getInstance(AnswerActivity.this).setUserProperty("STAT_MATCH_COUNT", String.valueOf(stats.getMc()));
                    } catch (Exception e) {

                    }


                } else {
                    callback.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Hides the progress bar at once and removes the overlay after a 200 ms fade, which ends the
     * touch blocking set up in onCreate.
     */
    private void hideLoadingBarView() {
        progressBar.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeOutDown).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                loadingOverlay.setVisibility(View.GONE);

            }
        }).repeat(0).playOn(loadingOverlay);
    }

    /**
     * For an existing document, msR becomes the old msR plus score plus the streak bonus, and mbns
     * grows by that bonus: msR 240 and score 85 on a consecutive day give 328, with mbns up by 3.
     * A missing document starts at msR equal to score and mbns 0, with no bonus. Existing
     * documents are read with getLong and unboxed, so both fields must be present.
     */
    private Map<String, Object> buildGridMap(int lastmatch, DocumentSnapshot monthQuerySnapshot, int puzzleKey, int score) {
        Map<String, Object> monthScore = new HashMap<>();
        if (monthQuerySnapshot.exists()) {
            int monthSum=0;
            int bonus = 0;
            if (CommonUtils.areConsecutiveDays(puzzleKey, lastmatch)) {
                bonus = 3;
                long newMCB = monthQuerySnapshot.getLong("mbns") + 3;
                monthScore.put("mbns", newMCB);
            } else {
                monthScore.put("mbns", monthQuerySnapshot.getLong("mbns").longValue());
            }
            monthSum = (int) (monthQuerySnapshot.getLong("msR") + score + bonus);
            monthScore.put("msR", monthSum);
        } else {
            monthScore.put("msR", score);
            monthScore.put("mbns", 0);
        }
        return monthScore;
    }

    /**
     * If the user document's week field starts with the previous week's code, its value is kept as
     * scoreWpv. Each total is zero-padded to six digits and prefixed with its month or week code,
     * so 328 becomes the code followed by "000328", and under one prefix equal-width numbers sort
     * as strings in numeric order. Totals of seven or more digits get no padding.
     */
    private Map<String, Object> buildScoreMap(DocumentSnapshot statsSnapshot, Map<String, Object> monthScore, Map<String, Object> weekScore, String curMonthCode, String curWeekCode, String prevWeekCode) {
        Map<String, Object> scoreMap = new HashMap<>();


        if (statsSnapshot.exists()) {
            String pastWeekEntry = statsSnapshot.getString(PrefKeys.getInstance().weekScreenName(this));

            if (!TextUtils.isEmpty(pastWeekEntry) && pastWeekEntry.startsWith(prevWeekCode)) {
                scoreMap.put("scoreWpv", pastWeekEntry);
            }
        }

        String tempMonthScore = String.valueOf(monthScore.get("msR"));
        String monthScorePad = "";
        for (int i = 0; i < (6 - tempMonthScore.length()); i++) {
            monthScorePad = monthScorePad + "0";
        }
        tempMonthScore = monthScorePad + tempMonthScore;
        tempMonthScore = curMonthCode + tempMonthScore;
        String tempWeekScore = String.valueOf(weekScore.get("msR"));
        String weekScorePad = "";
        for (int i = 0; i < (6 - tempWeekScore.length()); i++) {
            weekScorePad = weekScorePad + "0";
        }

        tempWeekScore = weekScorePad + tempWeekScore;
        tempWeekScore = curWeekCode + tempWeekScore;
        scoreMap.put("scoreM", tempMonthScore);
        scoreMap.put(PrefKeys.getInstance().weekScreenName(this), tempWeekScore);

        return scoreMap;
    }

    private boolean canShowAd() {
        // An ad is offered only without a purchase and after loadInterstitialAd has stored one.
        return !purchased && interstitialAd != null;
    }

    private boolean isPreviewMode() {
        // The launch action is compared ignoring case; a null action gives false.
        return getString(StringRes.actionPreview).equalsIgnoreCase(getIntent().getAction());
    }

    private boolean isSharedAction() {
        return getString(StringRes.actionShared).equalsIgnoreCase(getIntent().getAction());
    }

    private String getPuzzlePath() {
        String path = PuzzleKeys.yesterdayCrosswordsPath(this) + "/puzzle.json";
        return path;
    }

    /**
     * Half the screen width in pixels, such as 540 on a 1080 px screen, used as the star icon
     * size.
     */
    private int computeGridSize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        return (width / 2);
    }

    /**
     * In preview nothing is drawn and currentPercent stays unchanged. Values 1 to 9 get a
     * localized leading zero, so 7 is drawn as "07", while 0 and 10 to 100 are drawn as they are;
     * the text height is two thirds of the image height.
     */
    private void updateBoardImage(int progress, int color) {
        if (isPreviewMode()) {
            return;
        }

        String progressText = CommonUtils.getInstance().localizeInt(progress, this);
        if (progress > 0 && progress < 10) {
            String zero = CommonUtils.getInstance().localizeInt(0, this);
            scoreImage.setImageBitmap(AvatarGenerator.getInstance().createTextBitmap(zero + progressText, this, (int) (scoreImage.getHeight() / 1.5f), 8, 8, color));
        } else
            scoreImage.setImageBitmap(AvatarGenerator.getInstance().createTextBitmap(progressText, this, (int) (scoreImage.getHeight() / 1.5f), 8, 8, color));
        currentPercent = progress;
    }

    /**
     * Each view gets color filter -1, is deselected and fades to 30% alpha over 800 ms.
     */
    private void fadeOutViews(AppCompatImageView... views) {
        for (AppCompatImageView view : views) {
            view.setColorFilter(-1);
            view.setSelected(false);
            view.animate().setDuration(800).alpha(0.3f);
        }
    }

    /**
     * A RatingDialog opens after 600 ms; in preview it gets a callback that saves the entered
     * comment for the puzzle id extra, otherwise it gets the daily key.
     */
    private void openPuzzle() {

        if (isPreviewMode()) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final String puzzleId = getIntent().getStringExtra(getString(StringRes.keyPuzzleId));

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RatingDialog dialog = new RatingDialog(AnswerActivity.this, new InputCallback() {
                        @Override
                        public void onInput(String comment) {
                            saveComment(puzzleId, uid, comment);
                        }
                    });
                    dialog.show();
                }
            }, 600);

        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RatingDialog dialog = new RatingDialog(AnswerActivity.this, PuzzleKeys.yesterdayKeyInt());
                    dialog.show();
                }
            }, 600);
        }

    }

    /**
     * When loading fails interstitialAd keeps its previous value, so if no ad ever loads canShowAd
     * stays false and exits close directly.
     */
    private void loadInterstitialAd() {

        InterstitialAd.load(this, getString(StringRes.adUnitInterstitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                interstitialAd = mInterstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }

    /**
     * The exit overlay fades in over 500 ms, then the ad is shown; the activity finishes when the
     * ad is dismissed or fails to show, or at once if no ad is held. It always returns true, so a
     * home press counts as handled.
     */
    private boolean showAdThenExit() {
        final Runnable closeTask = new Runnable() {
            @Override
            public void run() {
                if (interstitialAd == null) {
                    closeActivity();
                } else {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            closeActivity();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            closeActivity();
                        }
                    });
                    interstitialAd.show(AnswerActivity.this);
                }
            }
        };
        YoYo.with(Techniques.FadeIn).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                exitOverlay.setVisibility(View.VISIBLE);
            }
        }).duration(500).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                closeTask.run();
            }
        }).playOn(exitOverlay);


        return true;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Dismisses only while the activity is not finishing, since the delayed runnables that call
     * this can fire after finish.
     */
    private void dismissDialogIfShowing(AlertDialog dialog) {
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * In preview the next button is hidden and the bravo button fades in and opens the
     * confirmation dialog; otherwise the bravo button is hidden and the next button fades in.
     */
    private void showNextButton() {
        if (isPreviewMode()) {
            nextButton.setVisibility(View.GONE);
            bravoButton.animate().setDuration(500).alpha(1f);
            bravoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        } else {
            bravoButton.setVisibility(View.GONE);
            nextButton.animate().setDuration(500).alpha(1f);
        }
    }

    /**
     * Both dialog buttons act after 300 ms; confirm hides the bravo button before recording, so it
     * cannot be pressed again while the save runs.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View exitView = LayoutInflater.from(this).inflate(LayoutIds.dialogExit, null);
        builder.setView(exitView);
        final AlertDialog dialog = builder.create();
        exitView.findViewById(ViewIds.dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogIfShowing(dialog);
                    }
                }, 300);
            }
        });

        exitView.findViewById(ViewIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bravoButton.setVisibility(View.GONE);
                        recordBravo();
                        dismissDialogIfShowing(dialog);
                    }
                }, 300);
            }
        });

        dialog.show();
    }

    /**
     * Increments bravo on the usergames document of the puzzle id extra in a transaction. On
     * success a message shows for 2 s and the button is hidden with its listener cleared; on
     * failure the button reappears so the user can try again. The progress from showLoading is
     * dismissed either way. The document must already hold bravo, because getLong is unboxed
     * before adding 1.
     */
    private void recordBravo() {
        showLoading();

        final String puzzleId = getIntent().getStringExtra(getString(StringRes.keyPuzzleId));
        final Map<String, Object> map = new HashMap<>();
        final DocumentReference bravoRef = firestore.collection("usergames").document(puzzleId);
        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction firestoreTransaction) throws FirebaseFirestoreException {
                DocumentSnapshot documentSnapshot = firestoreTransaction.get(bravoRef);
                long bravoVal = documentSnapshot.getLong("bravo") + 1;
                map.put("bravo", bravoVal);
                firestoreTransaction.set(bravoRef, map, SetOptions.merge());
                return null;
            }
        }).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AnswerActivity.this);
                    View bravoView = LayoutInflater.from(AnswerActivity.this).inflate(LayoutIds.dialogMessage, null);
                    TextView text = (TextView) bravoView.findViewById(ViewIds.messageText);
                    text.setText(StringRes.msgBravoSent);

                    builder.setView(bravoView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.cancel();
                        }
                    }, 2000);

                    bravoButton.setVisibility(View.GONE);

                    bravoButton.setOnClickListener(null);

                    FirebaseAnalytics.getInstance(AnswerActivity.this).logEvent("SHOBDO_PORBO_OFFERED_BRAVO", null);

                } else {
                    bravoButton.setVisibility(View.VISIBLE);
                }
                AnswerActivity.this.dismissProgress();
            }


        });
    }

    /**
     * In one transaction, writes the comment under the puzzle's comments keyed by uid, puts a
     * puzzleId true flag in the user's chapterstat document named by the chapter extra, and merges
     * an empty map into the puzzle document. Success shows a message for 5 s and hides the next
     * button, and failure shows a toast; the progress is dismissed either way.
     */
    private void saveComment(final String puzzleId, final String uid, final String message) {
        showLoading();


        final int chapter = getIntent().getIntExtra(getString(StringRes.keyChapter), -1);


        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final DocumentReference puzzleRef = firestore.collection("usergames").document(puzzleId);
        final DocumentReference commentRef = firestore.collection("usergames").document(puzzleId).collection("comments").document(uid);


        final DocumentReference chapStatsRef = firestore.collection("accounts").document(userId).collection("chapterstat").document(String.valueOf(chapter));
        final Map<String, Object> comment = new HashMap<>(4);
        comment.put("time", FieldValue.serverTimestamp());
        comment.put("comment", message);
        comment.put("uid", userId);
        comment.put("time", FieldValue.serverTimestamp());
        comment.put("fName", AppSettings.getInstance().getFirstName(this));
        comment.put("lName", AppSettings.getInstance().getLastName(this));
        comment.put("lName2", AppSettings.getInstance().getSecondLastName(this));

        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction firestoreTransaction) {
                Map<String, Object> chapStatsMap = new HashMap<>(1);
                chapStatsMap.put(puzzleId, true);


                Map<String, Object> puzzleUpdate = new HashMap<>(2);
                firestoreTransaction.set(puzzleRef, puzzleUpdate, SetOptions.merge());
                firestoreTransaction.set(commentRef, comment, SetOptions.merge());
                firestoreTransaction.set(chapStatsRef, chapStatsMap, SetOptions.merge());
                return null;
            }
        }).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AnswerActivity.this);
                    View bravoView = LayoutInflater.from(AnswerActivity.this).inflate(LayoutIds.dialogMessage, null);
                    TextView text = (TextView) bravoView.findViewById(ViewIds.messageText);
                    text.setText(StringRes.msgCommentSaved);

                    builder.setView(bravoView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    nextButton.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogIfShowing(dialog);
                        }
                    }, 5000);

                } else {
                    Toast.makeText(AnswerActivity.this, StringRes.msgCommentFailed, Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
        });
    }

    /**
     * The header height is the screen height minus the square grid (dw / 8 * 8 equals the width)
     * and 60 dp: a 1080 × 2340 screen where 60 dp is 180 px gives 2340 − 1260 = 1080, and the star
     * row gets half of that, 540.
     */
    private void resizeViews() {
        float dw = getResources().getDisplayMetrics().widthPixels;
        float wH = dw / 8 * 8;
        float xH = getResources().getDisplayMetrics().heightPixels - (wH + CommonUtils.dpToPx(getResources(), 60));
        int yH = (int) xH;
        headerImage.getLayoutParams().height = yH;


        RelativeLayout bonus = (RelativeLayout) findViewById(ViewIds.bonusLayout);

        View starRow = findViewById(ViewIds.starRow);
        starRow.getLayoutParams().height = (int) (xH / 2);
        bonus.getLayoutParams().height = yH;
        TextView textView = (TextView) findViewById(ViewIds.bonusText);
        // Bonus text size is the toolbar height divided by 1.618, set in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbar.getHeight() / 1.618f);
        float nH = (xH - toolbar.getHeight()) / 3f;
        int imgHeight = (int) (getResources().getDisplayMetrics().widthPixels / 6f);
        // The spark size is a sixth of the width, capped at a third of the header minus the
        // toolbar: 180 px against (1080 − 168) / 3 = 304 keeps 180.
        imgHeight = imgHeight > nH ? (int) nH : imgHeight;

        sparkOne.getLayoutParams().width = imgHeight;
        sparkOne.getLayoutParams().height = imgHeight;
        sparkTwo.getLayoutParams().width = imgHeight;
        sparkTwo.getLayoutParams().height = imgHeight;
        sparkThree.getLayoutParams().width = imgHeight;
        sparkThree.getLayoutParams().height = imgHeight;
        // The fourth spark is sized and shown only outside preview mode.
        if (!isPreviewMode()) {
            sparkFour.getLayoutParams().width = imgHeight;
            sparkFour.getLayoutParams().height = imgHeight;
            sparkFour.setVisibility(View.VISIBLE);
        }
        starRow.setVisibility(View.VISIBLE);
    }

    /**
     * Star count and truncated percentage produced by computeScore.
     */
    private static class ScoreResult {
        int stars;
        int percent;
    }

    /**
     * Completion callback for both save paths; showScoreResult hides the loading overlay and
     * starts the reveal on success and shows the retry Snackbar on failure.
     */
    private interface SaveCallback {
        void onFailure(Exception ex);

        void onSuccess();
    }

    /**
     * Receives the comment typed into RatingDialog in preview mode; openPuzzle forwards it to
     * saveComment.
     */
    public interface InputCallback {
        void onInput(String comment);
    }


}
