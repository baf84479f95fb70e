/*
 * Shows a shared crossword found by a web key, with its grid and two tab strips of clue words,
 * across and down, each with the hint for its selected clue. onCreate binds the two hint views and
 * calls loadGame, which builds a Cloud Storage path from the intent's web key and version and
 * loads the puzzle JSON. On success showBoard sizes the grid and calls setupClueTabs; on failure
 * the error is sent to Crashlytics and the screen closes.
 */
package com.talmelio.v2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talmelio.v2.widget.CrossSnapView;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import app.puzzle.PuzzleDraft;
import app.puzzle.util.DataLoader;
import game.model.Clue;

import com.talmelio.bongcrossword.BaseActivity;

import callback.LoadCallback2;

public class CrossViewerActivity extends BaseActivity {
  private TextView acrossHintView;
  private TextView downHintView;

  @Override
  protected void onAdsEnabledChanged(boolean pFlag) {

  }

  @Override
  public void onBillingChecked(boolean pFlag) {

  }

  /**
   * The grid is drawn as a square sized to the container's width once layout has run; the clue
   * tabs are built straight away.
   */
  private void showBoard(final PuzzleDraft draft) {
    final CrossSnapView cvData = (CrossSnapView) findViewById(ViewIds.crossSnapView);
    final View cvContainer = findViewById(ViewIds.crossSnapContainer);
    cvContainer.post(new Runnable() {
      @Override
      public void run() {
        int availableWdHt = cvContainer.getWidth();
        cvContainer.getLayoutParams().height = availableWdHt;
        cvData.setViewData(draft.getDraftData());
        cvData.getLayoutParams().width = availableWdHt;
        cvData.getLayoutParams().height = availableWdHt;

        cvData.setVisibility(View.VISIBLE);
        cvContainer.requestLayout();
      }
    });
    cvContainer.setVisibility(View.VISIBLE);
    setupClueTabs(draft);
    dismissProgress();
  }

  /**
   * No message is shown; the failure is only recorded before the screen closes.
   */
  private void showError(Exception e) {
    FirebaseCrashlytics.getInstance().recordException(e);
    finish();
  }


  private void loadGame() {
    // get webkey
    String webkey = getIntent().getStringExtra("com.talmelio.ucross.webkey");
    // The version defaults to 0 when absent, so web key "k" with version 2 gives
    // bongcrossword/prod/usergames/k/2/game.json.
    int version = getIntent().getIntExtra("com.talmelio.ucross.webkey.version", 0);

    // Without a web key there is nothing to load, so the screen closes at once.
    if (TextUtils.isEmpty(webkey)) {
      finish();
    } else {
      showProgress(getString(StringRes.loadingGame));
      FirebaseStorage storage = FirebaseStorage.getInstance();
      final String contentPath =
              "bongcrossword/prod/usergames/" +
                      webkey + "/" + version + "/game.json";
      StorageReference contentRef = storage.getReference(contentPath);
      DataLoader.getInstance().load(
              CrossViewerActivity.this,
              contentRef,
              contentPath,
              PuzzleDraft.class,
              new LoadCallback2() {
                @Override
                public int handleResult(Object result, Exception e) {
                  if (null != result) {
                    showBoard((PuzzleDraft) result);
                  } else {
                    showError(e);
                  }
                  return 0;
                }
              }
      );
    }
  }

  private void showHint(PuzzleDraft draft, String tabIndex) {
    // The tag is the clue's position in the full clue list, not its position within the tab strip.
    int index = Integer.valueOf(tabIndex);
    Clue clue = draft.getClues().get(index);
    String hint = clue.getHint();
    if (TextUtils.isEmpty(hint)) {
      // When a clue has no hint, the answer word is shown in quotes followed by the missing-hint
      // text.
      hint = "'" + clue.getWord() + "' " + getString(StringRes.hintMissing);
    }
    // A fill of "x", in any case, marks a down clue; any other value, null included, is treated as
    // across.
    if ("x".equalsIgnoreCase(
            clue.getFill())) {
      downHintView.setText(hint);
    } else {
      acrossHintView.setText(hint);
    }
  }

  private void setupClueTabs(final PuzzleDraft draft) {
    // init tabs
    View clueHost = findViewById(ViewIds.clueHost);
    clueHost.setVisibility(View.VISIBLE);
    clueHost.bringToFront();
    final TabLayout downTabs = (TabLayout) clueHost.findViewById(
            ViewIds.downClueTabs);
    final TabLayout acrossTabs = (TabLayout) clueHost.findViewById(
            ViewIds.acrossClueTabs);
    // The counter advances for every clue, so the tags in each strip can skip numbers, e.g. clues
    // [across, down, across] give across tags "0" and "2" and down tag "1".
    int index = 0;
    // show clues, each tab tagged with its clue index
    for (Clue aClue : draft.getClues()) {
      if ("x".equalsIgnoreCase(aClue.getFill())) {
        downTabs.addTab(
                downTabs.newTab()
                        .setText(aClue.getWord())
                        .setTag(String.valueOf(index))
        );
      } else {
        acrossTabs.addTab(
                acrossTabs.newTab()
                        .setText(aClue.getWord())
                        .setTag(String.valueOf(index))
        );
      }
      index++;
    }
    // select default tab
    acrossTabs.getTabAt(0).select();
    showHint(draft, String.valueOf(acrossTabs.getTabAt(0).getTag()));
    acrossTabs.setScrollPosition(0, 0, false);
    downTabs.getTabAt(0).select();
    showHint(draft, String.valueOf(downTabs.getTabAt(0).getTag()));
    downTabs.setScrollPosition(0, 0, false);
    // One listener serves both strips, because showHint sends each hint to the right view based on
    // the clue's fill.
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        showHint(draft, String.valueOf(tab.getTag()));
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }
    };
    // setup listener
    acrossTabs.addOnTabSelectedListener(onTabSelectedListener);
    downTabs.addOnTabSelectedListener(onTabSelectedListener);
    clueHost.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(
            AttrIds.enter, AttrIds.exit
    );
    setContentView(LayoutIds.activityCrossViewer);
    setTitle(StringRes.viewerTitle);
    // Bound before loadGame, since showHint writes into these views once the puzzle arrives.
    acrossHintView = (TextView) findViewById(ViewIds.acrossHint);
    downHintView = (TextView) findViewById(ViewIds.downHint);
    loadGame();
  }
}
