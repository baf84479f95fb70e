/*
 * Shows a player's stored answer for a crossword game next to the system answer, with a score
 * where one applies. onStart refreshes the Firebase ID token, then enqueueAnswerWorker reads a
 * cached SavedAnswer or runs UttoronAnswerWorker to get one from the server, and fetchGameConfig
 * loads the game's SessionMeta from Firestore. prepareAnswerDisplay and renderAnswer snap the
 * board; fetchAnswerFile then downloads answer.json from Firebase Storage and picks one of three
 * reveal animations. Board cells live in 64-slot arrays indexed as x + y * 8, and the failures
 * checked along this chain close the activity.
 */
package com.talmelio.v2.activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.talmelio.v2.widget.ClueViewer;
import com.talmelio.v2.widget.CrossSnapAnswerView;
import com.talmelio.v2.widget.UttoronScoreTrackView;

import app.puzzle.SessionMeta;
import app.puzzle.PuzzleScore;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.DataSync;
import app.puzzle.util.PuzzleKeys;
import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import bangla.text.BanglaTextHelper;

import game.model.Answer;
import game.model.Clue;
import game.model.RoundResult;

import com.talmelio.bongcrossword.BaseActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.ServerResponse;
import server.SavedAnswer;
import server.UserAnswers;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import callback.DataException;
import callback.LoadCallback;
import callback.ObjectListener;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import puzzle.AnswerData;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class AnswerDisplayActivity extends BaseActivity {

    private Toolbar toolbar;
    private CrossSnapAnswerView crossSnapView;
    private UttoronScoreTrackView scoreTrackView;
    private ClueViewer clueViewer;
    private View overlayView;
    /**
     * Shared DataLoader instance that fetchAnswerFile uses to load answer.json.
     */
    private DataLoader downloader = DataLoader.getInstance();

    /**
     * Stays null until loadInterstitialAd succeeds; in that case showInterstitialThenExit finishes
     * without showing an ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Clears the board and plays the snap animation for meta's view stamp. The answer file is
     * fetched only after the animation reports done, so the reveal starts on a settled board. A
     * null answer means the player never answered and leads to the plain solution view.
     */
    private void renderAnswer(final RoundResult answer, final SessionMeta meta) {
        crossSnapView.resetBoard();
        crossSnapView.snapAndFinish(meta.getViewStamp(), new CrossSnapAnswerView.SnapDoneListener() {
            @Override
            public void onSnapDone() {
                crossSnapView.hideActiveBoxes();
                fetchAnswerFile(answer, meta);
            }
        });

    }

    /**
     * The uid parameter receives the ID token from onStart. A SavedAnswer cached under
     * buildCacheKey() skips the network. Otherwise a one-time UttoronAnswerWorker is queued and
     * observed. Both paths end in fetchGameConfig.
     */
    private void enqueueAnswerWorker(final String uid) {
        DataSync.getInstance().loadObject(this, buildCacheKey(), SavedAnswer.class, new ObjectListener() {
            @Override
            public void onSuccess(Object model) {
                handleSaved((SavedAnswer) model);
            }

            @Override
            public void onError(DataException exception) {

                // doWork reads these three keys by name, so they must match its getString calls.
                androidx.work.Data inputData = new androidx.work.Data.Builder()
                        .putString("uid", uid)
                        .putString("gameId", getGameId())
                        .putString("cacheKey", buildCacheKey())
                        .build();

                // The job waits in WorkManager until a network connection exists instead of
                // running and failing offline.
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                WorkRequest checkWork =
                        new OneTimeWorkRequest.Builder(UttoronAnswerWorker.class)
                                .setInputData(inputData)
                                .setConstraints(constraints)
                                .build();

                WorkManager.getInstance(getApplicationContext()).enqueue(checkWork);
                // Observing LiveData with this activity as owner delivers state changes on the
                // main thread and drops the observer when the activity is destroyed, so the
                // callback can safely reach the UI chain.
                WorkManager.getInstance(getApplicationContext()).getWorkInfoByIdLiveData(checkWork.getId())
                        .observe(AnswerDisplayActivity.this, new Observer() {
                            @Override
                            public void onChanged(final Object obj) {
                                handleWorkInfo((WorkInfo) obj);
                            }

                            public void handleWorkInfo(WorkInfo workInfo) {
                                // Only terminal states act; ENQUEUED, RUNNING and BLOCKED updates
                                // are ignored. SUCCEEDED carries the SavedAnswer as JSON under
                                // "serverResult", which both success branches of doWork write.
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {

                                    String result = workInfo.getOutputData().getString("serverResult");
                                    SavedAnswer savedAnswer = new Gson()
                                            .fromJson(result, SavedAnswer.class);
                                    fetchGameConfig(savedAnswer);

                                } else if ((workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) || (workInfo != null && workInfo.getState() == WorkInfo.State.CANCELLED)) {
                                    // FAILED and CANCELLED close the screen because no answer is
                                    // available to show.
                                    exitScreen();
                                }
                            }
                        });
            }

            // A cache hit is marked checked. prepareAnswerDisplay turns that flag into
            // scoresAvailable, which selects the scored animation.
            public void handleSaved(SavedAnswer savedAnswer) {
                savedAnswer.setChecked(true);
                fetchGameConfig(savedAnswer);
            }
        });

    }

    private void exitScreen() {
        finish();
    }

    /**
     * The worker caches its result under this same key, so enqueueAnswerWorker can find it on a
     * later start.
     */
    private String buildCacheKey() {
        return PuzzleKeys.todayKey() + "-" + getGameId();
    }

    /**
     * Read from the launching intent under the key in StringRes.gameIdKey. It is used for the
     * cache key, the worker input and the storage path.
     */
    private String getGameId() {
        return getIntent().getStringExtra(getString(StringRes.gameIdKey));
    }

    private boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Loads this game's answer.json through the DataLoader. On success it builds the x and y clue
     * lookups, routes clue taps to the clue viewer and rebuilds the 64-cell model answer. It then
     * shows the bare solution when answer is null. Otherwise it scores the player's answer and
     * animates it with or without the score.
     */
    private void fetchAnswerFile(final RoundResult answer, final SessionMeta meta) {

        final String path = PuzzleKeys.uttoronPath(this,
                getGameId()) + "/answer.json";
        final StorageReference ansFile = FirebaseStorage.getInstance().getReference(path);
        downloader.load(PuzzleKeys.yesterdayKeyInt(), this, ansFile, path,
                AnswerData.class, new LoadCallback() {

                    @Override
                    public void onResult(Object data, Exception ex) {
                        handleResult((AnswerData) data, ex);
                    }

                    // A null puzzle ends the screen. The exception argument is not inspected.
                    public void handleResult(AnswerData puzzle, Exception ex) {

                        if (puzzle != null) {

                            final SparseArray xHints = buildClueHints(
                                    puzzle.getClues(), "x");
                            final SparseArray yHints = buildClueHints(
                                    puzzle.getClues(), "y");
                            crossSnapView
                                    .setClueSelectionListener(new CrossSnapAnswerView.ClueSelectionListener() {
                                        @Override
                                        public void onClueSelected(int pos,
                                                                 String fillTag, String qNo) {
                                            // A fillTag of "x", in any case, reads the x hints;
                                            // any other tag reads the y hints. A pos with no clue
                                            // yields null.
                                            String hint = (String) ("x"
                                                    .equalsIgnoreCase(fillTag) ? xHints
                                                    : yHints).get(pos);
                                            showClue(hint, qNo);
                                        }
                                    });

                            // The list is rebuilt at 64 entries because buildScoreModel reads it
                            // with the same cell index i as displayData.
                            final List<Answer> modelByChar = CommonUtils.rebuildAnswerList(64, puzzle.getModelByChar());

                            if (answer == null) {
                                int[] displayData = new int[64];
                                char[] padded = CommonUtils.getInstance().toPaddedBinary(
                                        meta.getViewStamp());
                                // '1' marks a playable cell: shown as unanswered (10), others blocked (-1)
                                for (int i = 0; i < padded.length; i++) {
                                    if (padded[i] == '1') {
                                        displayData[i] = 10;
                                    } else {
                                        displayData[i] = -1;
                                    }
                                }
                                showSolutionAnimation(displayData, modelByChar);
                            } else {
                                // buildScoreModel already hands the model to scoreTrackView before
                                // either animation starts.
                                final PuzzleScore score = buildScoreModel(answer, modelByChar, meta);

                                // Scores are available only when the saved answer was checked; see
                                // prepareAnswerDisplay and handleSaved.
                                if (answer.isScoresAvailable()) {
                                    animateScoredAnswer(score, answer, modelByChar);
                                } else {
                                    animateUnscoredAnswer(score, answer, modelByChar);
                                }
                            }

                        } else {
                            showErrorAndFinish("System answer unavailable!");
                        }

                    }
                });

    }

    /**
     * Sets the target score first, so the track shows it before any animation. A not-answered
     * record renders with a null answer. Otherwise the saved answer strings become a RoundResult
     * with answers, bonus, score and safe cells, and scoresAvailable comes from the checked flag.
     */
    private void prepareAnswerDisplay(SessionMeta meta, SavedAnswer savedAnswer) {

        scoreTrackView.setTargetScore(meta.getMinScr());

        if (savedAnswer.isNotAnswered()) {
            renderAnswer(null, meta);
        } else {

            final RoundResult result = new RoundResult();
            result.setAnswers(CommonUtils.buildAnswersFromStrings(savedAnswer.getUserAnswers().getAnswers()));
            result.setScoresAvailable(savedAnswer.isChecked());
            result.setBonus(savedAnswer.getBonus());
            result.setScore(savedAnswer.getScore());
            result.setSafeCells(savedAnswer.getUserAnswers().getSafeCells());
            renderAnswer(result, meta);
        }
    }

    /**
     * Reads the game's SessionMeta from the "uttoron2" collection under PuzzleKeys.yesterdayKey()
     * and this game id. The listener is bound to the activity, so Play services removes it when
     * the activity stops. A failed task or a missing document ends the screen.
     */
    private void fetchGameConfig(final SavedAnswer savedAnswer) {
        String id = getIntent().getStringExtra(getString(StringRes.gameIdKey));
        firestore.collection("uttoron2").document(PuzzleKeys.yesterdayKey())
                .collection("games").document(id).get()
                .addOnCompleteListener(this, new OnCompleteListener() {

                    @Override
                    public void onComplete(Task task) {

                        if (task.isSuccessful()
                                && ((DocumentSnapshot) task.getResult()).exists()) {

                            prepareAnswerDisplay(
                                    ((DocumentSnapshot) task.getResult())
                                            .toObject(SessionMeta.class), savedAnswer);
                        } else {
                            showErrorAndFinish("Uttoron Game Configs loading failed!");
                        }

                    }
                });
    }

    /**
     * Shows the StringRes.loadError toast and then closes the activity.
     */
    private void showErrorAndFinish(String errorMsg) {
        Toast.makeText(this, StringRes.loadError,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Grades each playable cell of the view stamp and fills display codes for the board reveal.
     * The score is the truncated percentage of playable cells that earned a point. Example: 4
     * playable cells with 2 correct, 1 wrong but safe and 1 empty and not safe give totalScore 3
     * and (int)(3 / 4 * 100) = 75. With no playable cells, 0 / 0 is NaN in float arithmetic and
     * the int cast gives 0.
     */
    private PuzzleScore buildScoreModel(RoundResult answer, List<Answer> modelsByChar, SessionMeta meta) {
        final char[] padded = CommonUtils.getInstance().toPaddedBinary(
                meta.getViewStamp());
        float totalScore = 0;
        float size = 0;
        final List<Answer> answers = answer.getAnswers();
        final int[] displayData = new int[64];
        final List<String> safeCells = answer.getSafeCells() == null ? new ArrayList<String>() : answer.getSafeCells();

        // Display codes: 10 unanswered, 20 wrong, 30 correct, -1 blocked
        for (int i = 0; i < padded.length; ++i) {
            if (padded[i] == '1') {
                size++;
                // answers and modelsByChar must each hold an entry at every playable index. Safe
                // cells are stored as index strings, so cell 12 matches the entry "12".
                String val = answers.get(i).getValue();
                // A safe cell scores a point whatever was entered
                boolean isSafe = safeCells.contains(String.valueOf(i));
                // An empty entry is shown as unanswered, but it still earns a point below if the
                // cell is safe.
                if (TextUtils.isEmpty(val)) {
                    displayData[i] = 10;
                } else if (BanglaTextHelper.matchesRule(val, modelsByChar.get(i))) {
                    totalScore++;
                    displayData[i] = 30;
                    // A correct cell scores once. Clearing isSafe stops a safe cell from adding a
                    // second point.
                    isSafe = false;
                } else {
                    displayData[i] = 20;
                }
                if (isSafe) {
                    totalScore++;
                }
            } else {
                displayData[i] = -1;
            }
        }

        PuzzleScore score = new PuzzleScore();
        score.setBonus(meta.getBns());
        score.setMinScore(meta.getMinScr());
        score.setScore((int) ((totalScore / size) * 100));
        score.setSize(size);
        score.setDisplayData(displayData);
        score.setSafeCells(answer.getSafeCells());
        // Hands the model to the score track at once; animateScoredAnswer sets it again before
        // animating.
        scoreTrackView.setDisplayModel(score);
        return score;
    }

    /**
     * Maps each clue whose fill matches cellFill, ignoring case, to its cell index x + y * 8, so a
     * clue at x = 3, y = 2 is keyed 19. Keeping x and y clues in separate arrays lets one cell
     * carry both. A second clue with the same fill on one cell replaces the first, as
     * SparseArray.put overwrites.
     */
    private SparseArray buildClueHints(List<Clue> clues, String cellFill) {
        SparseArray hints = new SparseArray<>();
        for (Clue clue : clues) {
            if (cellFill.equalsIgnoreCase(clue.getFill())) {
                int qNo = clue.getX() + (clue.getY() * 8);
                hints.put(qNo, clue.getHint());
            }
        }
        return hints;
    }

    /**
     * Loads an interstitial using the unit id in StringRes.interstitialAdUnitId. The loaded ad is
     * stored for showInterstitialThenExit; a load failure leaves the field null.
     */
    private void loadInterstitialAd() {

        InterstitialAd.load(
                this, getString(StringRes.interstitialAdUnitId),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                    public void handleLoaded(InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        handleLoaded(interstitialAd);
                    }
                });
    }


    private void showClue(String clue, String qNo) {
        clueViewer.showClue(qNo, clue);
    }

    /**
     * Fades the overlay in over 500 ms. It then shows the interstitial if one loaded and finishes
     * the activity when the ad is dismissed or fails to show; with no ad it finishes at once.
     * Returns true so onOptionsItemSelected can report the item as handled.
     */
    private boolean showInterstitialThenExit() {
        Runnable runTask = new Runnable() {
            @Override
            public void run() {
                if (interstitialAd == null) {
                    exitScreen();
                    return;
                }
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        exitScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        exitScreen();
                    }
                });
                interstitialAd.show(AnswerDisplayActivity.this);
            }
        };

        YoYo.with(Techniques.FadeIn)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // bringToFront comes before making the overlay visible so it covers the
                        // board and score views during the fade.
                        overlayView.bringToFront();
                        overlayView.setVisibility(View.VISIBLE);
                    }
                })
                .duration(500).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                runTask.run();
            }
        }).playOn(overlayView);

        return true;
    }

    /**
     * Marks the safe cells on the board and, once the circles are hidden, starts the reveal with
     * scoreTrackView as the step listener and runs the score animation. The onScoreComplete
     * listener set in onCreate then enables selection and shows the hint.
     */
    private void animateScoredAnswer(final PuzzleScore score, final RoundResult answer,
                                     final List<Answer> models) {
        crossSnapView.setAnswerAnimStepListener(scoreTrackView);
        crossSnapView.setClues(answer.getSafeCells());
        crossSnapView.hideCircles(new Runnable() {
            @Override
            public void run() {
                crossSnapView.startReveal(score.getDisplayData(), answer.getAnswers(), models);
                scoreTrackView.setDisplayModel(score);
                scoreTrackView.setTargetScore(score.getMinScore());
                scoreTrackView.startScoreAnimation();
            }
        });
    }

    /**
     * Used when the answer was not checked: the board gets its display codes directly and no score
     * animation is started here.
     */
    private void animateUnscoredAnswer(final PuzzleScore score, final RoundResult answer,
                                       final List<Answer> models) {
        crossSnapView.setAnswerAnimStepListener(scoreTrackView);
        crossSnapView.setClues(answer.getSafeCells());
        crossSnapView.hideCircles(new Runnable() {
            @Override
            public void run() {
                crossSnapView.showBoard(score.getDisplayData(), answer
                        .getAnswers(), models);
            }
        });
    }

    /**
     * The no-answer path. After the circles are hidden it shows the model solution with
     * showAltBoard, hides the score track and shows the not-answered view. 500 ms later it shows
     * the answer hint and enables cell selection.
     */
    private void showSolutionAnimation(final int[] displayData,
                                       final List<Answer> modelsByChar) {

        crossSnapView.setAnswerAnimStepListener(scoreTrackView);
        crossSnapView.hideCircles(new Runnable() {
            @Override
            public void run() {
                crossSnapView.showAltBoard(displayData,
                        modelsByChar);
                scoreTrackView.setVisibility(View.GONE);
                findViewById(ViewIds.notAnsweredView)
                        .setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showClue(getString(StringRes.answerHint),
                                getString(StringRes.answerHintTitle));
                        crossSnapView.enableSelection();
                    }
                }, 500);

            }
        });
    }

    @Override
    protected void onAdsEnabledChanged(boolean isFreeUser) {
        // purchased is inherited from BaseActivity. An ad is loaded only when it is false, and any
        // exception from loading is swallowed so the screen still works without ads.
        if (!purchased) {
            try {
                loadInterstitialAd();
            } catch (Exception e) {
                // No ops
            }
        }
    }

    @Override
    public void onBillingChecked(boolean isFullyLoaded) {

    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showInterstitialThenExit();
        } else {
            exitScreen();
        }
    }

    /**
     * Inflates the layout, sets up the toolbar with up navigation and binds the board, score
     * track, clue viewer and overlay. The grid container is made square at the screen width less
     * the dpToPx(6) margin on each side. The score card gets the same width; with an 18 px margin
     * on a 1080 px screen, 1080 - 36 = 1044 px.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAnswerDisplay);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringRes.answerScreenTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        crossSnapView = (CrossSnapAnswerView) findViewById(ViewIds.crossSnapAnswerView);
        scoreTrackView = (UttoronScoreTrackView) findViewById(ViewIds.scoreTrackView);
        clueViewer = (ClueViewer) findViewById(ViewIds.clueViewer);
        clueViewer.bindViews();
        clueViewer.setCloseListener(new ClueViewer.CloseListener() {
            @Override
            public void onClose() {
                // Closing the clue viewer clears the board's current selection.
                crossSnapView.clearSelection();
            }
        });

        overlayView = findViewById(ViewIds.overlay);

        View view = findViewById(ViewIds.gridContainer);

        float margin = CommonUtils.dpToPx(getResources(), 6);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float viewSize = screenWidth - margin - margin;

        // When the score animation finishes, cell selection is enabled and the answer hint appears
        // 500 ms later.
        scoreTrackView.setDisplayListener(new UttoronScoreTrackView.DisplayListener() {
            @Override
            public void onScoreComplete() {
                crossSnapView.enableSelection();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showClue(getString(StringRes.answerHint),
                                getString(StringRes.answerHintTitle));
                    }
                }, 500);
            }
        });

        // onCreate runs before the first layout pass, so editing the params here takes effect
        // without a requestLayout call.
        view.getLayoutParams().width = (int) viewSize;
        view.getLayoutParams().height = (int) viewSize;

        view = findViewById(ViewIds.scoreCard);
        view.getLayoutParams().width = (int) viewSize;

        crossSnapView.setVisibility(View.VISIBLE);

        overridePendingTransition(AttrIds.enter,
                AttrIds.exit);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (hasUnsavedChanges()) {
                return showInterstitialThenExit();
            }
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the active boxes and force-refreshes the Firebase ID token. The token string starts
     * the answer lookup, and a token failure closes the screen. Because this runs on every
     * onStart, returning to the activity repeats the whole load chain.
     */
    @Override
    public void onStart() {
        super.onStart();
        crossSnapView.showActiveBoxes();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            enqueueAnswerWorker(((GetTokenResult) task.getResult()).getToken());
                        } else {
                            finish();
                        }

                    }
                });
    }

    /**
     * Background job that posts the user's and game's ids to the answer-check endpoint and turns
     * the reply into a SavedAnswer. It caches that result with DataSync under the given key and
     * returns it as JSON under "serverResult". WorkManager runs doWork on a background thread,
     * which is why it may block on the request future.
     */
    public static class UttoronAnswerWorker extends Worker {
        public UttoronAnswerWorker(
                Context context,
                WorkerParameters params) {

            super(context, params);
        }

        @Override
        public androidx.work.ListenableWorker.Result doWork() {

            // A new queue is made for each run and stopped in the finally block, so its threads do
            // not outlive the job.
            RequestQueue queue = Volley
                    .newRequestQueue(getApplicationContext());
            final RequestFuture future = RequestFuture.newFuture();

            // The future serves as both success and error listener. future.get therefore returns
            // the response body or throws with the Volley error.
            Request request = new StringRequest(Request.Method.POST, "https://functions.example/checkUttoronAnswer",
                    future, future) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", getInputData().getString("uid"));
                    params.put("gameId", getInputData().getString("gameId"));
                    return params;
                }

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    Log.d("ANSSUB", "Resp network:" + new String(response.data));
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<>(1);

                    headers.put("Content-Type",
                            "application/x-www-form-urlencoded");

                    return headers;
                }
            };

            // 10 s timeout, no retries and backoff multiplier 1. future.get also waits at most 10
            // s, so a hung request fails the job instead of stalling it.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    10000,
                    0,
                    1.0F);

            request.setRetryPolicy(policy);
            queue.add(request);

            DataSync dataSync = DataSync.getInstance();
            String cacheKey = getInputData().getString("cacheKey");

            try {
                String result = (String) future.get(
                        10000L,
                        TimeUnit.MILLISECONDS);
                Log.d("ANSSUB", "Resp check:" + result);

                try {
                    Gson gson = new Gson();
                    ServerResponse response = gson.fromJson(result,
                            ServerResponse.class);

                    // Status 4004 becomes a not-answered SavedAnswer(0, 0), which leads the
                    // activity to the bare solution. Status 4000 carries answers, and any other
                    // status fails the job.
                    if (response.getStatus() == 4004) {
                        SavedAnswer model = new SavedAnswer(0, 0);
                        model.setNotAnswered(true);
                        result = gson.toJson(model);
                        androidx.work.Data output = new androidx.work.Data.Builder()
                                .putString("serverResult", result)
                                .build();

                        // Cached with PuzzleKeys.todayKeyInt() under the key that
                        // enqueueAnswerWorker looks up.
                        dataSync.saveObject(getApplicationContext(),
                                cacheKey,
                                PuzzleKeys.todayKeyInt(), model, null);
                        return androidx.work.ListenableWorker.Result.success(output);
                    } else if (response.getStatus() == 4000) {
                        // uans is a JSON string nested inside the response, so it is parsed a
                        // second time into UserAnswers.
                        String answersJson = response.getResult().getUans();
                        UserAnswers answers = gson.fromJson(answersJson,
                                UserAnswers.class);
                        SavedAnswer model = response.getResult()
                                .toCrosswordResult();
                        model.setUserAnswers(answers);
                        // The checked flag from the server decides whether the activity later
                        // animates a score.
                        model.setChecked(response.isChecked());

                        result = gson.toJson(model);
                        androidx.work.Data output = new androidx.work.Data.Builder()
                                .putString("serverResult", result)
                                .build();

                        dataSync.saveObject(getApplicationContext(),
                                cacheKey,
                                PuzzleKeys.todayKeyInt(), model, null);
                        return androidx.work.ListenableWorker.Result.success(output);
                    } else {
                        return androidx.work.ListenableWorker.Result.failure();
                    }
                } catch (Exception e) {
                    // A parse failure or a missing result fails the job, which the activity treats
                    // as a reason to close.
                    return androidx.work.ListenableWorker.Result.failure();
                }

            } catch (Exception e) {
                // Timeouts, interruptions and Volley errors raised by future.get end here and fail
                // the job.
                e.printStackTrace();
                Log.d("ANSSUB", "Err:" + e.getMessage());
                return androidx.work.ListenableWorker.Result.failure();
            } finally {
                queue.stop();
            }
        }
    }

}
