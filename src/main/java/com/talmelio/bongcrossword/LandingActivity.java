/*
 * Drives the crossword landing screen: onCreate wires views and click routing, and every onStart
 * refreshes remote data, daily state, update prompts and the token-based worker. Today's puzzle
 * metadata and yesterday's answer are fetched from Firebase Storage through DataLoader. Each
 * button gets its click listener only once its download succeeds, so onClick can rely on
 * puzzleMeta being set. Daily bookkeeping, purchase state and update info live in AppSettings
 * preferences, which loadAppInfo and saveReceipt write and checkForUpdate and resetDailyState read
 * back. Items in MenuBottomSheet are forwarded to this activity's onClick, which branches on both
 * main-screen and sheet view ids.
 */
package com.talmelio.bongcrossword;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.talmelio.bongcrossword.graphics.BongSurfaceView;
import com.talmelio.v2.activity.CrossChapterHomeActivity;
import com.talmelio.v2.activity.UttoronHomeActivity;
import com.talmelio.v2.widget.UttoronButton;
import com.talmelio.v2.widget.UttoronSplash;
import com.talmelio.v3.worker.TalkWorker;

import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataLoader;
import app.puzzle.util.PuzzleKeys;
import res.AnimIds;
import res.StyleIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import model.AppInfo;
import model.PurchaseReceipt;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import helper.SharedHelper;

import callback.DataReceiver;
import callback.LoadCallback;

import puzzle.GridSize;
import puzzle.AnswerData;

/**
 * The auth, authListener, database, remoteConfig and purchased members used here are not declared
 * in this class and so come from BaseActivity. This class reacts to BaseActivity's hooks
 * (onAuthChanged, onAdsEnabledChanged, onRemoteConfigFetched) and to DataReceiver results
 * delivered through onDataReceived.
 */
public class LandingActivity extends BaseActivity implements View.OnClickListener,
		DataReceiver {

	static {
		// Runs once when the class loads, before this activity inflates any layout that uses
		// vector drawables.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private View chapterButton;
    private BongSurfaceView surfaceView;
    private ImageView accentIcon;
    private View mainPanel;
    private View contentArea;
    private AppCompatButton todayButton;
    private View yesterdayButton;

	/**
	 * One sheet instance is reused for every menu tap; onCreate gives it this activity as its
	 * click listener.
	 */
	private MenuBottomSheet menuSheet = new MenuBottomSheet();
	private SharedHelper sharedHelper = new SharedHelper();
    /**
     * Every StorageReference in this class is built from this one instance, so loadAppInfo and
     * downloadRemoteFiles resolve their paths against the same bucket.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance("gs://puzzle-storage.example");
    /**
     * Set only by the meta.json callback in downloadRemoteFiles, just before the today button gets
     * its listener; onClick reads its rows and columns.
     */
    private GridSize puzzleMeta;
	private TextView welcomeText;
	private UttoronButton uttoronButton;
	private UttoronSplash uttoronSplash;
	private ImageView messageIcon;
    /**
     * Day key captured in onCreate; onStart compares it with the current key to detect that the
     * activity outlived a day change.
     */
    private int launchDay;

    /**
     * Tints the accent icon and records the colour as an analytics user property in uppercase hex.
     * Integer.toHexString drops leading zeros, so opaque 0xFF2196F3 becomes "#FF2196F3" while a
     * zero-alpha 0x00FF0000 becomes "#FF0000". onStart wraps the call so any failure is only
     * reported to Crashlytics.
     */
    private void updateStartColor() {
        int color = AppSettings.getInstance().getAccentColor(this);
        accentIcon.setColorFilter(color);
		FirebaseAnalytics.getInstance(this).setUserProperty("START_COLOR",
				"#"+Integer.toHexString(color).toUpperCase());
    }

	/**
	 * Appends "4" and a random number from 0 to 9998 to the uid, so the same user yields a
	 * different value on each call, then returns the MD5 digest as lowercase hex.
	 * BigInteger.toString(16) drops leading zero digits, so the result can be shorter than 32
	 * characters. If the digest or encoding is unavailable, the unhashed combined string is
	 * returned instead.
	 */
	private String hashUserId(FirebaseUser user) {
		String revUserId;
		String userId = user.getUid();
		String dupId = userId + "4" + (int) (9999 * Math.random());
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(dupId.getBytes("UTF-8"));
			byte[] bytes = md.digest();
			revUserId = new BigInteger(1, bytes).toString(16);
		} catch (Exception e) {
			revUserId = dupId;
			Log.e("E", "DIGEST");
		}
		return revUserId;
	}

	/**
	 * Acts only when the new-message preference is true: it tints the message icon opaque yellow
	 * and shakes it for one second. Otherwise the icon is left untouched.
	 */
	private void showAlertHint() {
		AppSettings settings = AppSettings.getInstance();
		boolean hasAlerts = settings.getBoolean(this,getString(StringRes.pref_new_message),false);
		if(hasAlerts) {
			messageIcon.setColorFilter(0xFFFFFF00);
			YoYo.with(Techniques.Shake)
					.duration(1000)
					.playOn(messageIcon);
		}
	}

	/**
	 * Logs the click first, then lets the splash view play its reveal. The next screen is opened
	 * only from the reveal's completion callback.
	 */
	private void openUttoron() {
		String event = "UTTORON_CLICK";
		FirebaseAnalytics.getInstance(this).logEvent(event,null);
		uttoronSplash.startReveal(new Runnable() {
			@Override
			public void run() {
				openUttoronHome();
			}
		});
	}

	/**
	 * Writes purchase state 12 to local settings before anything else; that is the value
	 * resetDailyState checks to reconnect billing on later starts. The receipt is then written
	 * under the user's account metadata path plus "/receipt", and a progress dialog is shown;
	 * onAdsEnabledChanged is the place in this class that dismisses it.
	 */
	private void saveReceipt(PurchaseReceipt purchase) {
		AppSettings settings1 = AppSettings.getInstance();
		String unlockKey = "com.talmelio.bongcrossword.purchasestate";
		settings1.putInt(this,unlockKey,12);
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		String userId = user.getUid();
		String path = PuzzleKeys.accountMetadataPath(this, userId);
		path += "/receipt";
		database.child(path).setValue(purchase);
		showProgress(getString(StringRes.purchase_message));
	}

	/**
	 * Finishes this activity first so it is not left on the back stack under StarterActivity.
	 */
	private void goToStarter() {
		finish();
		overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
		Intent intent = new Intent(LandingActivity.this,StarterActivity.class);
		startActivity(intent);
	}

    /**
     * Reconnects billing at most once per call. When the stored last day is older than today's key
     * (always on first run, since the default is 0), a purchased user triggers
     * connectBillingIfReady and the local flag suppresses the second check below. The same branch
     * resets the day boundary, reloads app info and stores today's key, so that block runs once
     * per day. In every other case a stored purchase state of 12, as written by saveReceipt, also
     * reconnects billing.
     */
    private void resetDailyState() {
        AppSettings settings = AppSettings.getInstance();
        boolean purchase = false;
        int previous = settings.getInt(this, getString(StringRes.pref_last_day), 0);
        int presentDay = PuzzleKeys.toDayKey(Calendar.getInstance());
        if (previous < presentDay) {
            if (purchased) {
                connectBillingIfReady();
                purchase = true;
            }
            resetDayBoundary();
            loadAppInfo();
            AppSettings.getInstance().putInt(this, getString(StringRes.pref_last_day), presentDay);
        }
        if (!purchase) {
            int state = AppSettings.getInstance().getInt(this,
                    "com.talmelio.bongcrossword.purchasestate",-1);
            if (state == 12) {
                connectBillingIfReady();
            }
        }
    }

    /**
     * When launched from a notification, shows its title and message once per message id. The id
     * is compared with the last stored one (default "0"), and a null id never equals it. The id is
     * stored right after the dialog is shown, so reopening the same intent shows nothing, not even
     * the alert hint. Without the notification extra, only the alert hint runs.
     */
    private void handleNotificationIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", false)) {
            String newMsgId = intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID");
            AppSettings settings = AppSettings.getInstance();
            String oldMsgId = settings.getString(this, getString(StringRes.pref_last_noti_id), "0");
            if (!oldMsgId.equals(newMsgId)) {
                String title = intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE");
                String msg = intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(msg);
                // The alert hint runs only after this non-cancelable dialog is dismissed, so the
                // shake starts once the dialog is gone.
                builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showAlertHint();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                settings.putString(this, getString(StringRes.pref_last_noti_id), newMsgId);
            }
        } else {
            showAlertHint();
        }
    }

    /**
     * Forces a fresh ID token (the true argument bypasses the cached one) and, only on success,
     * hands it to scheduleTalkUpdate. With no signed-in user or a failed task, nothing happens.
     */
    private void refreshUserToken() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        GetTokenResult result = (GetTokenResult) task.getResult();
                        final String userToken = result.getToken();
                        scheduleTalkUpdate(userToken);
                    }
                }
            });
        }
    }

    /**
     * Fetches info.json for the current flavor. When the loader returns a non-null AppInfo, it
     * stores the version id, update text and force flag in settings; errors and null results leave
     * the previous values. checkForUpdate reads these preferences rather than the network, so it
     * sees whatever the most recent successful load stored.
     */
    private void loadAppInfo() {
        String path = "bongcrossword/"+getString(StringRes.app_flavor)+"/appinfo/info.json";
        StorageReference appInfoRef = storage.getReference(path);
        DataLoader loader = DataLoader.getInstance();
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception e) {
                handleResult((AppInfo) result, e);
            }

            public void handleResult(AppInfo appInfo, Exception e) {
                if (appInfo != null) {
                    AppSettings.getInstance().putInt(LandingActivity.this,
                            getString(StringRes.pref_latest_version), appInfo.getId());
                    AppSettings.getInstance().putString(LandingActivity.this,
                            getString(StringRes.pref_update_text), appInfo.getText());
                    AppSettings.getInstance().putBoolean(LandingActivity.this,
                            getString(StringRes.pref_force_update), appInfo.isForce());
                }
            }
        };
        loader.load(this, AppInfo.class, appInfoRef, callback);
    }

    /**
     * Starts two independent day-keyed loads: yesterday's answer.json and today's meta.json. Each
     * success stops that button's pulse animation, enables it and attaches this activity as its
     * listener. A StorageException with ERROR_NOT_AUTHENTICATED signs the user out. Any other
     * failure leaves the button pulsing with no listener.
     */
    private void downloadRemoteFiles() {
        DataLoader loader = DataLoader.getInstance();

        String answerPath = PuzzleKeys.yesterdayCrosswordsPath(this) + "/answer.json";
        StorageReference yesterdayAnswerJsonRef = storage.getReference(answerPath);
        LoadCallback answerCallback = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception e) {
                handleResult((AnswerData) result, e);
            }

            public void handleResult(AnswerData answer, Exception e) {
                if (answer != null) {
                    yesterdayButton.clearAnimation();
                    yesterdayButton.setEnabled(true);
                    yesterdayButton.setOnClickListener(LandingActivity.this);
                } else if (e != null) {
                    if (e instanceof StorageException) {
                        int errorCode = ((StorageException) e).getErrorCode();
                        // not authenticated: sign out
                        if (errorCode == StorageException.ERROR_NOT_AUTHENTICATED) {
                            FirebaseAuth.getInstance().signOut();
                        }
                    }
                }
            }
        };
        loader.load(PuzzleKeys.yesterdayKeyInt(), this,
                yesterdayAnswerJsonRef, answerPath, AnswerData.class, answerCallback);

        String metaPath = PuzzleKeys.crosswordsPath(this) + "/meta.json";
        StorageReference puzzleMetaJsonRef = storage.getReference(metaPath);
        LoadCallback metaCallback = new LoadCallback() {
            @Override
            public void onResult(Object result, Exception e) {
                handleResult((GridSize) result, e);
            }

            public void handleResult(GridSize grid, Exception e) {
                if (grid != null) {
                    // Assigned before the listener is attached, so a click can never reach onClick
                    // while puzzleMeta is still null.
                    LandingActivity.this.puzzleMeta = grid;
                    todayButton.setEnabled(true);
                    todayButton.clearAnimation();
                    todayButton.setOnClickListener(LandingActivity.this);
                } else if (e instanceof StorageException) {
                    int errorCode = ((StorageException)e).getErrorCode();
                    // not authenticated: sign out
                    if (errorCode == StorageException.ERROR_NOT_AUTHENTICATED) {
                        FirebaseAuth.getInstance().signOut();
                    }
                }
            }
        };
        loader.load(PuzzleKeys.todayKeyInt(), this,
                puzzleMetaJsonRef, metaPath, GridSize.class, metaCallback);
    }

	/**
	 * The guard matters because this runs from the splash animation callback, which can fire after
	 * the user has left.
	 */
	private void openUttoronHome() {
		if(!isFinishing()) {
			Intent intent = new Intent(this,UttoronHomeActivity.class);
			startActivity(intent);
			overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
		}
	}

	/**
	 * Enqueues TalkWorker with the token and stored names only when more than 360 whole minutes
	 * have passed since the stored last talk time. For example, a last time of 10:00 and a current
	 * time of 16:30 give 390 minutes and enqueue, while 15:59 gives 359 and does not. The default
	 * of 0 makes the first call always enqueue. Integer division truncates, so 360 minutes 59
	 * seconds counts as 360 and is skipped.
	 */
	private void scheduleTalkUpdate(String token) {
		AppSettings settings = AppSettings.getInstance();
		long lastUpdateTime = settings.getLong(this, getString(StringRes.pref_last_talk_time), 0);
		long currentTime = System.currentTimeMillis();
		long minutes = (currentTime - lastUpdateTime) / 1000 / 60;
		if (minutes > 360 /*6 hours*/) {
			String userName = settings.getFirstName(this);
			TalkWorker.enqueue(this, token, userName, settings.getLastName(this));
		}
	}

	/**
	 * Shows an update dialog when the stored latest version exceeds this package's versionCode and
	 * app.getEnabled() is false; app.setEnabled(true) is called before the dialog is built. A
	 * forced update uses the update_dialog style, cannot be cancelled and has only the store
	 * button. An optional one is cancelable and adds a dismiss button. Any exception, including
	 * missing package info or a failed cast of the application object, is only recorded to
	 * Crashlytics.
	 */
	private void checkForUpdate() {
		try {
			BongCrossApp app = (BongCrossApp) getApplication();
			int newVersion = AppSettings.getInstance().getInt(this,
					getString(StringRes.pref_latest_version), 0);
			String update = AppSettings.getInstance().getString(this,
					getString(StringRes.pref_update_text), getString(StringRes.default_update_text));
			boolean force = AppSettings.getInstance().getBoolean(this,
					getString(StringRes.pref_force_update), false);
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			int currentVersion = packageInfo.versionCode;
			if (!app.getEnabled() && newVersion > currentVersion) {
				app.setEnabled(true);
				AlertDialog.Builder builder;
				if (force) {
					builder = new AlertDialog.Builder(this,
							StyleIds.update_dialog)
							.setMessage(update)
							.setCancelable(false)
							.setPositiveButton("\u09a8\u09ac\u09c0\u0995\u09b0\u09a3", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonUtils.getInstance().openPlayStore(LandingActivity.this);
								}
							});
				} else {
					builder = new AlertDialog.Builder(this)
							.setMessage(update)
							.setCancelable(true)
							.setPositiveButton("\u09a8\u09ac\u09c0\u0995\u09b0\u09a3", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonUtils.getInstance().openPlayStore(LandingActivity.this);
								}
							}).setNegativeButton("\u09ac\u09be\u09a4\u09bf\u09b2", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
				builder.show();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Reveals the help button and hides the progress view; called from onStart and again whenever
	 * onAdsEnabledChanged fires.
	 */
	private void showContent() {
        View helpButton = findViewById(ViewIds.help_button);
        helpButton.setVisibility(View.VISIBLE);
        View progress = findViewById(ViewIds.progress_view);
        progress.setVisibility(View.GONE);
    }

    /**
     * Returns early when no user is signed in. The calendar uses a fixed GMT+05:30 zone rather
     * than the device default, so the four-day offset is measured in that zone whatever the device
     * settings.
     */
    private void resetDayBoundary() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if(user == null) {
            return;
        }
        TimeZone timeZone = TimeZone.getTimeZone("GMT+05:30");
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.add(Calendar.DATE, -4);
        PuzzleKeys.toDayKey(calendar);
    }

    /**
     * Splits the screen width between the left and right panels by dividing by 2.618, and derives
     * one font size from the main panel height for all menu buttons and the welcome text. For a
     * 1080 px width, the left panel gets 412 px and the right 667 px. For a 1600 px panel height,
     * height2 is about 988.8, height3 about 377.7, the button height (1600 − 611.1) / 5 ≈ 197.8
     * and the font about 122.2 px. It must run after layout, because mainPanel.getHeight() is 0
     * before that and would give a zero font size.
     */
    private void resizeButtons() {
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    float ww = dm.widthPixels;
	    float leftWidth = ww/2.618f;
	    View leftPanel = findViewById(ViewIds.left_panel);
	    leftPanel.getLayoutParams().width = (int)leftWidth;

	    View rightPanel = findViewById(ViewIds.right_panel);
	    float rightWidth = ww-leftWidth;
	    rightPanel.getLayoutParams().width = (int)rightWidth;

	    float hh = mainPanel.getHeight();
        float height1 = hh/2.618f;
        View todayPanel = rightPanel.findViewById(ViewIds.today_panel);

	    float height2 = hh-height1;
        float height3 = height2/2.618f;
        AppCompatButton todayButton = todayPanel.findViewById(ViewIds.today_button);
        float buttonHeight = (hh-(height2-height3))/5f;
        float fontSize = buttonHeight/1.618f;

        todayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        View yesterdayPanel = rightPanel.findViewById(ViewIds.yesterday_panel);
        View profilePanel = rightPanel.findViewById(ViewIds.profile_panel);
        View chapterPanel = rightPanel.findViewById(ViewIds.chapter_panel);

        AppCompatButton yesterdayButton = yesterdayPanel.findViewById(ViewIds.yesterday_button);
        AppCompatButton profileButton = profilePanel.findViewById(ViewIds.profile_button);
        AppCompatButton chapterButton = chapterPanel.findViewById(ViewIds.chapter_button);

        yesterdayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        profileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        chapterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
    }

    /**
     * Sets the content area height from the full display height minus a 48 dp margin. With 1920 px
     * and density 3.0, hh2 ≈ 733.4, the remainder 1186.6 truncates to 1186, and subtracting 144 px
     * gives 1042 px. It runs inside onCreate before the first layout pass, so the changed layout
     * params apply when that pass happens.
     */
    private void applyHeaderLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float hh = dm.heightPixels;
        int margin = (int)(48f*dm.density);
        float hh2 = hh/2.618f;
        int topPanelHeight = (int)(hh-hh2)-margin;
        contentArea.getLayoutParams().height = topPanelHeight;
        surfaceView.setVisibility(View.VISIBLE);
        int accentColor = AppSettings.getInstance().getAccentColor(this);
        accentIcon.setColorFilter(accentColor);
    }

	/**
	 * Acts only on non-empty billing data (TextUtils.isEmpty already covers null). A missing user
	 * goes back to StarterActivity instead of querying billing.
	 */
	public void handleLogin(String billingData) {
		if(billingData != null && !TextUtils.isEmpty(billingData)) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if(user == null) {
				goToStarter();
				return;
			}
			hashUserId(user);
			queryBillingProduct(billingData);
        }
    }

	/**
	 * A null user sends the activity to StarterActivity. Otherwise each linked provider sets an
	 * analytics user property, matching provider ids case-insensitively; a repeated provider just
	 * sets the same property again.
	 */
	@Override
	protected void onAuthChanged(FirebaseAuth auth) {
		super.onAuthChanged(auth);
		FirebaseUser user = auth.getCurrentUser();
		if(user == null) {
			goToStarter();
		} else {
			List<? extends UserInfo> list = auth.getCurrentUser().getProviderData();
            for(UserInfo info:list) {
                String providerId = info.getProviderId();
                if("facebook.com".equalsIgnoreCase(providerId)) {
                    FirebaseAnalytics.getInstance(this).setUserProperty("fb_user", "true");
                } else if("google.com".equalsIgnoreCase(providerId)) {
                    FirebaseAnalytics.getInstance(this).setUserProperty("google_user", "true");
                }
            }
		}
	}

	/**
	 * Dismisses an open progress dialog, such as the one saveReceipt shows, before revealing the
	 * content.
	 */
	@Override
	protected void onAdsEnabledChanged(boolean enabled) {
		if(isDialogShowing()) {
			dismissProgress();
		}
        showContent();
	}

	/**
	 * The chapter panel is only ever made visible here, never hidden, so a false flag keeps the
	 * visibility the layout gives it. The long config value is narrowed to int, which keeps only
	 * the low 32 bits (4294967301 becomes 5), and is stored in settings under the same key string
	 * as the config entry.
	 */
	@Override
	protected void onRemoteConfigFetched() {
		super.onRemoteConfigFetched();
		String key = getString(StringRes.rc_show_chapter);
		if(remoteConfig.getBoolean(key)) {
			View view = findViewById(ViewIds.chapter_panel);
			view.setVisibility(View.VISIBLE);
		}
		int saved = (int)remoteConfig.getLong(getString(StringRes.rc_config_value));
		AppSettings.getInstance().putInt(this, getString(StringRes.rc_config_value),saved);
	}

	/**
	 * Casts the delivered object to String, so any other result type throws ClassCastException;
	 * null passes through and handleLogin ignores it.
	 */
	@Override
	public void onDataReceived(Object result) {
		String billingData = (String) result;
		handleLogin(billingData);
	}

	/**
	 * Handles only request code 3636 with a data intent and RESULT_OK. The purchase JSON must hold
	 * productId and purchaseToken; if either is missing, a JSONException is printed and nothing is
	 * saved. Only the product id from resources produces a receipt, and a missing orderId is
	 * replaced with "TEST" before saveReceipt stores it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3636 && data != null) {
			int responseCode = data.getIntExtra("RESPONSE_CODE",0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String targetProductId = getString(StringRes.product_id);
					String productId = jo.getString("productId");
					if(targetProductId.equals(productId)) {
						PurchaseReceipt purchase = new PurchaseReceipt();
						purchase.setProductId(productId);
						purchase.setPackageName(getPackageName());
						purchase.setPurchaseToken(jo.getString("purchaseToken"));
						try {
							purchase.setOrderId(jo.getString("orderId"));
						} catch (Exception e) {
							purchase.setOrderId("TEST");
						}
						saveReceipt(purchase);
					}
				}
                catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Tests every id with independent if statements; a view has one id, so at most one branch
     * runs. Main-screen buttons and their sheet counterparts share branches because
     * MenuBottomSheet forwards its own views here. The sheet_faq and progress_view ids have no
     * branch, so those clicks only close the sheet or do nothing.
     */
    @Override
	public void onClick(View view) {
        int id = view.getId();

        if(id==ViewIds.today_button) {
            if(todayButton.isEnabled()) {
                Intent intent = new Intent(LandingActivity.this,TodaysGameActivity.class);
                // The grid size from meta.json travels with the intent, together with the
                // puzzle.json path under today's crosswords path.
                intent.putExtra("ROWS",puzzleMeta.getRows());
                intent.putExtra("COLS",puzzleMeta.getCols());
                String puzzleJsonPath = PuzzleKeys.crosswordsPath(this) + "/puzzle.json";
                intent.putExtra(getString(StringRes.extra_puzzle_path),puzzleJsonPath);
                intent.setAction(getString(StringRes.action_open_puzzle));
                startActivity(intent);
                FirebaseAnalytics.getInstance(this).logEvent("open_today",new Bundle());
                overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
            }
        }
        if(id==ViewIds.yesterday_button) {
            if(yesterdayButton.isEnabled()) {
                Intent intent = new Intent(LandingActivity.this,YesterdayAnswerActivity.class);
                String puzzleJsonPath = PuzzleKeys.yesterdayCrosswordsPath(this) + "/puzzle.json";
                intent.putExtra(getString(StringRes.extra_puzzle_path),puzzleJsonPath);
                intent.setAction(getString(StringRes.action_open_puzzle));
                startActivity(intent);
                FirebaseAnalytics.getInstance(this).logEvent("open_yesterday",new Bundle());
                overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
            }
        }
        if(id==ViewIds.profile_button) {
            startActivity(new Intent(LandingActivity.this,ProfileActivity.class));
            FirebaseAnalytics.getInstance(this).logEvent("open_profile",new Bundle());
            overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
        }
        if(id==ViewIds.share_button || id==ViewIds.sheet_share) {
            String playStore = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
            String text = String.format(getString(StringRes.share_text_format), playStore);
            CommonUtils.getInstance().shareText(this, getString(StringRes.share_title), text,
                    getString(StringRes.app_contact));
        }
        if(id==ViewIds.feedback_button || id==ViewIds.sheet_feedback) {
            CommonUtils.getInstance().sendFeedbackEmail(this, "Bangla Crossword",
                    getString(StringRes.app_contact));
        }
        if(id==ViewIds.rate_button || id==ViewIds.sheet_rate) {
            CommonUtils.getInstance().openPlayStore(this);
        }
        if(id==ViewIds.facebook_button || id==ViewIds.sheet_facebook) {
            startActivity(CommonUtils.facebookIntent(this));
        }
        if(id==ViewIds.help_button || id==ViewIds.sheet_help) {
			openHelp();
        }
        if(id==ViewIds.menu_button) {
			// Hands the current purchased flag to the sheet just before it is shown.
			menuSheet.setFlagValue(purchased);
            menuSheet.show(getSupportFragmentManager(), menuSheet.getTag());
		}
		if(id==ViewIds.settings_button || id==ViewIds.sheet_settings) {
			openSettings();
		}
        if(id==ViewIds.chapter_button) { // crossword chapter
			Intent intent = new Intent(LandingActivity.this,CrossChapterHomeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Binds views and listeners, but the today and yesterday buttons get their listeners only from
	 * the download callbacks; until then both pulse, and the yesterday button is also disabled.
	 * All of this app's notifications are cleared on entry. resizeButtons is posted to the root
	 * view so it runs after the first layout, when mainPanel has a height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_landing);

        welcomeText = (TextView)findViewById(ViewIds.welcome_text);
        messageIcon = (ImageView)findViewById(ViewIds.message_icon);
        String name = AppSettings.getInstance().getFirstName(this);
        welcomeText.setText(String.format(getString(StringRes.welcome_format),name));

        contentArea = findViewById(ViewIds.content_area);

		uttoronButton = (UttoronButton)findViewById(ViewIds.uttoron_button);
		uttoronSplash = (UttoronSplash)findViewById(ViewIds.uttoron_splash);
        surfaceView = (BongSurfaceView)findViewById(ViewIds.surface_view);
        accentIcon = (ImageView)findViewById(ViewIds.accent_icon);

        todayButton = findViewById(ViewIds.today_button);
        todayButton.startAnimation(AnimationUtils.loadAnimation(this,AnimIds.pulse));
        yesterdayButton = findViewById(ViewIds.yesterday_button);
        yesterdayButton.setEnabled(false);
        yesterdayButton.startAnimation(AnimationUtils.loadAnimation(this,AnimIds.pulse));
        chapterButton = findViewById(ViewIds.chapter_button);
        setTitle(StringRes.landing_title);
        chapterButton.setOnClickListener(this);
        findViewById(ViewIds.profile_button).setOnClickListener(this);
        findViewById(ViewIds.share_button).setOnClickListener(this);
        findViewById(ViewIds.feedback_button).setOnClickListener(this);
        findViewById(ViewIds.rate_button).setOnClickListener(this);
        findViewById(ViewIds.facebook_button).setOnClickListener(this);
        findViewById(ViewIds.menu_button).setOnClickListener(this);

        findViewById(ViewIds.progress_view).setOnClickListener(this);
        findViewById(ViewIds.help_button).setOnClickListener(this);
        menuSheet.setClickListener(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        applyHeaderLayout();

        mainPanel = findViewById(ViewIds.main_panel);
        View landingRoot = findViewById(ViewIds.landing_root);
        landingRoot.post(new Runnable() {
            @Override
            public void run() {
                resizeButtons();
            }
        });

		messageIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LandingActivity.this,MessageActivity.class);
				startActivity(intent);
			}
		});

		uttoronButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUttoron();
			}
		});

		sharedHelper.attach(this);
        overridePendingTransition(AnimIds.fade_in,AnimIds.fade_out);
        launchDay = PuzzleKeys.todayKeyInt();
		FirebaseAnalytics.getInstance(this).setCurrentScreen(
				this,"LandingPage","LandingPage");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the user to StarterActivity when the day key has changed since onCreate. It then
	 * refreshes the colour, downloads, content, daily and update state, and the token; each call
	 * is guarded separately where a failure should only be logged. The notification dialog is
	 * posted 500 ms later and skipped if the activity is finishing. This runs on every start, so
	 * downloads and checks repeat each time the screen returns.
	 */
	@Override
	public void onStart() {
		super.onStart();
        if(launchDay != PuzzleKeys.todayKeyInt()) {
            goToStarter();
        }
        try {
            updateStartColor();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        downloadRemoteFiles();
        showContent();
        resetDailyState();
        checkForUpdate();
        uttoronSplash.hide();
		try {
			refreshUserToken();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) handleNotificationIntent();
            }
        },500);
		uttoronButton.startPulse();
	}

	/**
	 * Removes the auth state listener so auth changes are not delivered to this activity while it
	 * is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		auth.removeAuthStateListener(authListener);
	}

	/**
	 * Menu sheet that does not act on its items itself: it closes and passes each clicked view to
	 * the listener the activity supplied.
	 */
	public static class MenuBottomSheet extends BottomSheetDialogFragment
			implements View.OnClickListener {

		/**
		 * Created with the sheet object, which LandingActivity builds in a field initializer on
		 * the main thread, so delayed clicks run on the main looper.
		 */
		private Handler handler = new Handler();
		private View.OnClickListener clickListener;
		private boolean flag;

		/**
		 * Inflates the sheet layout each time the dialog is set up and points every item at this
		 * sheet's onClick rather than at the activity directly.
		 */
		@Override
		public void setupDialog(Dialog dialog, int style) {
			View contentView = View.inflate(getContext(),
					LayoutIds.sheet_menu, null);

			View shareButton =  contentView.findViewById(ViewIds.sheet_share);
			shareButton.setOnClickListener(this);
			View feedbackButton =  contentView.findViewById(ViewIds.sheet_feedback);
			feedbackButton.setOnClickListener(this);
			View playStoreButton =  contentView.findViewById(ViewIds.sheet_rate);
			playStoreButton.setOnClickListener(this);
			View fbButton =  contentView.findViewById(ViewIds.sheet_facebook);
			fbButton.setOnClickListener(this);
			View faqButton =  contentView.findViewById(ViewIds.sheet_faq);
			faqButton.setOnClickListener(this);
			View helpButton =  contentView.findViewById(ViewIds.sheet_help);
			helpButton.setOnClickListener(this);
			View settingsButton =  contentView.findViewById(ViewIds.sheet_settings);
			settingsButton.setOnClickListener(this);

			dialog.setContentView(contentView);
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public void setFlagValue(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		/**
		 * Waits 500 ms, dismisses the sheet, then forwards the same view to the activity's
		 * listener when one is set. The view keeps its sheet_* id, which is why the activity's
		 * onClick tests those ids.
		 */
		@Override
		public void onClick(final View view) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
					if(clickListener != null) {
						clickListener.onClick(view);
					}
				}
			}, 500);
		}
	}
}
