/*
 * Shows a finished crossword with its answers filled in and, for a signed-in user, the saved
 * result and score for that game. onPuzzleLoaded picks one of three paths. A user-made game reads
 * its review record and lists either plain or flagged clues. A continue action loads the answer
 * file stored under the intent's game id, and any other action loads yesterday's answer file.
 * Answers reach the grid through showPuzzleResult, which calls fetchSavedGame to read the stored
 * result, merge it with scores from DataSync and end in showResultState or showCheckAnswerButton.
 * The clue list saved by showClues is read by all three render methods, so it must be set before
 * any of them runs.
 */
package com.talmelio.bongcrossword.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talmelio.bongcrossword.AnswerActivity;
import com.talmelio.v2.activity.AnswerDisplayActivity;
import com.talmelio.v2.activity.GameEditHomeActivity;

import com.google.gson.Gson;

import adapter.AnswerSource;
import adapter.GridAdapter;

import app.cache.CacheManager;

import app.puzzle.CellOption;
import app.puzzle.PuzzleDraft;
import app.puzzle.PuzzleReview;
import app.puzzle.UserProfile;

import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.DataSync;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import app.res.ids.AttrIds;
import app.res.ids.ColorRes;
import app.res.ids.IntegerRes;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import bangla.text.AvatarGenerator;

import game.model.Clue;
import game.model.QuestionResult;
import game.model.RoundResult;

import puzzle.AnswerData;
import puzzle.GridSize;
import puzzle.Puzzle;

import callback.CompletionCallback;
import callback.DataException;
import callback.LoadCallback;
import callback.ObjectListener;

import listener.ItemClickListener;

import java.util.List;

/**
 * Read-only solution screen built on PuzzleFragment. Fields such as gridAdapter, rootView,
 * touchArea, progressBar, firestore, storage, storageRef, draftData, leftPanel and rightPanel are
 * inherited rather than declared here. The ItemClickListener callback is implemented but does
 * nothing.
 */
public class FragmentYesterdaySolution extends PuzzleFragment implements ItemClickListener {

    private View progressPanel;
    /**
     * Raw list whose elements are cast to Clue on each read. showClues replaces it, and the render
     * methods index it by position.
     */
    private List clues;
    private AppCompatImageView statusBadge;
    private TextView statusView;
    private TextView scoreLabel;
    private TextView timeLabel;
    private View checkAnswerButton;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. It only runs the two-second delayed launches after a check-answer tap.
     */
    private Handler uiHandler = new Handler();
    private DataLoader dataLoader = DataLoader.getInstance();

    /**
     * Does nothing for user-made games. For a continue action it reads
     * accounts/<uid>/utogames/<intent game id> as a QuestionResult and hands it to fetchScores.
     * Otherwise it reads <accounts key>/<uid>/games/<gameId> as a RoundResult and hands it to
     * fetchScoresThenShow. Without a signed-in user it returns before any request, so neither the
     * result panel nor the no-result panel appears.
     */
    private void fetchSavedGame(int gameId, Puzzle cross) {
        if (!cross.isUserGame()) {
            if (isContinueAction()) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) return;
                // The listener is registered against the host activity, so Play services Tasks
                // drops it when that activity stops and late results are not delivered to a
                // stopped screen.
                firestore
                        .collection("accounts")
                        .document(user.getUid())
                        .collection("utogames")
                        .document(getGameId())
                        .get().addOnCompleteListener(getHostActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // A failed read and a missing document are handled alike, and both pass a
                        // null result onward.
                        if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                            QuestionResult result = ((DocumentSnapshot) task.getResult()).toObject(QuestionResult.class);
                            fetchScores(result, cross);
                        } else {
                            // Without a saved result the game's own scores are still fetched.
                            fetchScores(null, cross);
                        }
                    }
                });
            } else {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) return;
            firestore
                    .collection(PrefKeys.getInstance().accountsKey())
                    .document(user.getUid())
                    .collection("games")
                    .document(String.valueOf(gameId))
                    .get().addOnCompleteListener(getHostActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                        RoundResult result = ((DocumentSnapshot) task.getResult()).toObject(RoundResult.class);
                        // The int date or game id is passed on unchanged, because
                        // fetchScoresThenShow builds its own DataSync key from it.
                        fetchScoresThenShow(gameId, result, cross);
                    } else {
                        fetchScoresThenShow(gameId, null, cross);
                    }
                }
            });
        }
        }
    }

    /**
     * Read from the host intent on every call. The result is null when the extra is absent and is
     * used as a Firestore document id and a storage path segment.
     */
    private String getGameId() {
        return getHostActivity().getIntent().getStringExtra(getString(StringRes.extraGameId));
    }

    /**
     * Before rebuilding a reported game for editing, it checks in the background whether a draft
     * is already cached under the same key that uploadDraft writes. If one exists, showNotice is
     * shown and the existing draft is left untouched. Otherwise the game is rebuilt from storage.
     * The loading indicator started here stays up until showNotice, an error toast or
     * openGameEditHome dismisses it.
     */
    private void loadDraftPuzzle(final PuzzleReview puzzleReview, final String gameId) {
        showDefaultLoading();
        final CacheManager cacheManager = CacheManager.getInstance(getContext());
        new AsyncTask<String, Void, PuzzleDraft>() {
            @Override
            protected PuzzleDraft doInBackground(String... params) {
                String draftKey = params[0];
                String data = cacheManager.getDataByKey(draftKey);
                if (data != null) {
                    // The cached value is JSON written by uploadDraft with Gson, so it is read
                    // back with the same mapping.
                    return new Gson().fromJson(data, PuzzleDraft.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(PuzzleDraft draft) {
                if (draft == null) {
                    loadUserGameFromStorage(puzzleReview, gameId);
                } else {
                    showNotice();
                }
            }
        }.execute("draftcross");
    }

    /**
     * Renders nothing at all when no user is signed in. showClues must come before renderClues
     * because renderClues reads the clues field. The answer list is built with a fixed size of 64
     * from draftData, unlike the answer-file paths, which size it as columns times rows.
     */
    private void showPuzzleClues(Puzzle cross) {
        int dateId = getLoadType();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            showClues(cross.getClues());
            renderClues();
            showPuzzleResult(cross, dateId, CommonUtils.buildAnswerList(64, draftData));
        }
    }

    /**
     * Same as showPuzzleClues but without the sign-in check. Clues whose index appears in issues
     * are highlighted.
     */
    private void showPuzzleWithIssues(Puzzle cross, List issues) {
        int dateId = getLoadType();
        showClues(cross.getClues());
        renderCluesWithIssues(issues);
        showPuzzleResult(cross, dateId, CommonUtils.buildAnswerList(64, draftData));
    }

    /**
     * Titles the screen with yesterday's formatted date and loads that day's answer file through
     * DataLoader, keyed by the current load type. For an 8 by 8 grid the per-character model is
     * rebuilt into a 64-entry list for the board, and the per-clue model fills the clue rows. A
     * null answer still reaches showPuzzleResult, which then only hides the progress views and
     * skips the saved-result lookup.
     */
    private void loadLocalPuzzle(final Puzzle cross) {
        // Integer.valueOf throws NumberFormatException if the yesterday key is not a decimal
        // number.
        final int yesterday = Integer.valueOf(PuzzleKeys.yesterdayKey());
        String date = CommonUtils.getInstance().formatDateSlash(getAppContext(), yesterday);
        setActionBarTitle(getString(StringRes.yesterdaySolutionTitle) + " (" + date + ")");
        String filePath = PuzzleKeys.yesterdayCrosswordsPath(getAppContext()) + "/answer.json";
        // Overwrites the inherited storageRef field, so it points at the answer file from here on.
        storageRef = storage.getReference(filePath);
        dataLoader.load(getLoadType(), getHostActivity(),
                storageRef, filePath, AnswerData.class, new LoadCallback() {
                    @Override
                    public void onResult(Object data, Exception e) {
                        handleResult((AnswerData) data, e);
                    }

                    public void handleResult(AnswerData answer, Exception e) {
                        if (answer != null) {
                            showPuzzleResult(cross, yesterday, CommonUtils.rebuildAnswerList(gridSize.getCols() * gridSize.getRows(), answer.getModelByChar()));
                            // renderCluesWithAnswers reads one entry per clue by index, so the
                            // per-clue model needs at least as many entries as there are clues.
                            renderCluesWithAnswers(answer.getModelByClue());
                        } else {
                            showPuzzleResult(cross, yesterday, null);
                        }
                    }
                });
    }

    /**
     * Same flow as loadLocalPuzzle, but the answer file comes from the path built for the intent's
     * game id. The title date is always yesterday's, whatever the load type.
     */
    private void loadRemoteAnswer(final Puzzle cross) {
        String date = CommonUtils.getInstance().formatDateSlash(getAppContext(), PuzzleKeys.yesterdayKeyInt());
        setActionBarTitle(getString(StringRes.uttoronAnswerTitle) + " (" + date + ")");
        String filePath = PuzzleKeys.uttoronPath(getAppContext(), getGameId()) + "/answer.json";
        storageRef = storage.getReference(filePath);
        dataLoader.load(getLoadType(), getHostActivity(), storageRef, filePath, AnswerData.class, new LoadCallback() {
            @Override
            public void onResult(Object data, Exception e) {
                handleResult((AnswerData) data, e);
            }

            public void handleResult(AnswerData answer, Exception e) {
                if (answer != null) {
                    showPuzzleResult(cross, PuzzleKeys.yesterdayKeyInt(), CommonUtils.rebuildAnswerList(
                            gridSize.getCols() * gridSize.getRows(), answer.getModelByChar()));
                    renderCluesWithAnswers(answer.getModelByClue());
                } else {
                    showPuzzleResult(cross, PuzzleKeys.yesterdayKeyInt(), null);
                }
            }
        });
    }

    /**
     * Reads usergames/<webId> as a PuzzleReview and passes it to showReportedGame. On failure or a
     * missing document nothing further happens, so neither clues nor answers are drawn.
     */
    private void loadUserGameFromFirestore(final Puzzle cross) {
        FirebaseFirestore.getInstance().collection("usergames")
                .document(cross.getWebId())
                .get().addOnCompleteListener(getHostActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                    PuzzleReview review = ((DocumentSnapshot) task.getResult()).toObject(PuzzleReview.class);
                    showReportedGame(review, cross);
                }
            }
        });
    }

    /**
     * Downloads the stored game for the review's user and game id, then prepares it for editing.
     * Clues listed in the review's issues and cells listed in its invalid cells are blanked. The
     * version is set from the backup count and the web id from gameId, and the draft is passed to
     * uploadDraft. If no draft arrives, the loading indicator is dismissed and an error toast is
     * shown.
     */
    private void loadUserGameFromStorage(final PuzzleReview puzzleReview, final String gameId) {
        String filePath = "bongcrossword/prod/usergames/" + puzzleReview.getUser() + "/" + gameId + "/0/game.json";
        com.google.firebase.storage.StorageReference storageRef =
                com.google.firebase.storage.FirebaseStorage.getInstance().getReference(filePath);
        DataLoader.getInstance().load(getHostActivity(),
                PuzzleDraft.class, storageRef, new LoadCallback() {
                    @Override
                    public void onResult(Object data, Exception e) {
                        handleResult((PuzzleDraft) data, e);
                    }

                    public void handleResult(PuzzleDraft draft, Exception e) {
                        if (draft != null) {
                            List<Clue> clueList = draft.getClues();
                            List<Integer> issues = puzzleReview.getIssues();
                            for (int index = 0; index < clueList.size(); ++index) {
                                // index is autoboxed to Integer, so contains matches the Integer
                                // entries of the issues list by value rather than calling
                                // remove-by-position style overloads.
                                if (issues != null && issues.contains(index)) {
                                    Clue clue = clueList.get(index);
                                    clue.setHint("");
                                    clue.setWord("");
                                }
                            }
                            if (puzzleReview.getInvalidCells() != null && puzzleReview.getInvalidCells().size() > 0) {
                                for (int index : puzzleReview.getInvalidCells()) {
                                    // Each invalid-cell index must lie within draftData. Every
                                    // element at such an index is cast to CellOption, and its
                                    // value, alternate value and alternatives are all cleared.
                                    CellOption option = (CellOption) draft.getDraftData().get(index);
                                    option.setValue("");
                                    option.setAltValue("");
                                    option.setAlternatives(null);
                                }
                            }
                            // An odd backup number is rounded up to the next even version
                            int version = puzzleReview.getBackup() % 2 == 0 ? puzzleReview.getBackup() : puzzleReview.getBackup() + 1;
                            // For example, a backup of 3 gives version 4, and a backup of 4 keeps
                            // version 4.
                            draft.setVersion(version);
                            draft.setWebId(gameId);
                            uploadDraft(draft);
                        } else {
                            dismissProgress();
                            Toast.makeText(getAppContext(), "\u0995\u09bf\u099b\u09c1 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Stops loading and tells the user that a draft already exists. It does not navigate, so the
     * user stays on this screen.
     */
    private void showNotice() {
        dismissProgress();
        Toast.makeText(getContext(), "\u0986\u09aa\u09a8\u09be\u09b0 \u09a4\u09c8\u09b0\u09bf \u098f\u0995\u099f\u09bf \u0996\u09c7\u09b2\u09be\u09b0 \u0996\u09b8\u09dc\u09be \u0985\u09b8\u09ae\u09cd\u09aa\u09c2\u09b0\u09cd\u09a3 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09df \u0986\u099b\u09c7\u0964 \u0996\u09c7\u09b2\u09be\u099f\u09bf \u09b8\u09ae\u09cd\u09aa\u09c2\u09b0\u09cd\u09a3 \u0995\u09b0\u09be\u09b0 \u09aa\u09b0 \u098f\u0987 \u0996\u09c7\u09b2\u09be\u099f\u09bf \u09b8\u09ae\u09cd\u09aa\u09be\u09a6\u09a8 \u0995\u09b0\u09be \u09af\u09be\u09ac\u09c7\u0964", Toast.LENGTH_LONG).show();
    }

    /**
     * Finishing the host after the launch keeps Back from returning to this solution screen.
     */
    private void openGameEditHome() {
        dismissProgress();
        startActivity(new Intent(getAppContext(), GameEditHomeActivity.class));
        getHostActivity().finish();
    }

    /**
     * Needs a signed-in user: user.getUid() is called without a null check. The callers in
     * fetchSavedGame return early when there is no current user, and calls from elsewhere must
     * hold the same rule. The loaded remote result must be non-null on success, since it is
     * dereferenced at once.
     */
    private void fetchScoresThenShow(final int gameId, final RoundResult gameInfo, final Puzzle cross) {
        DataSync sync = DataSync.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Built from the uid and the int gameId, and kept separate from the Firestore document
        // read earlier.
        String key = PuzzleKeys.puzzlePath(getAppContext(), user.getUid(), gameId);
        sync.loadObject(getHostActivity(), key, RoundResult.class, new ObjectListener() {
            @Override
            public void onSuccess(Object data) {
                handleRemote((RoundResult) data);
            }

            public void handleRemote(RoundResult remote) {
                // Scores already on the remote record win. Otherwise the four score fields are
                // copied from the Firestore record. For example, a remote flag of false and a
                // Firestore score of 40 with the flag true show 40. When both flags are false, the
                // check-answer button is offered instead.
                if (!remote.isScoresAvailable() && gameInfo != null) {
                    remote.setScoresAvailable(gameInfo.isScoresAvailable());
                    remote.setScore(gameInfo.getScore());
                    remote.setBonus(gameInfo.getBonus());
                    remote.setStar(gameInfo.getStar());
                }
                showResultState(gameId, remote, cross);
            }

            @Override
            public void onError(DataException e) {
                // A load error shows the no-result panel, because a null result is passed on.
                showResultState(gameId, null, cross);
            }
        });
    }

    /**
     * Loads the shared record for the intent's game id. If it has no scores yet, its availability
     * flag is taken from whether the user's saved QuestionResult was checked. A load error is
     * ignored, so neither the button nor the no-result panel appears.
     */
    private void fetchScores(final QuestionResult result, final Puzzle cross) {
        DataSync sync = DataSync.getInstance();
        String key = PuzzleKeys.uttoronPath(getAppContext(), getGameId());
        sync.loadObject(getHostActivity(), key, RoundResult.class, new ObjectListener() {
            @Override
            public void onSuccess(Object data) {
                handleRemote((RoundResult) data);
            }

            public void handleRemote(RoundResult remote) {
                if (!remote.isScoresAvailable() && result != null) {
                    remote.setScoresAvailable(result.isChecked());
                }
                showCheckAnswerButton(remote, cross, result);
            }

            @Override
            public void onError(DataException error) {

            }
        });
    }

    /**
     * Used only on the continue path. When scores are unavailable it offers a check-answer button
     * that opens AnswerDisplayActivity with the game id. When scores are available it changes
     * nothing on screen. A null record shows the no-result panel.
     */
    private void showCheckAnswerButton(final RoundResult gameInfo, final Puzzle cross, final QuestionResult question) {
        // Without a grid there is nothing to check against, so no results UI is shown.
        if (gridAdapter == null) return;
        if (gameInfo != null) {
            if (!gameInfo.isScoresAvailable()) {
                touchArea.setVisibility(View.VISIBLE);
                checkAnswerButton.setVisibility(View.VISIBLE);
                checkAnswerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAnswerButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // The two-second delay keeps the progress bar visible before the launch.
                        // getHostActivity is read when the Runnable runs, not when it is posted.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getAppContext());
                                instance.logEvent("check_answer_uttoron", new Bundle());
                                Intent intent = new Intent(getAppContext(), AnswerDisplayActivity.class);
                                intent.putExtra(getString(StringRes.extraGameId), getGameId());
                                getHostActivity().startActivity(intent);
                                getHostActivity().overridePendingTransition(AttrIds.enter, AttrIds.exit);
                            }
                        }, 2000);
                    }
                });

            }
        } else {
            rootView.findViewById(ViewIds.noResultPanel).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds both clue panels from scratch, so repeated calls never duplicate rows. A fill of
     * "x" in any case puts a clue under the across header in the left panel, and every other fill
     * goes to the right panel. The clues field must already be set by showClues.
     */
    private void renderClues() {
        leftPanel.removeAllViews();
        rightPanel.removeAllViews();
        addTextRow(leftPanel, getString(StringRes.acrossTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
        addTextRow(rightPanel, getString(StringRes.downTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));


        for (int index = 0; index < clues.size(); ++index) {

            Clue clue = (Clue) clues.get(index);

            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // until addView gives it the panel's defaults.
            View view = LayoutInflater.from(getAppContext()).inflate(LayoutIds.clueRow, null);
            TextView wordView = view.findViewById(ViewIds.clueWord);
            TextView clueView = view.findViewById(ViewIds.clueHint);


            clueView.setText(clue.getHint());

            wordView.setText(clue.getWord());
            if ("x".equalsIgnoreCase(clue.getFill())) {
                leftPanel.addView(view);
            } else {
                rightPanel.addView(view);
            }
        }

        rootView.findViewById(ViewIds.cluePlaceholder).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.clueProgress).setVisibility(View.GONE);
        rightPanel.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);

    }

    /**
     * Same layout as renderClues. A row is highlighted when its position in the whole clue list,
     * not its position within a panel, appears in issues. It gets an opaque ARGB background and
     * its marker is hidden.
     */
    private void renderCluesWithIssues(List issues) {
        leftPanel.removeAllViews();
        rightPanel.removeAllViews();
        addTextRow(leftPanel, getString(StringRes.acrossTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
        addTextRow(rightPanel, getString(StringRes.downTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
        for (int index = 0; index < clues.size(); ++index) {

            Clue clue = (Clue) clues.get(index);

            View view = LayoutInflater.from(getAppContext()).inflate(LayoutIds.clueRow, null);
            TextView wordView = view.findViewById(ViewIds.clueWord);
            TextView clueView = view.findViewById(ViewIds.clueHint);


            clueView.setText(clue.getHint());

            wordView.setText(clue.getWord());
            if ("x".equalsIgnoreCase(clue.getFill())) {
                leftPanel.addView(view);
            } else {
                rightPanel.addView(view);
            }
            if (issues != null && issues.contains(index)) {
                view.setBackgroundColor(0xFFFFF9C4);
                view.findViewById(ViewIds.clueMarker).setVisibility(View.GONE);
            }
        }

        rootView.findViewById(ViewIds.cluePlaceholder).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.clueProgress).setVisibility(View.GONE);
        rightPanel.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as renderClues, but each word comes from answers at the clue's index rather than
     * from the clue itself. The elements must therefore be CharSequence values, and the list must
     * be at least as long as clues.
     */
    private void renderCluesWithAnswers(List answers) {
        leftPanel.removeAllViews();
        rightPanel.removeAllViews();
        addTextRow(leftPanel, getString(StringRes.acrossTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
        addTextRow(rightPanel, getString(StringRes.downTitle), androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
        for (int index = 0; index < clues.size(); ++index) {

            Clue clue = (Clue) clues.get(index);

            View view = LayoutInflater.from(getAppContext()).inflate(LayoutIds.clueRow, null);
            TextView wordView = view.findViewById(ViewIds.clueWord);
            TextView clueView = view.findViewById(ViewIds.clueHint);


            clueView.setText(clue.getHint());

            wordView.setText((CharSequence) answers.get(index));
            if ("x".equalsIgnoreCase(clue.getFill())) {
                leftPanel.addView(view);
            } else {
                rightPanel.addView(view);
            }
        }

        rootView.findViewById(ViewIds.cluePlaceholder).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.clueProgress).setVisibility(View.GONE);
        rightPanel.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);

    }

    /**
     * Stamps the draft with today's date key and stores its Gson JSON through CacheManager under
     * "draftcross". That is the key loadDraftPuzzle checks, so a second edit attempt sees this
     * draft. Success opens the editor. Failure dismisses the loading indicator and shows a toast.
     */
    private void uploadDraft(PuzzleDraft draft) {
        draft.setDateId(PuzzleKeys.todayKeyInt());
        String jsonData = new Gson().toJson(draft);
        CacheManager.getInstance(getContext())
                .putTyped("draftcross", jsonData, PuzzleKeys.todayKeyInt(), new CompletionCallback() {
                    @Override
                    public void onError(Exception e) {
                        dismissProgress();
                        Toast.makeText(getAppContext(), "\u0995\u09bf\u099b\u09c1 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        openGameEditHome();
                    }
                }, "UCRSS_DF");
    }

    /**
     * showResultState casts the adapter back to GridAdapter to call checkAnswers, so this must
     * keep returning a GridAdapter.
     */
    @Override
    protected AnswerSource createGridAdapter(Puzzle cross, GridSize gridSize, double cellSize) {
        // Rounds the cell size up, so 1.2 becomes 2.
        return new GridAdapter(getContext(), cross, gridSize, (int) Math.ceil(cellSize));
    }

    /**
     * With a host attached, the intent extra is returned even when it is absent and the result is
     * null. The default yesterday path is used only with no host.
     */
    @Override
    protected String getPuzzlePath() {
        if (getHostActivity() != null) {
            return getHostActivity().getIntent().getStringExtra(getString(StringRes.extraPuzzlePath));
        }
        return PuzzleKeys.yesterdayCrosswordsPath(getAppContext()) + "/puzzle.json";
    }

    /**
     * For the play-by-date action it returns the date id extra, or -1 when that extra is missing.
     * Any other action falls back to yesterday's key. The host activity must be attached.
     */
    @Override
    protected int getLoadType() {
        if (getString(StringRes.actionPlayDate).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {
            return getHostActivity().getIntent().getIntExtra(getString(StringRes.extraDateId), -1);
        }
        return PuzzleKeys.yesterdayKeyInt();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragmentYesterdaySolution, container, false);
    }

    @Override
    protected void showClues(List clues) {
        // Only stores the list. Drawing happens later in one of the render methods.
        this.clues = clues;
    }

    @Override
    protected void setPuzzleLocked(boolean locked) {

    }

    @Override
    protected boolean onBoardTouched() {
        return true;
    }

    /**
     * Index 0 counts correct words, 1 wrong words and 2 empty words, and each positive count shows
     * its row. Afterwards a single category replaces its row text with a summary message. For
     * example, {5,0,0} first writes the count of 5 and then overwrites it with the all-correct
     * message. {0,0,0} falls into the first branch and shows the all-wrong message.
     */
    private void showScoreSummary(int[] checkAnswerResults) {
        if (checkAnswerResults[1] > 0) {
            ((TextView) rootView.findViewById(ViewIds.wrongSummaryText))
                    .setText(CommonUtils.getInstance().localizeInt(checkAnswerResults[1], getAppContext()) + getString(StringRes.countSuffix) + " " + getString(StringRes.wordsLabel) + " " + getString(StringRes.wrongLabel));
            rootView.findViewById(ViewIds.wrongSummaryRow).setVisibility(View.VISIBLE);
        }
        if (checkAnswerResults[2] > 0) {
            ((TextView) rootView.findViewById(ViewIds.emptySummaryText))
                    .setText(CommonUtils.getInstance().localizeInt(checkAnswerResults[2], getAppContext()) + getString(StringRes.countSuffix) + " " + getString(StringRes.wordsLabel) + " " + getString(StringRes.emptyLabel));
            rootView.findViewById(ViewIds.emptySummaryRow).setVisibility(View.VISIBLE);
        }
        if (checkAnswerResults[0] > 0) {

            ((TextView) rootView.findViewById(ViewIds.correctSummaryText))
                    .setText(CommonUtils.getInstance().localizeInt(checkAnswerResults[0], getAppContext()) + getString(StringRes.countSuffix) + " " + getString(StringRes.wordsLabel) + " " + getString(StringRes.correctLabel));
            rootView.findViewById(ViewIds.correctSummaryRow).setVisibility(View.VISIBLE);
        }
        if (checkAnswerResults[0] == 0 && checkAnswerResults[2] == 0) {
            ((TextView) rootView.findViewById(ViewIds.wrongSummaryText)).setText(StringRes.allWrongMessage);
            rootView.findViewById(ViewIds.wrongSummaryRow).setVisibility(View.VISIBLE);
        } else if (checkAnswerResults[1] == 0 && checkAnswerResults[2] == 0) {
            ((TextView) rootView.findViewById(ViewIds.correctSummaryText)).setText(getString(StringRes.allCorrectMessage));
            rootView.findViewById(ViewIds.correctSummaryRow).setVisibility(View.VISIBLE);
        } else if (checkAnswerResults[0] == 0 && checkAnswerResults[1] == 0) {
            ((TextView) rootView.findViewById(ViewIds.emptySummaryText)).setText(StringRes.allEmptyMessage);
            rootView.findViewById(ViewIds.emptySummaryRow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the badge background with a multiply filter and draws the score as text at half the
     * badge height. Scores from 1 to 9 get a localized leading zero, so 7 shows as 07 in local
     * digits. Scores of 10 or more show as they are, and 0 shows the zero-score string. A negative
     * score leaves the bitmap unchanged.
     */
    private void showStatusBadge(int score, int color) {
        Drawable background = statusBadge.getBackground();
        background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        statusBadge.setBackgroundDrawable(background);
        String scoreText = CommonUtils.getInstance().localizeInt(score, getAppContext());
        if (score > 0) {
            if (score < 10) {
                String zero = CommonUtils.getInstance().localizeInt(0, getAppContext());
                statusBadge.setImageBitmap(AvatarGenerator.getInstance().createTextBitmap(zero + scoreText, getAppContext(), statusBadge.getLayoutParams().height / 2, 8, 8, -1));
            } else {
                statusBadge.setImageBitmap(AvatarGenerator.getInstance().createTextBitmap(scoreText, getAppContext(), statusBadge.getLayoutParams().height / 2, 8, 8, -1));
            }
        } else if (score == 0) {
            statusBadge.setImageBitmap(AvatarGenerator.getInstance().createTextBitmap(getAppContext().getString(StringRes.zeroScore), getAppContext(), statusBadge.getLayoutParams().height / 2, 8, 8, -1));
        }

    }

    /**
     * Stars from 1 to 3 pick a label and colour for the status text. Any other value hides the
     * status and keeps the default colour. The chosen colour then tints the badge and the score
     * and time labels, so all of them match.
     */
    private void showStarRating(int star, int score) {
        int color = androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.lightCerulean);
        switch (star) {
            case 1:
                statusView.setText("' " + getString(StringRes.oneStarLabel) + " '");
                color = androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.oneStar);
                statusView.setTextColor(color);
                break;
            case 2:
                statusView.setText("' " + getString(StringRes.twoStarLabel) + " '");
                color = androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.twoStar);
                statusView.setTextColor(color);
                break;
            case 3:
                statusView.setText("' " + getString(StringRes.threeStarLabel) + " '");
                color = androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.threeStar);
                statusView.setTextColor(color);
                break;
            default:
                statusView.setVisibility(View.GONE);
                break;
        }
        showStatusBadge(score, color);
        scoreLabel.setTextColor(color);
        timeLabel.setTextColor(color);
    }

    /**
     * Returns early if the host is finishing or the grid is missing. A null host activity does not
     * stop this method. Unavailable scores offer a check-answer button that opens AnswerActivity
     * and then return before any summary is drawn. Otherwise the grid is checked against the
     * result, the star rating and word counts are shown, and the interactive views are hidden.
     */
    protected void showResultState(int gameId, RoundResult gameInfo, Puzzle cross) {

        if (getHostActivity() != null && getHostActivity().isFinishing()) return;

        if (gridAdapter == null) return;
        if (gameInfo != null) {
            if (!gameInfo.isScoresAvailable()) {
                touchArea.setVisibility(View.VISIBLE);
                checkAnswerButton.setVisibility(View.VISIBLE);
                checkAnswerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAnswerButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getAppContext());
                                instance.logEvent("check_answer", new Bundle());
                                getHostActivity().startActivity(new Intent(getAppContext(), AnswerActivity.class));
                                getHostActivity().overridePendingTransition(AttrIds.enter, AttrIds.exit);
                            }
                        }, 2000);
                    }
                });
                return;
            }
            // Yields the correct, wrong and empty word counts that showScoreSummary reads by
            // index.
            int[] checkAnswerResults = ((GridAdapter) gridAdapter).checkAnswers(gameInfo);
            showStarRating(gameInfo.getStar(), gameInfo.getScore());
            checkAnswerButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            touchArea.setVisibility(View.GONE);
            showScoreSummary(checkAnswerResults);
            rootView.findViewById(ViewIds.summaryPanel).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.resultPanel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.noResultPanel).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Does nothing while the grid is missing. Applied answers trigger the saved-result lookup for
     * dateId. Null answers skip it, so the result panels stay hidden. The progress bar and touch
     * area are hidden whenever the grid exists.
     */
    protected void showPuzzleResult(Puzzle cross, int dateId, List answers) {
        if (gridAdapter != null) {
            if (answers != null) {
                gridAdapter.applyAnswers(answers, null);
                fetchSavedGame(dateId, cross);
            }
            progressBar.setVisibility(View.GONE);
            touchArea.setVisibility(View.GONE);
        }
    }

    protected void showReportedGame(final PuzzleReview puzzleReview, final Puzzle cross) {
        long stamp = puzzleReview.getStamp();
        // Only the first decimal digit of the stamp matters. For example, a stamp of 5123 gives 5
        // and one of 3123 gives 3.
        int prefix = Integer.valueOf(String.valueOf(stamp).substring(0, 1));
        // A stamp starting with 5 carries a review reason and flagged clues
        if (prefix == 5) {
            String[] items = getResources().getStringArray(IntegerRes.reportReasons);
            // reasonId must be a valid index into the reportReasons array.
            String reportReason = items[puzzleReview.getReasonId()];
            ((TextView) rootView.findViewById(ViewIds.reportReasonText)).setText(reportReason);
            rootView.findViewById(ViewIds.reportPanel).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.editDraftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits use the puzzle's web id as the game id for the storage path and the
                    // draft's web id.
                    loadDraftPuzzle(puzzleReview, cross.getWebId());
                }
            });
            showPuzzleWithIssues(cross, puzzleReview.getIssues());
        } else {
            showPuzzleClues(cross);
        }
    }

    @Override
    public void onItemClick(UserProfile user, View view) {

    }

    /**
     * The title set here is replaced with a dated title once loadRemoteAnswer or loadLocalPuzzle
     * runs.
     */
    @Override
    protected void onPuzzleLoaded(Puzzle cross) {
        if (cross.isUserGame()) {
            setActionBarTitle(getString(StringRes.userGameTitle));
            loadUserGameFromFirestore(cross);
        } else if (isContinueAction()) {
            setActionBarTitle(getString(StringRes.yesterdaySolutionTitle));
            loadRemoteAnswer(cross);
        } else {
            setActionBarTitle(getString(StringRes.yesterdaySolutionTitle));
            loadLocalPuzzle(cross);
        }
    }

    @Override
    protected void initViews() {

        statusView = rootView.findViewById(ViewIds.statusText);
        statusBadge = rootView.findViewById(ViewIds.statusBadge);
        scoreLabel = rootView.findViewById(ViewIds.scoreLabel);
        timeLabel = rootView.findViewById(ViewIds.timeLabel);

        // statusBadge must be looked up before this call. A score of 0 makes the badge show the
        // zero-score string until a real result arrives.
        showStatusBadge(0, androidx.core.content.ContextCompat.getColor(getAppContext(), ColorRes.lightCerulean));

        checkAnswerButton = rootView.findViewById(ViewIds.checkAnswerButton);
        progressPanel = rootView.findViewById(ViewIds.progressPanel);
    }
}
