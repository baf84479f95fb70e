/*
 * Shows a home screen where the user picks a crossword chapter and can apply to become an author.
 * The chapter grid and the author status both come from Firestore. Each onStart reads the chapter
 * count from chapters/metadata, then reads the account's chapterstat progress string, then
 * rebuilds a grid of numbered cells inside a sliding-up panel. After the first layout,
 * setupButtons sizes the two action buttons and loads the account profile. updateAuthorStatus then
 * shows one of four author views and either locks the panel or lets the user drag it. The busy
 * flag, set from the billing callback, decides whether a tapped chapter opens at once or waits as
 * a pending action.
 */
package com.talmelio.v2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import app.puzzle.util.CommonUtils;
import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import res.MenuIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import game.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

import widget.PorboCell;
import widget.PorboRow;

import com.talmelio.bongcrossword.BaseActivity;

public class CrossChapterHomeActivity extends BaseActivity {

	/**
	 * Created when the activity is constructed, so it posts to that thread's looper; it is used
	 * for the 400 ms delayed launches.
	 */
	private Handler handler = new Handler();
	private View rootView;
	private FirebaseFirestore firestore;
	private SlidingUpPanelLayout slidingPanel;
	private Menu optionsMenu;
	/**
	 * When true, openChapter launches the chapter list directly; it is written by openChapter and
	 * onBillingChecked.
	 */
	private boolean busy;
	
	/**
	 * The Firestore instance is taken here, before onCreate, so every later query shares one
	 * instance.
	 */
	public CrossChapterHomeActivity() {
		firestore = FirebaseFirestore.getInstance();
	}
	
	/**
	 * Hides all four author views first, so only the view chosen by updateAuthorStatus ends up
	 * visible.
	 */
	private void applyAccountData(UserProfile profile) {
		hideAuthorButtons();
		updateAuthorStatus(profile.getCreatorStatus());
	}
	
	/**
	 * Passing true lets the user drag the panel and collapses it; passing false blocks dragging
	 * and leaves it expanded. The menu is then synced from the state read back from the panel.
	 */
	private void setPanelExpanded(boolean expand){
		slidingPanel.setTouchEnabled(expand);
		slidingPanel.setPanelState(expand? PanelState.COLLAPSED : PanelState.EXPANDED);
		updateMenuItems(slidingPanel.getPanelState() == PanelState.EXPANDED);
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu. While dragging is disabled it
	 * also does nothing, so the expand and collapse items keep their last visibility.
	 */
	private void updateMenuItems(boolean isExpanded){
		if(optionsMenu != null){
			if(slidingPanel.isTouchEnabled()){
				optionsMenu.findItem(ViewIds.actionExpand).setVisible(!isExpanded);
				optionsMenu.findItem(ViewIds.actionCollapse).setVisible(isExpanded);
			}
		}
	}
	
	private void hideAuthorButtons(){
		rootView.findViewById(ViewIds.authorApplied).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.authorNotApplied).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.authorApproved).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.authorRejected).setVisibility(View.GONE);
	}
	
	/**
	 * Indexes are zero-based; a cell numbered 5 calls this with 4. When busy is true, the launch
	 * is delayed 400 ms and then starts the chapter list with the three extras.
	 */
	private void openChapter(final int chapterId, final int gameId, final boolean isComplete){
		if(busy){
			Runnable chapterRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(CrossChapterHomeActivity.this, CrossChapterListActivity.class);
					intent.putExtra("com.talmelio.bongcross.ch.id", chapterId);
					intent.putExtra("com.talmelio.bongcross.ch.id.gm.id", gameId);
					intent.putExtra("com.talmelio.bongcross.ch.is.complete", isComplete);
					startActivity(intent);
					FirebaseAnalytics.getInstance(CrossChapterHomeActivity.this).logEvent("SHOBDO_PORBO_CHAPTER_LOAD", null);
				}
			};
			handler.postDelayed(chapterRunnable, 400);
		}else{			
			// Retry opening the chapter once access has been resolved
			setPendingAction(new Runnable() {
				@Override
				public void run() {
					openChapter(chapterId, gameId, isComplete);
				}
			}, Snackbar.LENGTH_INDEFINITE);
			// busy takes the request's result and is overwritten again by onBillingChecked.
			busy = isNetworkAvailable();
		}
	}
	
	/**
	 * Starts the chain loadChapterCount, then checkChapterStat, then buildChapterGrid. The
	 * progress indicator stays up until checkChapterStat finishes, or is dismissed here when the
	 * count is not positive or the read fails.
	 */
	private void loadChapterCount(){
		showLoading();
		DocumentReference doc = firestore.collection("chapters").document("metadata");
		doc.get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task) {
				if(task.isSuccessful()){
					DocumentSnapshot snapshot = task.getResult();
					int count = snapshot.getLong("count").intValue();
					if(count > 0){
						checkChapterStat(count);
					}else{
						dismissProgress();
					}
				}else{
					dismissProgress();
					Toast.makeText(CrossChapterHomeActivity.this, "\u09a6\u09c1\u0983\u0996\u09bf\u09a4 \u09b6\u09ac\u09cd\u09a6\u09aa\u09b0\u09cd\u09ac\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af \u09a6\u09c7\u0996\u09be\u09a8 \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Fits as many cells of 112dp as the screen width allows, then shares the width equally among
	 * them. Example: a 1080 px width with dpToPx giving 336 and 24 yields 3 columns and cells of
	 * 360 - 48 = 312 px. A chapter count of 10 then gives 4 rows, and the last row holds only one
	 * cell.
	 */
	private void buildChapterGrid(int chapter, int current, int game){
		android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int cellLength = (int) CommonUtils.dpToPx(getResources(), 112); 
		int cellMargin = (int) CommonUtils.dpToPx(getResources(), 8);

		int columnCount = screenWidth / cellLength;

		int cellActual = screenWidth / columnCount;
		cellActual = cellActual - (cellMargin << 1);

		int rowCount = chapter / columnCount + ((chapter % columnCount) > 0 ? 1 : 0);

		LinearLayout gridContainer = (LinearLayout) slidingPanel.findViewById(ViewIds.chapterGrid);
		// Clearing the container first stops a second onStart from adding the rows twice.
		gridContainer.removeAllViews();
		
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellLength);
		rowParams.topMargin = (cellMargin << 1);
		
		LinearLayout.LayoutParams cellTotalParams = new LinearLayout.LayoutParams(cellActual, cellActual);
		FrameLayout.LayoutParams cellInnerParams = new FrameLayout.LayoutParams(cellActual, cellActual);

		
		cellTotalParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);			
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			PorboRow row = new PorboRow(this);
			row.setGravity(Gravity.CENTER);
			row.setLayoutParams(rowParams);
			for (int index = 0; index < columnCount; index++) {
				final int number = (index + (rowIndex * columnCount)) + 1;
				if(number <= chapter){
					// current is zero-based, so with current = 3, cell 4 is the current chapter,
					// cells 1 to 3 are complete, and cells 5 and above are locked and disabled.
					final boolean isCurrent = number == (current + 1);
					final boolean isComplete = number < (current + 1);
					
					FrameLayout cellContainer = new FrameLayout(this);
					cellContainer.setLayoutParams(cellTotalParams);
					
					PorboCell porboCell = new PorboCell(this);
					porboCell.setLayoutParams(cellInnerParams);

					String sIndex = CommonUtils.getInstance().localizeInt(number, this);
					porboCell.setPorboNumberText(sIndex);
					// The tag stores the zero-based index, the same value passed to openChapter.
					porboCell.setTag(String.valueOf(number - 1));
					
					OnClickListener clickListener = null;
					
					if(isComplete){
						porboCell.setPorboState(333);
						clickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								openChapter(number - 1, game, true);
							}
						};
						porboCell.setOnClickListener(clickListener);
					}else if(isCurrent){
						porboCell.setPorboState(222);
						clickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								openChapter(number - 1, game, false);
							}
						};
						porboCell.setOnClickListener(clickListener);
					}else{
						porboCell.setPorboState(111);
						porboCell.setEnabled(false);
					}
					cellContainer.addView(porboCell);					
					row.addView(cellContainer);
				}				
			}
			gridContainer.addView(row);
		}
		slidingPanel.requestLayout();
	}
	
	/**
	 * Reads the signed-in user's account document and maps it to UserProfile before applying the
	 * author status. A failed read leaves all author views in their current state.
	 */
	private void loadAccountData(){
		String account = FirebaseAuth.getInstance().getCurrentUser().getUid();
		DocumentReference doc = firestore.collection("accounts").document(account);
		doc.get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task) {
				if(task.isSuccessful()){
					DocumentSnapshot snapshot = task.getResult();
					UserProfile profile = snapshot.toObject(UserProfile.class);
					applyAccountData(profile);
				}				
			}
		});		
	}
	
	/**
	 * The current field has the form "chapterXgame"; for example, "4X2" means chapter index 4 and
	 * game 2.
	 */
	private void checkChapterStat(final int chapterCount){
		String account = FirebaseAuth.getInstance().getCurrentUser().getUid();
		final DocumentReference doc = firestore.collection("accounts").document(account).collection("chapterstat").document("chapterstat");
		doc.get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task) {
				if(task.isSuccessful()){
					if(task.getResult().exists()){
						String status = task.getResult().getString("current");
						int chapter = Integer.valueOf(status.split("X")[0]);
						int game = Integer.valueOf(status.split("X")[1]);
						buildChapterGrid(chapterCount, chapter, game);
					}else{
						// An account without progress gets "0X0" written with merge, so other
						// fields of the document are kept. The grid is built at once from 0, 0
						// without waiting for the write to finish.
						Map<String, Object> stat = new HashMap<String, Object>();
						stat.put("current", "0X0");
						doc.set(stat, SetOptions.merge());
						buildChapterGrid(chapterCount, 0, 0);
					}
				}else{
					Toast.makeText(CrossChapterHomeActivity.this, StringRes.chapterStatError, Toast.LENGTH_SHORT).show();
				}				
				// Runs on success and on failure, closing the progress shown by loadChapterCount.
				dismissProgress();
			}
		});
	}
	
	/**
	 * Used for status 0. When the remote config flag named by the authorPermission string is true,
	 * it allows dragging the panel and shows the not-applied view. When the flag is false, nothing
	 * is changed.
	 */
	private void restoreAuthorState(){
		String permString = getString(StringRes.authorPermission);
		if(remoteConfig.getBoolean(permString)){
			setPanelExpanded(true);
			rootView.findViewById(ViewIds.authorNotApplied).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Merges creatorStatus 666 into the account document. 666 is the value updateAuthorStatus
	 * shows as applied. The panel is locked before the write, and on success it is switched to the
	 * applied view, which unlocks it again.
	 */
	private void applyForAuthor(){
		setPanelExpanded(false);
		showLoading();
		String account = FirebaseAuth.getInstance().getCurrentUser().getUid();
		final Map<String, Object> data = new HashMap<String, Object>();
		data.put("creatorStatus", 666);
		firestore.collection("accounts").document(account).set(data, SetOptions.merge()).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if(task.isSuccessful()){
					hideAuthorButtons();
					updateAuthorStatus(666);}
				dismissProgress();}});}

	/**
	 * Runs from rootView.post in onCreate, after layout, so getWidth returns the measured width.
	 * Both buttons become squares of 0.3819 times that width; for example, 1080 px gives 412 px.
	 * The account is loaded here because updateAuthorStatus needs these views.
	 */
	private void setupButtons() {
		float cellLength = rootView.getWidth() * 0.3819f;
		
		View tutorialButton = rootView.findViewById(ViewIds.tutorialButton);
		tutorialButton.getLayoutParams().width = (int) cellLength;
		tutorialButton.getLayoutParams().height = (int) cellLength;
		tutorialButton.setVisibility(View.VISIBLE);
		
		View createButton = rootView.findViewById(ViewIds.createButton);
		createButton.getLayoutParams().width = (int) cellLength;
		createButton.getLayoutParams().height = (int) cellLength;
		createButton.setVisibility(View.VISIBLE);
		
		rootView.findViewById(ViewIds.buttonPanel).setVisibility(View.VISIBLE);
		
		tutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						openGameEdit();
					}
				};
				handler.postDelayed(r, 400);
			}
		});
		
		createButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTermsDialog();
			}
		});
		
		this.loadAccountData();
	}
	
	/**
	 * Shows the bundled terms page in a padded WebView inside a dialog. Accepting starts the
	 * author application and declining only closes the dialog; both outcomes are logged.
	 */
	private void showTermsDialog(){
		AlertDialog.Builder termsDialog = new AlertDialog.Builder(this);
		WebView termsView = new WebView(this);
		termsView.loadUrl("file:///android_asset/porboterms.html");
		// Returning true after loading the URL in the same view keeps links inside the dialog
		// instead of handing them to another app.
		termsView.setWebViewClient(new WebViewClient() {
			  @Override
			   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			       view.loadUrl(url);
			       return true;
			  }
			});
		int padding = (int) CommonUtils.dpToPx(getResources(), 16);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setPadding(padding, padding, padding, padding);
		frameLayout.addView(termsView);
		termsDialog.setView(frameLayout);
		termsDialog.setPositiveButton(StringRes.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyForAuthor();
				dialog.dismiss();
				FirebaseAnalytics.getInstance(CrossChapterHomeActivity.this).logEvent("SHOBDO_PORBO_ACCEPTED_TERMS", null);
			}
		});
		termsDialog.setNegativeButton(StringRes.decline, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FirebaseAnalytics.getInstance(CrossChapterHomeActivity.this).logEvent("SHOBDO_PORBO_REJECTED_TERMS", null);
			}
		});	
		termsDialog.show();
	}
	
	/**
	 * 664 is shown as rejected and blocks dragging; 665 is approved and 666 is applied, and both
	 * allow dragging. 0 defers to restoreAuthorState. Any other value leaves id at 0, so no view
	 * is shown and no user property is set.
	 */
	private void updateAuthorStatus(int status){
		int id = 0;
		switch (status) {
			case 664 : 
				setPanelExpanded(false);
				FirebaseAnalytics.getInstance(this).setUserProperty("AUTHOR_CODE", "AUTHOR_REJECTED");
				id = ViewIds.authorRejected;
				break;
			case 665:
				setPanelExpanded(true);
				FirebaseAnalytics.getInstance(this).setUserProperty("AUTHOR_CODE", "AUTHOR_APPROVED");
				id = ViewIds.authorApproved;
				break;
			case 666:
				setPanelExpanded(true);
				FirebaseAnalytics.getInstance(this).setUserProperty("AUTHOR_CODE", "AUTHOR_APPLIED");
				id = ViewIds.authorApplied;
				break;
			case 0:
				restoreAuthorState();
				FirebaseAnalytics.getInstance(this).setUserProperty("AUTHOR_CODE", "AUTHOR_NOT_APPLIED");
				break;
			}
		if(id != 0){
			rootView.findViewById(id).setVisibility(View.VISIBLE);
		}
	}
	
	private void openGameEdit(){
		startActivity(new Intent(this, GameEditHomeActivity.class));
	}
	
	@Override
	protected void onAdsEnabledChanged(boolean callSuper) {}
	
	/**
	 * The billing result replaces busy. On false, the pending chapter action is reset with a short
	 * snackbar.
	 */
	@Override
	public void onBillingChecked(boolean available) {
		busy = available;
		if(!available){
			resetPendingAction(Snackbar.LENGTH_SHORT);
		}
	}
	
	/**
	 * The base class gets the first chance to consume the back press.
	 */
	@Override
	public void onBackPressed() {
		if(handleBackPressed()){
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * The collapsed panel height is 0.3819 of the screen height. Dragging starts disabled and is
	 * only allowed once updateAuthorStatus or restoreAuthorState permits it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(AttrIds.enter, AttrIds.exit);
		setContentView(LayoutIds.activityCrossChapterHome);
		setTitle(StringRes.crossChapterTitle);
		slidingPanel = (SlidingUpPanelLayout) findViewById(ViewIds.slidingPanel);
		rootView = findViewById(ViewIds.contentRoot);
		rootView.post(new Runnable() {
			@Override
			public void run() {
				setupButtons();
			}
		});
		android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int cellLength = (int) (screenHeight * 0.3819f);
		
		slidingPanel.setPanelHeight(cellLength);
		slidingPanel.setTouchEnabled(false);
		// Keeps the menu items in step with drags and with state changes made from code.
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				updateMenuItems(slidingPanel.getPanelState() == PanelState.EXPANDED);
			}
			@Override
			public void onPanelSlide(View panel, float slideOffset) {}
		});
		
		FirebaseAnalytics.getInstance(this).logEvent("SHBODO_PORBO", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.crossChapterHome, menu);
		this.optionsMenu = menu;		
		return true;
	}

	/**
	 * Only the panel state changes here; the slide listener then updates the menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.actionExpand) {
			slidingPanel.setPanelState(PanelState.EXPANDED);
		}
		if (item.getItemId() == ViewIds.actionCollapse) {
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs every time the screen becomes visible, so returning from a chapter reloads progress and
	 * rebuilds the grid.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadChapterCount();
	}
}
