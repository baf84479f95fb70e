/*
 * Shows the day's crossword board with its clues, loads the signed-in user's saved round for it,
 * and launches the play screen. onPuzzleLoaded(Puzzle) picks a user-game, daily or regular loader.
 * Each loader fetches a RoundResult through DataSync and calls the three-argument onPuzzleLoaded,
 * which fills the grid and wires the play button. Daily and regular puzzles also run a one-second
 * countdown toward the puzzle's end time, sharing endsAt and timeUp with that button logic. When
 * the launching intent carries a failure count, a retry panel leads through a confirm dialog to
 * submitAnswersWithToken, which fetches a fresh ID token and queues a background upload.
 */
package com.talmelio.bongcrossword.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import co.mobiwise.materialintro.view.MaterialIntroView;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.talmelio.bongcrossword.PlayActivity;
import com.talmelio.v3.worker.AnswerSaveWorker;

import adapter.AnswerSource;
import adapter.GridAdapter;

import puzzle.GridSize;
import puzzle.Puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import game.model.Answer;
import game.model.Clue;
import game.model.RoundResult;

import server.UserAnswers;

import app.res.ids.CellDrawables;
import app.res.ids.ColorRes;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import callback.DataException;
import callback.ObjectListener;
import callback.SaveCallback;

import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataSync;
import app.puzzle.util.PuzzleKeys;

public class FragmentTodayPuzzle extends PuzzleFragment {

	private final String tag = FragmentTodayPuzzle.class.getSimpleName();
	private View loadingView;
	/**
	 * Set only by the successful load callback and stays null if loading fails, in which case
	 * showAdThenStart goes straight to the play screen.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Puzzle end time in seconds since the epoch, compared with currentTimeMillis()/1000. The
	 * value -1 means no end time, and updateCountdown then does nothing.
	 */
	private long endsAt = -1;
	/**
	 * Becomes true once 60 seconds or fewer remain, and onPuzzleLoaded then hides the play button
	 * instead of wiring it.
	 */
	private boolean timeUp = false;
	private TextView timerText;
	/**
	 * Created by startCountdown and cancelled and cleared in onStop. Its task runs on the Timer's
	 * own thread, so every UI change it makes goes through runOnUiThread.
	 */
	private Timer countdownTimer = null;
	private View footerView;
	/**
	 * Bound to the looper of the thread that constructs the fragment, and used for the delayed
	 * steps around the loading view and the ad.
	 */
	private Handler uiHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The ad load starts before the view is built, so an ad may already be loaded by the time
		// play is tapped.
		loadInterstitialAd();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getHostActivity(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				FragmentTodayPuzzle.this.interstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
			}
		});
	}

	@Override
	protected AnswerSource createGridAdapter(Puzzle puzzle, GridSize gsize, double dimension) {

		// Rounds the computed cell size up, so a dimension of 37.2 becomes 38 and cells are not
		// truncated below it.
		int cellSize = (int) Math.ceil(dimension);
		return new GridAdapter(getAppContext(), puzzle, gsize, cellSize);
	}

	/**
	 * state is null when no saved round exists or loading failed. With saved answers the play button
	 * resumes; without, it first saves a fresh answer set. Once time is up the button stays
	 * hidden.
	 */
	protected void onPuzzleLoaded(int currentPuzzleKey, RoundResult state, Puzzle puzz) {
		if (gridAdapter != null) {
			if (isContinueAction()) {
				// The -1 defaults mean the intent carried no failure count or no retry token.
				int failureCount = getHostActivity().getIntent().getIntExtra(getAppContext().getString(StringRes.keyFailureCount), -1);
				long token = getHostActivity().getIntent().getLongExtra(getAppContext().getString(StringRes.keyRetryToken), -1);
				getHostActivity().getIntent().getBooleanExtra(getAppContext().getString(StringRes.keyShowTime), false);

				// The retry panel appears only when a failure count was passed. A missing token
				// still reaches the listener as -1, and submitAnswersWithToken then rejects it
				// with a failure toast.
				if (failureCount != -1) {
					View retryContainer = rootView.findViewById(ViewIds.retryPanel);

					TextView retryContent = (TextView) retryContainer.findViewById(ViewIds.retryContent);
					View retryButton = retryContainer.findViewById(ViewIds.retryButton);
					retryButton.setVisibility(View.VISIBLE);
					// The listener captures state, which may be null on this path. A null or empty
					// round also fails the check in submitAnswersWithToken.
					retryContainer.findViewById(ViewIds.retrySubmit).setOnClickListener(new SubmitRetryClickListener(this, retryContainer, state, token));
					String failureStr = CommonUtils.getInstance().localizeInt(failureCount, getAppContext());
					retryContent.setText(String.format(getAppContext().getString(StringRes.retryMessageFormat), failureStr));
					retryContainer.setVisibility(View.VISIBLE);
				}
			}

			if (state != null) {
				// Saved answers and safe cells are painted onto the grid before the button is
				// offered, so the board shows the user's progress.
				gridAdapter.applyAnswers(state.getAnswers(), state.getSafeCells());
				progressBar.setVisibility(View.GONE);
				if (timeUp) {
					fab.setVisibility(View.INVISIBLE);
				} else {
					fab.bringToFront();
					fab.setImageResource(CellDrawables.playIcon);
					fab.setVisibility(View.VISIBLE);
					fab.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Resuming needs no save because the round already exists, so tapping
							// goes straight to the ad and the play screen.
							showAdThenStart();
						}
					});
				}
			} else {
				progressBar.setVisibility(View.GONE);
				if (!timeUp) {
					fab.bringToFront();
					fab.setVisibility(View.VISIBLE);
					fab.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no saved round, a fresh answer set is built from the current
							// grid and saved before play starts.
							RoundResult r = gridAdapter.createAnswers();
							loadPuzzleFromServer(currentPuzzleKey, r, puzz);
						}
					});
				} else {
					fab.setVisibility(View.INVISIBLE);
				}
				// The tutorial that points at the play button runs only on this first-play path,
				// not when a saved round is resumed.
				showTutorialShowcase();
			}
		}
	}

	private void onTimeExpired() {
		// Reached from updateCountdown, which runs on the timer thread, so the cancel and the text
		// change are posted to the UI thread.
		getHostActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				countdownTimer.cancel();
				timerText.setText(StringRes.timeOver);
			}
		});
	}

	private void startPlayActivity() {

		// Logs a start_game analytics event with an empty parameter bundle before launching.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getAppContext());
		Bundle params = new Bundle();
		firebaseAnalytics.logEvent("start_game", params);
		Intent playIntent = new Intent(getAppContext(), PlayActivity.class);
		Intent hostIntent = getHostActivity().getIntent();
		// The host's action, puzzle path and load type are forwarded unchanged to the play screen.
		// Continue actions also pass the data key and value.
		playIntent.setAction(hostIntent.getAction());
		playIntent.putExtra(getAppContext().getString(StringRes.keyPuzzlePath), getPuzzlePath());
		playIntent.putExtra(getAppContext().getString(StringRes.keyLoadType), getLoadType());
		if (isContinueAction()) {
			String dataKey = getExtraDataKey();
			playIntent.putExtra(getAppContext().getString(StringRes.keyDataKey), dataKey);
			playIntent.putExtra(getAppContext().getString(StringRes.keyDataValue), getExtraDataValue());
		}
		startActivity(playIntent);
	}

	private void showAdThenStart() {

		// Premium users, and sessions where no ad has loaded, skip straight to the play screen.
		if (!isPremium && interstitialAd != null) {
			// Both dismissal and a failure to show continue to startPlayActivity, so play starts
			// whether or not the ad is displayed.
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

				@Override
				public void onAdDismissedFullScreenContent() {
					super.onAdDismissedFullScreenContent();
					startPlayActivity();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					super.onAdFailedToShowFullScreenContent(adError);
					startPlayActivity();
				}
			});
			interstitialAd.show(getHostActivity());
			// Returns early because the ad callback, not this method, launches the play screen
			// once the ad closes.
			return;
		}
		startPlayActivity();
	}

	private void startCountdown() {

		countdownTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				updateCountdown();
			}
		};
		// The first tick runs immediately, then every 1000 ms, each on the Timer's background
		// thread.
		countdownTimer.scheduleAtFixedRate(task, 0, 1000);
		// The loading view is revealed 100 ms after the countdown starts, through the UI handler.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	private String getExtraDataKey() {
		// Returns null when the host intent has no such extra.
		return getHostActivity().getIntent().getStringExtra(getAppContext().getString(StringRes.keyDataKey));
	}

	private int getExtraDataValue() {
		// Defaults to 0 when the extra is absent.
		return getHostActivity().getIntent().getIntExtra(getAppContext().getString(StringRes.keyDataValue), 0);
	}

	@Override
	protected void onPuzzleLoaded(Puzzle p) {

		// User-created games are checked first. Otherwise the host intent's action, compared
		// case-insensitively, chooses between the daily loader and the regular one.
		if (p.isUserGame()) {
			loadUserGameState(p);
		} else {
			if (getAppContext().getString(StringRes.actionDaily).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {
				loadDailyGame(p);
			} else {
				loadRegularGame(p);
			}
		}
	}

	private void loadPuzzleFromServer(final int currentPuzzleKey, final RoundResult answers, final Puzzle puzz) {

		final DataSync sync = DataSync.getInstance();
		final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		progressBar.setVisibility(View.VISIBLE);
		fab.bringToFront();
		// The play button is hidden while the answers are being saved, so it cannot be tapped
		// again during this step.
		fab.setVisibility(View.GONE);

		// Continue actions key the save by the puzzle's web id. Otherwise the numeric puzzle key
		// is used as text, so key 42 becomes "42".
		final String puzzleId = isContinueAction() ? puzz.getWebId() : String.valueOf(currentPuzzleKey);

		String pathSaved = PuzzleKeys.puzzlePathByName(getAppContext(), user.getUid(), puzzleId);

		// Both save callbacks are empty, so the steps below neither wait for the save to finish
		// nor react to a failure.
		sync.saveObject(getHostActivity(), pathSaved, PuzzleKeys.todayKeyInt(), answers, new SaveCallback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(Exception exception) {
			}
		});

		loadingView.setVisibility(View.GONE);
		// After 300 ms the ad or the play screen is shown, whatever the state of the save.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				showAdThenStart();
			}
		}, 300);
	}

	private void loadUserGameState(final Puzzle puzz) {
		// For user games, the load type taken from the intent is the key of the saved round, and
		// the title comes from getExtraString.
		final int currentPuzzleKey = getLoadType();
		final String puzzleName = getExtraString();
		setActionBarTitle(puzzleName);
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		final FirebaseUser user = auth.getCurrentUser();
		// With no signed-in user nothing is loaded, and onPuzzleLoaded is not called. No countdown
		// is started here either, so timeUp keeps its current value.
		if (user != null) {
			final DataSync sync = DataSync.getInstance();
			final String puzzlePath = PuzzleKeys.puzzlePath(getAppContext(), user.getUid(), currentPuzzleKey);
			sync.loadObject(getHostActivity(), puzzlePath, RoundResult.class, new ObjectListener<RoundResult>() {

				@Override
				public void onSuccess(RoundResult state) {
					onPuzzleLoaded(currentPuzzleKey, state, puzz);
				}

				@Override
				public void onError(DataException e) {
					// A failed load is treated like having no saved round, so the user gets the
					// fresh-start button.
					onPuzzleLoaded(currentPuzzleKey, null, puzz);
				}

			});
		}
	}

	private void loadRegularGame(final Puzzle puzz) {

		// Regular puzzles use today's key, which is also stored as the last puzzle and shown,
		// formatted with slashes, in the title.
		final int currentPuzzleKey = PuzzleKeys.todayKeyInt();

		String todaysDate = CommonUtils.getInstance().formatDateSlash(getAppContext(), currentPuzzleKey);
		setActionBarTitle(getAppContext().getString(StringRes.todayPuzzleTitle) + " (" + todaysDate + ")");
		AppSettings.getInstance().putInt(getAppContext(), getAppContext().getString(StringRes.keyLastPuzzle), currentPuzzleKey);
		// The timer starts before endsAt is assigned. The direct updateCountdown call below paints
		// the first value at once, without waiting for the next tick.
		startCountdown();
		this.timeUp = false;
		this.endsAt = puzz.getEndsat();
		updateCountdown();
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		final FirebaseUser user = auth.getCurrentUser();
		if (user != null) {
			final DataSync sync = DataSync.getInstance();
			// Saved rounds are read from a per-user path for today's key.
			final String puzzlePath = PuzzleKeys.puzzlePath(getAppContext(), user.getUid(), currentPuzzleKey);
			sync.loadObject(getHostActivity(), puzzlePath, RoundResult.class, new ObjectListener<RoundResult>() {

				@Override
				public void onSuccess(RoundResult state) {
					onPuzzleLoaded(currentPuzzleKey, state, puzz);
				}

				@Override
				public void onError(DataException e) {
					onPuzzleLoaded(currentPuzzleKey, null, puzz);
				}
			});
		}
	}

	private void loadDailyGame(final Puzzle puzz) {

		final int currentPuzzleKey = PuzzleKeys.todayKeyInt();
		String todaysDate = CommonUtils.getInstance().formatDateSlash(getAppContext(), currentPuzzleKey);
		setActionBarTitle(getAppContext().getString(StringRes.dailyPuzzleTitle) + " (" + todaysDate + ")");
		startCountdown();
		this.timeUp = false;
		this.endsAt = puzz.getEndsat();
		updateCountdown();
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		final FirebaseUser user = auth.getCurrentUser();
		if (user != null) {
			final DataSync sync = DataSync.getInstance();
			// Daily rounds are read from a path built from the intent's data key, not from the
			// per-user path that the regular loader uses.
			final String puzzlePath = PuzzleKeys.uttoronPath(getAppContext(), getExtraDataKey());
			sync.loadObject(getHostActivity(), puzzlePath, RoundResult.class, new ObjectListener<RoundResult>() {

				@Override
				public void onSuccess(RoundResult state) {
					onPuzzleLoaded(PuzzleKeys.todayKeyInt(), state, puzz);
				}

				@Override
				public void onError(DataException e) {
					onPuzzleLoaded(PuzzleKeys.todayKeyInt(), null, puzz);
				}
			});
		}
	}

	private void finishWithSuccess() {

		// Progress is dismissed first. The toast and finish are skipped when getHostActivity
		// returns null.
		dismissProgress();
		if (getHostActivity() != null) {
			Toast.makeText(getHostActivity(), StringRes.submitSuccess, Toast.LENGTH_SHORT).show();
			getHostActivity().finish();
		}
	}

	// Queues a background job that uploads the answers and finishes once it succeeds
	private void submitAnswers(final Context context, RoundResult answers, String idToken) {

		showDefaultLoading();
		// Only each answer's value string is sent, in the round's answer order, together with the
		// round's safe cells.
		List<String> values = new ArrayList<>();
		for (Answer answer : answers.getAnswers()) {
			values.add(answer.getValue());
		}
		UserAnswers payload = new UserAnswers(values, answers.getSafeCells());
		new Gson().toJson(payload);
		// The job's input carries today's key, the intent's data key, the answers as JSON, the ID
		// token under "uid", and the job type "U".
		Data inputData = new Data.Builder()
				.putString("dayId", PuzzleKeys.todayKey())
				.putString("dataKey", getExtraDataKey())
				.putString("dataValue", new Gson().toJson(payload))
				.putString("uid", idToken)
				.putString("jtype", "U")
				.build();
		// The work is held until a network connection is available.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		WorkRequest request = new OneTimeWorkRequest.Builder(AnswerSaveWorker.class)
				.setInputData(inputData)
				.setConstraints(constraints)
				.build();
		WorkManager.getInstance(context).enqueue(request);
		// The observer is tied to the host activity's lifecycle. States other than SUCCEEDED,
		// FAILED and CANCELLED, such as ENQUEUED or RUNNING, leave the loading indicator showing.
		WorkManager.getInstance(context).getWorkInfoByIdLiveData(request.getId()).observe((LifecycleOwner) getHostActivity(), new Observer<WorkInfo>() {

			@Override
			public void onChanged(WorkInfo workInfo) {
				// Because && binds tighter than ||, the else branch below is a FAILED or CANCELLED
				// check, each guarded against a null WorkInfo.
				if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
					finishWithSuccess();
				} else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED
						|| workInfo != null && workInfo.getState() == WorkInfo.State.CANCELLED) {
					Toast.makeText(context, StringRes.submitFailed, Toast.LENGTH_SHORT).show();
					dismissProgress();
				}
			}
		});
	}

	void submitAnswersWithToken(final Context context, final RoundResult answers, long token) {

		// Submission needs a non-null, non-empty answer list and a real token. A retry intent
		// without a token gives -1 and goes straight to the failure toast.
		if (answers != null && answers.getAnswers() != null && !answers.getAnswers().isEmpty() && token != -1) {
			// This check comes before getCurrentUser() is dereferenced below, so a signed-out user
			// only sees the failure toast.
			if (FirebaseAuth.getInstance().getUid() == null) {
				Toast.makeText(context, StringRes.submitFailed, Toast.LENGTH_SHORT).show();
				return;
			}
			showDefaultLoading();
			// getIdToken(true) forces a refresh from the server instead of using a cached token.
			FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {

				@Override
				public void onComplete(Task<GetTokenResult> task) {
					if (task.isSuccessful()) {
						// The indicator is dismissed here, and submitAnswers shows it again for
						// the upload.
						dismissProgress();
						submitAnswers(context, answers, task.getResult().getToken());
					} else {
						Log.d("ANSSUB", "Tokan err");
						Toast.makeText(context, StringRes.submitFailed, Toast.LENGTH_SHORT).show();
						dismissProgress();
					}
				}
			});
		} else {
			Toast.makeText(context, StringRes.submitFailed, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateCountdown() {
		// Works in whole seconds, to match endsAt.
		long now = System.currentTimeMillis() / 1000l;
		long diff = 0;
		if (endsAt != -1) {
			diff = endsAt - now;
			// For example, 3725 seconds left gives 1 hour with a remainder of 125, which is 2
			// minutes and 5 seconds. After zero padding and digit localisation it shows as
			// 01:02:05.
			if (diff > 60) {
				int hours = (int) (diff / 3600);
				int remainder = (int) (diff % 3600);
				int minutes = remainder / 60;
				int seconds = remainder % 60;
				// Zero padding is added only below 10, so hours of 100 or more print all their
				// digits.
				String hoursStr = (hours < 10) ? "0" + hours : String.valueOf(hours);
				hoursStr = CommonUtils.getInstance().localizeDigits(hoursStr, getAppContext());
				String minutesStr = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
				minutesStr = CommonUtils.getInstance().localizeDigits(minutesStr, getAppContext());
				String secondsStr = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
				secondsStr = CommonUtils.getInstance().localizeDigits(secondsStr, getAppContext());
				setCountdownText(hoursStr, minutesStr, secondsStr);
			} else {
				// The final minute is never displayed: at 60 seconds or fewer the round counts as
				// over and the countdown stops.
				timeUp = true;
				onTimeExpired();
			}
		}
	}

	private void setCountdownText(final String hours, final String minutes, final String seconds) {
		// Posted to the UI thread because the timer calls this method from its background thread.
		getHostActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				timerText.setText(hours + ":" + minutes + ":" + seconds);
			}
		});
	}

	@Override
	protected boolean onBoardTouched() {

		// Touching the board shakes the play button for 750 ms to draw attention to it, and
		// returns true to the caller.
		YoYo.with(Techniques.Shake).duration(750).playOn(fab);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping cancels the countdown. A new Timer is created only by startCountdown, on the
		// next daily or regular load.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching to the container, which adds the view itself.
		return inflater.inflate(LayoutIds.fragmentTodayPuzzle, container, false);
	}

	@Override
	protected void initViews() {
		// These lookups must happen before any loader runs, because the countdown and load paths
		// use these views.
		this.loadingView = rootView.findViewById(ViewIds.loadingView);
		timerText = (TextView) rootView.findViewById(ViewIds.timerText);
		footerView = rootView.findViewById(ViewIds.footer);
	}

	@Override
	protected void setPuzzleLocked(boolean locked) {
	}

	@Override
	protected String getPuzzlePath() {
		// Without a host activity, the path falls back to puzzle.json in the crosswords directory.
		if (getHostActivity() != null) {
			return getHostActivity().getIntent().getStringExtra(getAppContext().getString(StringRes.keyPuzzlePath));
		} else {
			return PuzzleKeys.crosswordsPath(getAppContext()) + "/puzzle.json";
		}
	}

	@Override
	protected int getLoadType() {
		// Only the load-by-key action reads the key from the intent, defaulting to -1. Any other
		// action uses today's key.
		if (getAppContext().getString(StringRes.actionLoadByKey).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {
			return getHostActivity().getIntent().getIntExtra(getAppContext().getString(StringRes.keyLoadType), -1);
		} else {
			return PuzzleKeys.todayKeyInt();
		}
	}

	@Override
	protected void showClues(List clues) {

		// Both panels are cleared and given their header rows first, so repeated calls do not
		// stack clues.
		leftPanel.removeAllViews();
		rightPanel.removeAllViews();
		addTextRow(leftPanel, getAppContext().getString(StringRes.cluesAcross), ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
		addTextRow(rightPanel, getAppContext().getString(StringRes.cluesDown), ContextCompat.getColor(getAppContext(), ColorRes.clueHeader));
		Clue clue;
		int layoutId = LayoutIds.clueRow;
		for (int i = 0; i < clues.size(); i++) {
			clue = (Clue) clues.get(i);
			View clueView = LayoutInflater.from(getAppContext()).inflate(layoutId, null);
			((TextView) clueView.findViewById(ViewIds.clueText)).setText(clue.getHint());
			// Clues whose fill is "x", in any case, go to the across panel on the left. Every
			// other clue goes to the down panel on the right.
			LinearLayout targetPanel = "x".equalsIgnoreCase(clue.getFill()) ? leftPanel : rightPanel;
			targetPanel.addView(clueView);
		}
		// The single-clue display and its navigator are hidden because all clues are listed at
		// once.
		rootView.findViewById(ViewIds.currentClue).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.clueNavigator).setVisibility(View.GONE);
		rightPanel.setVisibility(View.VISIBLE);
		leftPanel.setVisibility(View.VISIBLE);
	}

	private void showTutorialShowcase() {

		// Runs only while a context and host activity exist and the tutorial setting is on. That
		// setting defaults to off.
		if (getAppContext() == null || getHostActivity() == null
				|| !AppSettings.getInstance().getBoolean(getAppContext(), getAppContext().getString(StringRes.keyShowTutorial), false)) {
			return;
		}

		new MaterialIntroView.Builder(getHostActivity())
		.enableDotAnimation(true)
		.enableIcon(false)
		.setFocusGravity(FocusGravity.CENTER)
		.setFocusType(Focus.MINIMUM)
		.setDelayMillis(1000)
		.enableFadeAnimation(true)
		.enableDotAnimation(true)
		.performClick(true)
		.setInfoText(getAppContext().getString(StringRes.tutorialPlayButton))
		.setShape(ShapeType.CIRCLE)
		.setTarget(fab)
		.setMaskColor(ContextCompat.getColor(getAppContext(), ColorRes.showcaseMask))
		.setUsageId("showcasePlayButton3")
		.show();
	}
}
