/*
 * Shows a read-only preview of another player's crossword together with that player's name and
 * avatar. onCreate reads the game id, chapter and game indices and game state from the intent, and
 * finishes at once if any is missing; otherwise loadGame fetches the game's review document from
 * the "usergames" Firestore collection. A found document starts two independent loads: loadDraft
 * pulls the puzzle JSON from Cloud Storage and passes it to showBoard, and loadAccount reads the
 * owner's account and passes it to bindUser. The Firestore listeners are tied to the activity, so
 * they run on the main thread and are dropped when it stops, and the board and profile may appear
 * in either order.
 */
package com.talmelio.v2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talmelio.bongcrossword.widget.component.CircleImageView;
import com.talmelio.v2.widget.CrossSnapView;

import bangla.text.AvatarGenerator;

import com.bumptech.glide.Glide;

import app.res.ids.AttrIds;
import app.res.ids.CellDrawables;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import app.puzzle.PuzzleDraft;
import app.puzzle.PuzzleReview;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;

import game.model.UserProfile;

import com.talmelio.bongcrossword.BaseActivity;

import callback.LoadCallback2;

public class CrossPreviewActivity extends BaseActivity {
  /**
   * Looked up in onCreate only when the intent is valid; bindUser writes to both.
   */
  private CircleImageView avatarView;
  private TextView nameView;
  // firebase
  private FirebaseFirestore firestore;

  public CrossPreviewActivity() {
    // Shared by loadGame and loadAccount.
    firestore = FirebaseFirestore.getInstance();
  }

  private void bindUser(final UserProfile user) {
    // A null user or one flagged as having left the app leaves the user panel untouched, since
    // only this branch makes it visible.
    if (user != null && !user.isLeftApp()) {
      // The middle name gets a leading space only when present, so "A", "", "C" gives "A C" and
      // "A", "B", "C" gives "A B C".
      String lName2Text = TextUtils.isEmpty(user.getlName2())
              ? "" : " " + user.getlName2();
      nameView.setText(user.getfName() + lName2Text + " " + user.getlName());
      nameView.setSelected(true);

      final View avatarContainer = findViewById(ViewIds.userPanel);
      avatarContainer.setVisibility(View.VISIBLE);

      // calc size
      avatarContainer.post(new Runnable() {
        @Override
        public void run() {
          // The avatar side scales with the panel width, e.g. 1080 px gives 1080 * 0.3819 / 1.618
          // ≈ 254.9, truncated to a 254 px square.
          float pixels = ((float) avatarContainer.getWidth()) * 0.3819f / 1.618f;
          avatarView.getLayoutParams().width = (int) pixels;
          avatarView.getLayoutParams().height = (int) pixels;
          // The generated avatar, built from the first name, stays in place when the profile has
          // no image URL.
          avatarView.setImageBitmap(AvatarGenerator.createAvatar(user.getfName(), CrossPreviewActivity.this, (int) pixels));

          if (!TextUtils.isEmpty(user.getImage())) {
            try {
              Glide.with(CrossPreviewActivity.this)
                      .load(user.getImage())
                      .centerCrop()
                      .placeholder(CellDrawables.avatarPlaceholder)
                      .into(avatarView);
            } catch (Exception e) {
              // If the Glide request throws, a generated avatar is used instead, at a fixed 150 px
              // rather than the computed size.
              avatarView.setImageBitmap(AvatarGenerator.createAvatar(user.getfName(), CrossPreviewActivity.this, 150));
            }
          }

        }
      });

    }
  }

  private void loadGame(final String uGameId, final int uGameState) {
    // The loading message stays up until showBoard dismisses it.
    showLoadingMessage(StringRes.loadingGame);
    // do firestore load
    firestore
            .collection("usergames")
            .document(uGameId)
            .get()
            .addOnCompleteListener(CrossPreviewActivity.this, new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                // A missing document is handled the same way as a failed read.
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                  PuzzleReview review =
                          ((DocumentSnapshot) task.getResult()).toObject(PuzzleReview.class);
                  // load cross data from gs
                  loadDraft(uGameId, review, uGameState);
                  // load user
                  loadAccount(review.getUser());
                } else {
                  showError(task.getException(), "Could not load game!", true);
                }
              }
            });

  }

  private void loadDraft(
          final String uGameId, final PuzzleReview review, final int uGameState) {
    // gs storage
    FirebaseStorage storage = FirebaseStorage.getInstance();
    // The version segment is fixed at 0 here, e.g. user "u1" and game "g7" give
    // bongcrossword/prod/usergames/u1/g7/0/game.json.
    final String contentPath = "bongcrossword/prod/usergames/" +
            review.getUser() + "/" + uGameId + "/" + 0 + "/game.json";
    StorageReference contentRef = storage.getReference(contentPath);
    DataLoader.getInstance().load(
            CrossPreviewActivity.this,
            contentRef,
            contentPath,
            PuzzleDraft.class,
            new LoadCallback2() {
              @Override
              public int handleResult(Object result, Exception e) {
                if (null != result) {
                  showBoard((PuzzleDraft) result, review, uGameState);
                } else {
                  showError(e, "Could not load game.", true);
                }
                return 0;
              }
            }
    );

  }

  private void loadAccount(final String userId) {

    // The signed-in user's id is read before the request is made.
    final String curUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    firestore
            .collection("accounts")
            .document(userId)
            .get()
            .addOnCompleteListener(CrossPreviewActivity.this, new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                if (task.isSuccessful()) {
                  if (((DocumentSnapshot) task.getResult()).exists()) {
                    UserProfile user = ((DocumentSnapshot) task.getResult()).toObject(UserProfile.class);
                    curUserId.equalsIgnoreCase(user.getId());
                    bindUser(user);
                  } else {
                    // An account that does not exist is passed on as null, so the panel stays
                    // hidden.
                    bindUser(null);
                  }
                } else {
                  // A failed read also hides the panel and is reported to Crashlytics only when
                  // the task carries an exception.
                  bindUser(null);
                  if (task.getException() != null) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                  }
                }
              }
            });
  }

  /**
   * This screen ignores the base class's ads and billing notifications.
   */
  @Override
  protected void onAdsEnabledChanged(boolean pFlag) {

  }

  @Override
  public void onBillingChecked(boolean pFlag) {

  }

  private void showBoard(
          final PuzzleDraft draft,
          PuzzleReview review, final int uGameState) {
    // Sizes the board as a square matching the container's width, and passes the game state so the
    // view can draw the puzzle in that state.
    final CrossSnapView cvData = (CrossSnapView) findViewById(ViewIds.crossSnapView);
    final View cvContainer = findViewById(ViewIds.crossSnapContainer);
    cvContainer.post(new Runnable() {
      @Override
      public void run() {
        int availableWdHt = cvContainer.getWidth();
        cvContainer.getLayoutParams().height = availableWdHt;
        cvData.setViewData(draft.getDraftData());
        cvData.setGameState(uGameState);
        cvData.getLayoutParams().width = availableWdHt;
        cvData.getLayoutParams().height = availableWdHt;

        cvData.setClickable(true);
        cvData.setVisibility(View.VISIBLE);
        cvContainer.requestLayout();
      }
    });
    // The container is shown at once; its size is fixed later, once the posted runnable runs after
    // layout.
    cvContainer.setVisibility(View.VISIBLE);

    // Ends the loading message started in loadGame.
    dismissProgress();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(AttrIds.enter, AttrIds.exit);
    setContentView(LayoutIds.activityCrossPreview);
    setTitle(StringRes.previewTitle);

    // derive uGameId from intent
    String uGameId = getIntent().getStringExtra("com.talmelio.bongcross.ugame.id");
    int gameIndex = getIntent().getIntExtra("com.talmelio.bongcross.ch.id.gm.id", -1);
    int chapterIndex = getIntent().getIntExtra("com.talmelio.bongcross.ch.id", -1);
    int uGameState = getIntent().getIntExtra("com.talmelio.bongcross.ugame.state", -1);

    // -1 is the default for every missing integer extra, so a missing id or any missing index or
    // state closes the screen.
    if (TextUtils.isEmpty(uGameId) || -1 == gameIndex || -1 == chapterIndex || -1 == uGameState) {
      finish();
    } else {
      // derive title
      String title = getString(StringRes.gameLabel)
              + " - " + CommonUtils.getInstance().localizeInt(gameIndex + 1, this);
      String subtitle = "(" + getString(StringRes.challengeLabel) + " - "
              + CommonUtils.getInstance().localizeInt(chapterIndex + 1, this) + ")";
      setTitle(title + " " + subtitle);
      // fill in user
      avatarView = (CircleImageView) findViewById(ViewIds.userAvatar);
      nameView = (TextView) findViewById(ViewIds.userName);

      // init data
      loadGame(uGameId, uGameState);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        // Leaving through the Up button uses the same transition as entering.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
