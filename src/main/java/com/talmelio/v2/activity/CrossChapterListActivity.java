/*
 * Shows one crossword chapter as a grid of game previews and a sliding detail panel for the
 * selected game. The signed-in user's progress document ("current", shaped like "2X5") decides
 * which games are finished, current or locked. fetchChapter feeds buildChapterGrid, which
 * auto-loads the current game through loadUserGame, fetchAccountOwner and bindGameInfo to fill the
 * panel. From the panel the user can open the play screen (after a locally saved round state is
 * loaded or created), view the solution, or, as the game's author, run a Firestore transaction
 * that adds a reward to the balance and advances progress. The fields chapterIndex, gameIndex,
 * gameCount and currentGameId are shared between these steps.
 */
package com.talmelio.v2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.talmelio.bongcrossword.PlayActivity;
import com.talmelio.bongcrossword.YesterdayAnswerActivity;
import com.talmelio.bongcrossword.widget.component.CircleImageView;
import com.talmelio.v2.widget.CrossSnapPreview;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.bumptech.glide.Glide;

import com.talmelio.bongcrossword.BaseActivity;
import callback.DataException;
import callback.ObjectListener;
import callback.SaveCallback;
import bangla.text.AvatarGenerator;
import listener.SnapshotListener;
import game.model.Answer;
import game.model.GameStats;
import game.model.RoundResult;
import game.model.UserProfile;
import app.puzzle.PuzzleReview;
import app.puzzle.PuzzleStats;
import app.res.ids.AttrIds;
import app.res.ids.CellDrawables;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataSync;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;
import snapview.BaseSnapView;
import widget.PorboRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SnapshotListener but leaves its callbacks empty; the real loading starts from
 * onCreate via loadCurrentChapter, and every Firestore listener is bound to this activity so it
 * stops with it.
 */
public class CrossChapterListActivity extends BaseActivity implements SnapshotListener {

  private  SlidingUpPanelLayout slidingPanel;
  private  AppCompatImageView toggleButton;

  /**
   * Set from onBillingChecked and, when false, refreshed from network state inside
   * showRewardDialog before the dialog can appear.
   */
  private boolean rewardAvailable;

  private TextView chapterLabel;
  private CircleImageView authorAvatar;
  private TextView authorName;
  private TextView statusText;
  private View bottomPanel;
  private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
  /**
   * Document id of the game shown in the panel, or null after a failed load; it lets loadUserGame
   * skip refetching the same game and is passed to the play screen.
   */
  private String currentGameId;
  /**
   * Stays null until an ad finishes loading; the play and solution buttons skip the ad while it is
   * null.
   */
  private InterstitialAd interstitialAd;
  /**
   * These three are set by buildChapterGrid and later read by deductReward, openPlayScreen,
   * showSolution and restartChapter, so those must not run before a grid has been built.
   */
  private int chapterIndex;
  private int gameIndex;
  private int gameCount;

  /**
   * Lets fetchAccountOwner report whether the signed-in user wrote the game, once the author's
   * profile has arrived.
   */
  interface OwnerCheckCallback {
    void onOwnershipResult(boolean isOwner);
  }

  /**
   * Asks the author to confirm the reward; if rewards are not currently available it hands itself
   * to setPendingAction so it can be retried, and re-checks the network for the next attempt.
   */
  private void showRewardDialog() {
    if (!rewardAvailable) {
      setPendingAction(() -> showRewardDialog(), Snackbar.LENGTH_INDEFINITE);
      rewardAvailable = isNetworkAvailable();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The amount comes from the REWARD_AUTHOR remote config value and is passed unchanged to
    // deductReward; the localized copy is only for the message text.
    final int rewards = (int) remoteConfig.getLong("REWARD_AUTHOR");
    String amount = CommonUtils.getInstance().localizeInt(rewards, this);
    builder.setMessage(String.format(getString(StringRes.rewardAuthorMessage), amount));
    builder.setPositiveButton(
        StringRes.dialogPositive,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showLoading();
            deductReward(rewards);
          }
        });
    builder.setNegativeButton(StringRes.dialogNegative, null);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Fills the author row from a profile; a null profile means the account could not be loaded, so
   * a toast is shown and the screen closes.
   */
  private void bindAuthor(UserProfile profile) {
    if (profile == null) {
      Toast.makeText(
              CrossChapterListActivity.this,
              "\u09a6\u09c1\u0983\u0996\u09bf\u09a4 \u0996\u09c7\u09b2\u09be\u099f\u09bf \u09a6\u09c7\u0996\u09be\u09a8 \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf",
              Toast.LENGTH_LONG)
          .show();
      finish();
      return;
    }

    // Accounts flagged as having left the app get a grey generated avatar and no remote photo;
    // other accounts get a dark avatar that a Glide load may replace.
    if (profile.isLeftApp()) {
      String mid2 = "";
      if (!TextUtils.isEmpty(profile.getlName2())) {
        mid2 = " " + profile.getlName2();
      }
      // The full name is first name, optional second last name, then last name; for first "A",
      // empty middle and last "B" the result is "A B".
      String name = profile.getfName() + mid2 + " " + profile.getlName();

      statusText.setText(StringRes.authorLabel);
      authorName.setText(name);
      // Selecting the TextView is what lets a marquee-style name scroll when it is too long.
      authorName.setSelected(true);
      int avatarSize = (int) CommonUtils.dpToPx(getResources(), 96);
      Bitmap face = AvatarGenerator.createAvatar(profile.getfName(), this, avatarSize, Color.parseColor("#ff646464"));
      authorAvatar.setImageBitmap(face);
    } else {
      String mid2 = "";
      if (!TextUtils.isEmpty(profile.getlName2())) {
        mid2 = " " + profile.getlName2();
      }
      String name = profile.getfName() + mid2 + " " + profile.getlName();

      statusText.setText(StringRes.authorLabel);
      authorName.setText(name);
      authorName.setSelected(true);
      int avatarSize = (int) CommonUtils.dpToPx(getResources(), 96);
      Bitmap face =
          AvatarGenerator.createAvatar(profile.getfName(), this, avatarSize, Color.parseColor("#ff212121"));
      authorAvatar.setImageBitmap(face);
      // The generated avatar stays visible if there is no image URL; the catch covers exceptions
      // thrown while starting the Glide request, falling back to a 150px grey avatar.
      if (!TextUtils.isEmpty(profile.getImage())) {
        try {
          Glide.with(this).load(profile.getImage()).dontAnimate().into(authorAvatar);
        } catch (Exception e) {
          authorAvatar.setImageBitmap(
              AvatarGenerator.createAvatar(
                  profile.getfName(), this, 150, Color.parseColor("#ff646464")));
        }
      }
    }
  }

  /**
   * Reuses bindAuthor and then replaces its author label with the owner label, so the call order
   * matters.
   */
  private void bindOwnerView(UserProfile profile) {
    bindAuthor(profile);
    statusText.setText(StringRes.ownerLabel);
  }

  private void expandPanel() {
    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  }

  /**
   * Reads the chapter document whose id is the chapter number as text; a missing document or
   * failed task shows a toast and closes the progress indicator.
   */
  private void fetchChapter(final int chId, final int gameId, boolean completedChapter) {
    firestore
        .collection("chapters")
        .document(String.valueOf(chId))
        .get()
        .addOnCompleteListener(
            this,
            new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                if (task.isSuccessful()) {
                  if (((DocumentSnapshot) task.getResult()).exists()) {
                    PuzzleStats chapter =
                        ((DocumentSnapshot) task.getResult()).toObject(PuzzleStats.class);
                    // For a finished chapter the last game is chosen, so with a count of 6 the
                    // selected index is 5 and every preview ends up unlocked.
                    int selectedGame = completedChapter ? chapter.getCount() - 1 : gameId;
                    buildChapterGrid(chapter, chId, selectedGame, completedChapter);
                  } else {
                    showToast(getString(StringRes.chapterLoadFailed));
                    dismissProgress();
                  }
                } else {
                  showToast(getString(StringRes.chapterLoadFailed));
                  dismissProgress();
                }
              }
            });
  }

  /**
   * Rebuilds the chapter grid from scratch, sets up click handling per game state, and auto-loads
   * the current game into the panel.
   */
  private void buildChapterGrid(final PuzzleStats chapter, final int chId, final int gameId, final boolean completed) {
    boolean isTablet = findViewById(ViewIds.largeScreenMarker) != null;
    gameCount = chapter.getCount();
    chapterIndex = chId;
    gameIndex = gameId;
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int baseMinSize = 112; // dp
    if (isTablet) {
      baseMinSize = 196;
    }
    int minSizePx = (int) CommonUtils.dpToPx(getResources(), baseMinSize);
    int marginDp = isTablet ? 16 : 8;
    int marginPx = (int) CommonUtils.dpToPx(getResources(), marginDp);
    // Columns are how many minimum-size cells fit across; e.g. 1080px wide at density 3 gives
    // minSizePx 336, 3 columns, cellSize 360, marginPx 24 and previewSize 312.
    int gridColumn = screenWidth / minSizePx;
    int cellSize = screenWidth / gridColumn;
    int previewSize = cellSize - (marginPx * 2);
    int itemCount = chapter.getCount();
    // Rows are rounded up, so 7 games in 3 columns need 3 rows, the last holding one preview.
    int rowCount = itemCount / gridColumn;
    if (itemCount % gridColumn > 0) {
      rowCount++;
    }
    LinearLayout rootPorbo = findViewById(ViewIds.chapterGrid);
    // Clearing first matters because the progress snapshot listener can call this again, and old
    // rows would otherwise stay.
    rootPorbo.removeAllViews();
    LinearLayout.LayoutParams rowPrm =
        new LinearLayout.LayoutParams(screenWidth, cellSize);
    // One LayoutParams object is shared by all previews, so they all get identical size and
    // margins.
    ViewGroup.MarginLayoutParams buttonParams =
        new LinearLayout.LayoutParams(previewSize, previewSize);
    for (int i = 0; i < rowCount; ++i) {
      PorboRow porboRow = new PorboRow(this);
      porboRow.setGravity(Gravity.CENTER);
      porboRow.setLayoutParams(rowPrm);
      for (int j = 0; j < gridColumn; j++) {
        buttonParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        // indx is 1-based; previews past itemCount in the last row are simply not created.
        int indx = i * gridColumn + j + 1;
        if (indx <= itemCount) {

          CrossSnapPreview preview = new CrossSnapPreview(this);
          preview.setViewSnap(chapter.getViewSnaps().get(indx - 1));
          preview.setLayoutParams(buttonParams);
          preview.setTag(String.valueOf(indx - 1));
          int index = indx - 1;
          final String docId = chapter.getIdList().get(index);
          // The numeric game id is built by joining text: chapter 0, game 3 gives "1" + "0" + "3",
          // i.e. 103.
          int id = Integer.valueOf((chId + 1) + "0" + indx);
          final String gameName =
              getString(StringRes.gameLabel)
                  + " - "
                  + CommonUtils.getInstance().localizeInt(indx, this);

          String chapterName =
              getString(StringRes.chapterTitle) + "-" + CommonUtils.getInstance().localizeInt(chId + 1, this);
          final String fullName = gameName + " (" + chapterName + ")";

          // 2002: locked, 2001: current and unfinished, 2000: finished
          if (indx > gameId + 1) {
            preview.setGameState(2002);
          } else if (indx == (gameId + 1)) {
            int state = 2001;
            if (completed) {
              state = 2000;
            }
            preview.setGameState(state);
            preview.setClickable(true);
            chapterLabel.setText(gameName);
            // Loads the current game into the panel without expanding it; this happens during the
            // grid build, once per rebuild.
            startGame(completed, id, fullName, docId, 2001); // auto load
            preview.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    chapterLabel.setText(gameName);

                    loadUserGame(
                        completed,
                        id,
                        fullName,
                        docId,
                        2001,
                        true);
                  }
                });
          } else if (indx < gameId + 1) {
            preview.setGameState(2000);
            preview.setClickable(true);
            preview.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // The preview's tag holds the 0-based position, so one is added back for the
                    // displayed game number.
                    int idx = Integer.valueOf(v.getTag().toString()).intValue();
                    idx = idx + 1;
                    chapterLabel.setText(
                        getString(StringRes.gameLabel)
                            + " - "
                            + CommonUtils.getInstance().localizeInt(idx, CrossChapterListActivity.this));

                    loadUserGame(
                        completed,
                        id,
                        fullName,
                        docId,
                        2000,
                        true);
                  }
                });
          }
          porboRow.addView(preview);
        }
      }
      rootPorbo.addView(porboRow);
    }
    rootPorbo.postInvalidate();
  }

  /**
   * Sets the 1-based chapter title and game label, then starts loading the chapter; indx is the
   * 0-based game position.
   */
  private void showChapterHeader(int id, int indx, boolean completed) {
    int index = id + 1;
    setTitle(getString(StringRes.chapterTitle) + " - " + CommonUtils.getInstance().localizeInt(index, this));
    int gameIndx = indx + 1;
    String chapterName =
        getString(StringRes.gameLabel) + " - " + CommonUtils.getInstance().localizeInt( gameIndx, this);
    chapterLabel.setText(chapterName);
    fetchChapter(id, indx, completed);
  }

  /**
   * Requires a signed-in user, since the uid is read straight from the current FirebaseAuth user.
   */
  private void loadCurrentChapter() {
    showLoadingMessage(StringRes.loading);
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    final DocumentReference uRef =
        firestore.collection("accounts").document(uid).collection("chapterstat").document("chapterstat");

    // Both intent extras must be present or the screen closes; the game index itself is not used
    // further, as the position comes from the progress document.
    int id = getIntent().getIntExtra("com.talmelio.bongcross.ch.id", -1);
    int indx = getIntent().getIntExtra("com.talmelio.bongcross.ch.id.gm.id", -1);
    if (id != -1 && indx != -1) {
      // As a live listener, every change to the progress document re-runs showChapterHeader and so
      // rebuilds the grid.
      uRef.addSnapshotListener(
          this,
          new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot userResult, FirebaseFirestoreException error) {
              if (userResult != null && userResult.exists()) {
                String chIndex = userResult.getString("current");
                // The "current" value is "<chapter>X<game>", so "2X5" gives chapter 2 and game 5.
                int curChapterId = Integer.valueOf(chIndex.split("X")[0]);
                int curGameId = Integer.valueOf(chIndex.split("X")[1]);
                // A chapter counts as completed when the user's current chapter is later than this
                // one.
                showChapterHeader(id, curGameId, id < curChapterId);
              }
              dismissProgress();
            }
          });
    } else {
      finish();
      return;
    }
  }

  private void startGame(
      boolean complete, int id, String gameName, String gameId, int gameState) {

    loadUserGame(complete, id, gameName, gameId, gameState, false);
  }

  /**
   * Loads a game's review document, then its author, then fills the panel; expandPanel opens the
   * panel when the user tapped rather than auto-loaded.
   */
  private void loadUserGame(
      final boolean complete,
      final int id,
      final String gameName,
      final String gameId,
      final int gameState,
      boolean expandPanel) {
    if (!TextUtils.isEmpty(currentGameId) && currentGameId.equals(gameId)) {
      if (expandPanel) {
        expandPanel();
      }
      return;
    }
    // The id is recorded before the fetch finishes. A second tap on the same game while loading
    // therefore only expands the panel; a failed fetch clears it again.
    currentGameId = gameId;
    statusText.setText(StringRes.loading);
    firestore
        .collection("usergames")
        .document(gameId)
        .get()
        .addOnCompleteListener(
            this,
            new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                  final PuzzleReview sheet =
                      ((DocumentSnapshot) task.getResult()).toObject(PuzzleReview.class);

                  // Storage path of the game file, built from the author's id and the game
                  // document id.
                  final String url =
                      "bongcrossword/prod/usergames/" + sheet.getUser() + "/" + gameId + "/0/game.json";

                  // Only the current, unfinished state counts as unlocked for button visibility.
                  boolean unlocked = gameState == 2001;

                  fetchAccountOwner(
                      sheet.getUser(),
                      expandPanel,
                      unlocked,
                      new OwnerCheckCallback() {
                        @Override
                        public void onOwnershipResult(boolean isOwner) {
                          bindGameInfo(isOwner, complete, id, gameName, url, sheet, gameState);
                        }
                      });
                } else {
                  // Clearing the id lets a later tap on the same game retry the load instead of
                  // just expanding the panel.
                  currentGameId = null;
                  showError(task.getException(), "Could not load game!", true);
                  dismissProgress();
                }
              }
            });
  }

  /**
   * Starts one interstitial load when the screen is created; on failure nothing is stored, so
   * later button taps go straight to their action.
   */
  private void loadInterstitialAd() {
    AdRequest request = new AdRequest.Builder().build();
    InterstitialAd.load(
        this,
        "ca-app-pub-0000000000000000/0000000000",
        request,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd ad) {
            CrossChapterListActivity.this.interstitialAd = ad;
          }

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {}
        });
  }

  /**
   * Reads the saved RoundResult from local storage; a read error is treated as having no saved
   * state.
   */
  private void fetchGameState(final int gameId, final String url) {
    DataSync.getInstance()
        .loadObject(
            this,
            PuzzleKeys.porboPath(this),
            RoundResult.class,
            new ObjectListener() {
              @Override
              public void onSuccess(Object object) {
                onResult((RoundResult) object);
              }

              @Override
              public void onError(DataException error) {
                openPlayScreen(gameId, url, null);
              }

              // Helper called from onSuccess so both outcomes end in openPlayScreen.
              public void onResult(RoundResult result) {
                openPlayScreen(gameId, url, result);
              }
            });
  }

  /**
   * Loads the author's account and compares it with the signed-in user to decide ownership; on
   * success the panel is bound through the callback, on failure the screen closes via
   * bindAuthor(null).
   */
  private void fetchAccountOwner(
      final String accountId,
      boolean startAsEditor,
      final boolean leftAppViewable,
      final OwnerCheckCallback callback) {
    final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    firestore
        .collection("accounts")
        .document(accountId)
        .get()
        .addOnCompleteListener(
            this,
            new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                  UserProfile profile =
                      ((DocumentSnapshot) task.getResult()).toObject(UserProfile.class);
                  // Ownership is a case-insensitive match of the current uid against the profile's
                  // id.
                  if (uid.equalsIgnoreCase(profile.getId())) {
                    bindOwnerView(profile);
                    callback.onOwnershipResult(true);
                  } else {
                    bindAuthor(profile);
                    callback.onOwnershipResult(false);
                  }
                  // The panel is expanded after the callback has filled it, so the user sees the
                  // finished content.
                  if (startAsEditor) {
                    expandPanel();
                  }
                } else {
                  bindAuthor(null);
                  if (task.getException() != null) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                  }
                  dismissProgress();
                }
              }
            });
  }

  /**
   * Starts from all three buttons hidden, then shows: solution and reward for the owner of an
   * unlocked, unfinished game; play for other users of such a game; solution only for finished or
   * locked games.
   */
  private void updateButtonVisibility(
      boolean complete, boolean isOwner, boolean unLocked) {
    findViewById(ViewIds.solutionButton).setVisibility(View.GONE);
    findViewById(ViewIds.rewardButton).setVisibility(View.GONE);
    findViewById(ViewIds.playButton).setVisibility(View.GONE);
    if (!complete && unLocked) {
      if (unLocked)
      {
        if (isOwner) {
          findViewById(ViewIds.solutionButton).setVisibility(View.VISIBLE);
          findViewById(ViewIds.rewardButton).setVisibility(View.VISIBLE);
          findViewById(ViewIds.rewardButton).setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      showRewardDialog();
                    }
                  });
          // Returning here keeps the play button hidden for the author.
          return;
        }
        if (unLocked) {
          findViewById(ViewIds.playButton).setVisibility(View.VISIBLE);
        }
      }
    } else {
      findViewById(ViewIds.solutionButton).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds the reward to the "mk" balance and moves progress to the next game; when this was the
   * chapter's last game, progress jumps to the next chapter's first game.
   */
  private void deductReward(final int amount) {
    final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    final DocumentReference uRef =
        firestore.collection("accounts").document(uid).collection("chapterstat").document("chapterstat");
    // Example with chapterIndex 2 and gameCount 6: gameIndex 3 gives "2X4", while gameIndex 5
    // reaches the count and gives "3X0".
    String chIndex = chapterIndex + "X" + (gameIndex + 1);
    boolean end = false;
    if (gameIndex + 1 >= gameCount) {
      end = true;
      chIndex = (chapterIndex + 1) + "X" + 0;
    }

    final boolean finalEnd = end;
    final Map<String, Object> data = new HashMap<>();
    data.put("current", chIndex);
    final DocumentReference userRef =
        firestore
            .collection(PrefKeys.getInstance().accountsKey())
            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
            .collection("stats")
            .document("gamestats");
    // The balance is read and written inside the transaction, so Firestore reruns the function on
    // a concurrent change rather than overwriting it.
    firestore.runTransaction(
            new Transaction.Function<GameStats>() {

              @Override
              public GameStats apply(final Transaction transaction)
                  throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(userRef);
                GameStats gameStats = snapshot.toObject(GameStats.class);
                // A missing stats document makes toObject return null, so this step assumes the
                // document exists.
                int balance = gameStats.getMk() + amount;
                final Map<String, Object> balanceData = new HashMap<>();
                balanceData.put("mk", balance);
                transaction.set(userRef, balanceData, SetOptions.merge());
                // The progress write is part of the transaction, so it is committed only together
                // with the balance.
                transaction.set(uRef, data, SetOptions.merge());
                return gameStats;
              }
            })
        .addOnSuccessListener(
            new OnSuccessListener<GameStats>() {
              @Override
              public void onSuccess(GameStats gameStats) {
                // After a chapter's last game the user goes back to the chapter home; otherwise
                // this screen restarts at the next game.
                if (finalEnd) {
                  goHome();
                } else {
                  restartChapter();
                }
                dismissProgress();
              }
            })
        .addOnFailureListener(
            new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                showError(e, getString(StringRes.errorMessage), true);
              }
            });
  }

  /**
   * Wires the panel buttons for one game, sizes the preview and the bravo badge, and shows the
   * panel content.
   */
  private void bindGameInfo(
      boolean owner,
      final boolean completed,
      final int id,
      final String gameName,
      final String url,
      final PuzzleReview sheet,
      int gameState) {

    final BaseSnapView snapPrev = findViewById(ViewIds.snapPreview);
    // Clears the old stamp so a previous game's preview is not shown while the new one is
    // prepared.
    snapPrev.setViewSnap(0L);
    snapPrev.postInvalidate();
    findViewById(ViewIds.playButton)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Purchased users, or users with no loaded ad, go straight to the play flow;
                // otherwise the flow continues once the ad closes or fails to show.
                if (purchased || interstitialAd == null) {
                  saveAndLoadChapter(id, url, gameName);
                  return;
                }
                interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                      @Override
                      public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        saveAndLoadChapter(id, url, gameName);
                      }

                      @Override
                      public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        saveAndLoadChapter(id, url, gameName);
                      }
                    });

                interstitialAd.show(CrossChapterListActivity.this);
              }
            });
    findViewById(ViewIds.solutionButton)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Same ad gate as the play button, leading to the solution screen.
                if (purchased || interstitialAd == null) {
                  showSolution(id, url, gameName, completed);
                  return;
                }
                interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                      @Override
                      public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        showSolution(id, url, gameName, completed);
                      }

                      @Override
                      public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        showSolution(id, url, gameName, completed);
                      }
                    });

                interstitialAd.show(CrossChapterListActivity.this);
              }
            });

    boolean unLocked = gameState == 2001;
    updateButtonVisibility(completed, owner, unLocked);
    // Any layout without the small-screen marker is treated as a tablet.
    boolean tablet = true;
    if (findViewById(ViewIds.smallScreenMarker) != null) {
      tablet = false;
    }
    final View svWrap = findViewById(ViewIds.snapWrapper);
    // The preview side uses the golden ratio of the wrapper width: for 800px, tablets get 494 and
    // phones get 800 - 494.4, i.e. 305.
    float goldenSide = svWrap.getWidth() / 1.618f;
    int snapSide = (int) goldenSide;
    if (!tablet) {
      snapSide = (int) (svWrap.getWidth() - goldenSide);
    }

    final int stampSize = snapSide;
    final View viewBravoWrap = findViewById(ViewIds.bravoWrapper);
    // The bravo badge matches the preview size and is shown only when the game has at least one
    // bravo.
    if (sheet.getBravo() > 0) {
      viewBravoWrap.getLayoutParams().width = snapSide;
      viewBravoWrap.getLayoutParams().height = snapSide;
      viewBravoWrap.setVisibility(View.VISIBLE);

      TextView bravoText = findViewById(ViewIds.bravoText);
      String numBravo =
          CommonUtils.getInstance().localizeLong(sheet.getBravo(), this);
      bravoText.setText(numBravo + " " + getString(StringRes.bravoSuffix));
    } else {
      viewBravoWrap.setVisibility(View.GONE);
    }
    // On tablets each action button is half the preview side wide.
    if (tablet) {
      ViewGroup.LayoutParams prm = findViewById(ViewIds.solutionButton).getLayoutParams();
      prm.width = snapSide / 2;
      prm = findViewById(ViewIds.rewardButton).getLayoutParams();
      prm.width = snapSide / 2;
      prm = findViewById(ViewIds.playButton).getLayoutParams();
      prm.width = snapSide / 2;
    }
    // Posting defers the stamp and size update to a later main-thread pass, after the current
    // layout changes have been queued.
    svWrap.post(
        new Runnable() {
          @Override
          public void run() {
            snapPrev.setViewSnap(sheet.getViewStamp());
            snapPrev.getLayoutParams().width = stampSize;
            snapPrev.getLayoutParams().height = stampSize;
            snapPrev.setVisibility(View.VISIBLE);
            // A no-op listener makes the preview clickable, so taps on it are absorbed.
            snapPrev.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {}
                });

            snapPrev.postInvalidate();
          }
        });

    svWrap.setVisibility(View.VISIBLE);
    // Ends the loading shown while the game and author were fetched.
    dismissProgress();
  }

  /**
   * Makes sure the local round state belongs to this game, then opens the play screen and closes
   * this one.
   */
  private void openPlayScreen(int id, String source, RoundResult result) {
    // Missing or foreign saved state is replaced with a fresh result of 64 empty answers tagged
    // with this game id.
    if (result == null || result.getId() != id) {
      result = new RoundResult();
      List<Answer> answers = new ArrayList<>();
      for (int i = 0; i < 64; ++i) {
        Answer ans = new Answer();
        ans.setValue("");
        answers.add(ans);
      }
      result.setAnswers(answers);
      result.setId(id);
      // The save runs asynchronously and its outcome is ignored; the play screen is started
      // without waiting for it.
      DataSync.getInstance()
          .saveObject(this, PuzzleKeys.porboPath(this),  PuzzleKeys.storageFolder(),result,new SaveCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure(Exception e) {}
              });
    }

    Intent playScreen = new Intent(this, PlayActivity.class);
    playScreen.setAction(getString(StringRes.actionOpenGame));
    playScreen.putExtra(getString(StringRes.extraSource), source);
    playScreen.putExtra(getString(StringRes.extraGameId), id);
    playScreen.putExtra(
        getString(StringRes.extraChapterIndex), chapterIndex);
    playScreen.putExtra(
        getString(StringRes.extraGameIndex), gameIndex);
    playScreen.putExtra(
        getString(StringRes.extraGameCount), gameCount);

    // Passes the game document id recorded by loadUserGame, so the play screen receives the game
    // currently shown in the panel.
    playScreen.putExtra(
        getString(StringRes.extraGameDocId), currentGameId);

    startActivity(playScreen);
    FirebaseAnalytics.getInstance(this).logEvent("SHBODO_PORBO_PLAY_GAME", null);
    finish();
  }

  /**
   * Opens the chapter home screen and removes this one from the back stack.
   */
  private void goHome() {
    Intent intent = new Intent(this, CrossChapterHomeActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Reopens this screen for the same chapter with the game index moved forward; loadCurrentChapter
   * then takes the actual position from the progress document.
   */
  private void restartChapter() {
    Intent intent = new Intent(this, CrossChapterListActivity.class);
    intent.putExtra("com.talmelio.bongcross.ch.id", chapterIndex);
    intent.putExtra("com.talmelio.bongcross.ch.id.gm.id", gameIndex + 1);
    intent.putExtra("com.talmelio.bongcross.ch.is.complete", false);
    startActivity(intent);
    finish();
  }

  /**
   * Opens the solution screen on top of this one; unlike play, this activity stays open.
   */
  private void showSolution(
      int id, String source, String gameName, boolean complete) {
    FirebaseAnalytics.getInstance(this).logEvent("SHBODO_PORBO_SHOW_SOLUTION", null);

    Intent puzzleSolution = new Intent(this, YesterdayAnswerActivity.class);
    puzzleSolution.putExtra(getString(StringRes.extraSource), source);
    puzzleSolution.putExtra(getString(StringRes.extraGameId), id);
    puzzleSolution.putExtra(getString(StringRes.extraGameName), gameName);
    puzzleSolution.putExtra(getString(StringRes.extraComplete), complete);

    puzzleSolution.putExtra(
        getString(StringRes.extraChapterIndex), chapterIndex);

    puzzleSolution.setAction(getString(StringRes.actionOpenGame));

    startActivity(puzzleSolution);
  }

  private void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Records the last played game id and the time it changed, then loads the round state to open
   * the play screen.
   */
  private void saveAndLoadChapter(int id, String source, String gameName) {
    final String key = getString(StringRes.prefLastGameId);
    int oldId = AppSettings.getInstance().getInt(this, key, -1);

    // The time is stored only when the id changes, so replaying the same game keeps the earlier
    // time.
    if (oldId == -1 || oldId != id) {
      AppSettings.getInstance().putInt(this, key, id);
      long now = System.currentTimeMillis();
      AppSettings.getInstance().putLong(this, getString(StringRes.prefLastGameTime), now);
    }
    fetchGameState(id, source);
  }

  /**
   * Required by SnapshotListener; this screen does nothing for either callback.
   */
  @Override
  public void onReviewDetails(PuzzleReview game, String key) {
  }

  @Override
  public void onRetry() {
  }

  /**
   * Binds views, wires the sliding panel so the toolbar fades and hides as it opens, then starts
   * loading progress and an ad.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    overridePendingTransition(AttrIds.enter, AttrIds.exit);
    setContentView(LayoutIds.activityCrossChapterList);
    Toolbar toolbar = findViewById(ViewIds.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    slidingPanel = findViewById(ViewIds.slidingLayout);
    toggleButton = findViewById(ViewIds.panelToggle);
    chapterLabel = findViewById(ViewIds.chapterLabel);
    authorAvatar = findViewById(ViewIds.authorAvatar);
    authorName = findViewById(ViewIds.authorName);
    statusText = findViewById(ViewIds.statusText);
    // Shared by the panel header and the toggle icon so both flip the panel and its icon the same
    // way.
    final View.OnClickListener toggleListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int newImgRes;
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
              slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
              newImgRes = CellDrawables.collapseIcon;

            } else {
              slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
              newImgRes = CellDrawables.expandIcon;
            }
            toggleButton.setImageResource(newImgRes);
          }
        };

    findViewById(ViewIds.panelHeader).setOnClickListener(toggleListener);
    toggleButton.setOnClickListener(toggleListener);

    slidingPanel.addPanelSlideListener(
        new SlidingUpPanelLayout.PanelSlideListener() {
          @Override
          public void onPanelSlide(View panel, float slideOffset) {
            int newImgRes;
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
              newImgRes = CellDrawables.expandIcon;
            } else {
              newImgRes = CellDrawables.collapseIcon;
            }
            toggleButton.setImageResource(newImgRes);
            // The toolbar fades as the panel opens; at slideOffset 0.95 the alpha is 0.05, below
            // 0.1, so the action bar is hidden.
            toolbar.setAlpha(1.0f - slideOffset);
            if (1.0f - slideOffset < 0.1f) {
              getSupportActionBar().hide();
            } else {
              getSupportActionBar().show();
            }
          }

          // Once the panel settles, the icon and action bar are set from the final state, not from
          // the slide offset.
          @Override
          public void onPanelStateChanged(
              View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
              toggleButton.setImageResource(CellDrawables.expandIcon);
              getSupportActionBar().show();
            } else {
              toggleButton.setImageResource(CellDrawables.collapseIcon);
              getSupportActionBar().hide();
            }
          }
        });
    loadCurrentChapter();
    bottomPanel = findViewById(ViewIds.bottomPanel);
    // Returning true consumes touches on the panel content so they do not fall through to the grid
    // beneath.
    findViewById(ViewIds.panelContent)
        .setOnTouchListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                return true;
              }
            });
    loadInterstitialAd();

    FirebaseAnalytics.getInstance(this).logEvent("SHBODO_PORBO_GAME_LIST", null);
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
  }

  /**
   * The up button closes the screen with the same transition used when opening it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        finish();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onAdsEnabledChanged(boolean disable) {
  }

  /**
   * The billing result directly decides whether the reward dialog may open.
   */
  @Override
  public void onBillingChecked(boolean inInvalid) {
    this.rewardAvailable = inInvalid;
  }
}
