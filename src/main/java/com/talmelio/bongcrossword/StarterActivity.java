/*
 * Runs the app's entry screen: it waits for the sign-in state reported through onAuthChanged,
 * fades in the title and login views when nobody is signed in, and otherwise loads the user's
 * profile before moving on to LandingActivity. A signed-in profile is read first from a Firestore
 * account document; if that read fails or finds nothing, it is read from the Realtime Database and
 * copied into Firestore along with metadata, yesterday's game and stats, and when neither store
 * has it the create-account screen opens. Google sign-in starts an activity with request code
 * 9001, and onActivityResult exchanges its result for a Firebase credential; the profile flow
 * itself starts from onAuthChanged. Once a profile is loaded, animateToAuthState and startLoading
 * run a short board animation on the surface view, and progressRunnable opens the landing screen
 * after its eighth frame. The fields user, splashShown and progressCount are shared by these
 * callbacks, whose delayed steps all go through one Handler.
 */
package com.talmelio.bongcrossword;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.storage.FirebaseStorage;
import com.talmelio.bongcrossword.graphics.StarterSurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import appinfo.AppInfo;
import com.talmelio.bongcrossword.BaseActivity;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import game.model.GameStats;
import game.model.LoginCredentials;
import game.model.RoundResult;
import game.model.UserProfile;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

public class StarterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both views are faded in when nobody is signed in; titleView is faded out again before
     * loading if a user signs in after that.
     */
    private View titleView;
    private View loginView;
    private StarterSurfaceView surfaceView;
    /**
     * Set by checkUserProfile or loadUserFromDatabase; startLoading does nothing while it is null,
     * and updateTokenIfChanged compares against its stored token.
     */
    private UserProfile user;
    /**
     * Created in onCreate on the main thread; progress frames and the moves to the landing and
     * create-account screens are posted through it.
     */
    private Handler handler;

    /**
     * Built anew on each call to startGoogleSignIn.
     */
    private GoogleSignInClient googleSignInClient;

    private DatabaseReference userRef;
    /**
     * Root of the Realtime Database; every path read below is a child built by a PuzzleKeys
     * helper.
     */
    private DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    private final String logTag = "STARTERACTIVITY";

    /**
     * Made in onCreate with LENGTH_INDEFINITE, so once shown it stays until onBillingChecked
     * reports a connection.
     */
    private Snackbar snackbar = null;

    /**
     * Asks for the installation token without forcing a refresh (false) and passes it to
     * updateTokenIfChanged; only a success listener is attached, so a failed request writes
     * nothing.
     */
    private void fetchInstallationToken(final FirebaseUser user) {
        FirebaseInstallations.getInstance().getToken(false).addOnSuccessListener(installation -> {
            updateTokenIfChanged(user, installation);
        });
    }

    /**
     * Fallback for when Firestore has no account document: reads the profile node once, copies the
     * three name fields into AppSettings and hands the profile to saveUserData, which moves it
     * into Firestore.
     */
    private void loadUserFromDatabase(final FirebaseUser user) {

        String path = PuzzleKeys.accountProfilePath(getApplicationContext(), user.getUid());
        userRef = database.child(path);
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read is taken as no profile there, as checkUserProfile takes its own.
                openCreateAccount();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The snapshot is mapped field by field onto UserProfile.
                    StarterActivity.this.user = dataSnapshot.getValue(UserProfile.class);
                    AppSettings.getInstance().setFirstName(StarterActivity.this, StarterActivity.this.user.getfName());
                    AppSettings.getInstance().setLastName(StarterActivity.this, StarterActivity.this.user.getlName());
                    AppSettings.getInstance().setLastName2(StarterActivity.this, StarterActivity.this.user.getlName2());
                    // saveUserData ends in loadStats, which calls animateToAuthState, so loading
                    // only starts after the stats read returns.
                    StarterActivity.this.saveUserData(StarterActivity.this.user);
                } else {
                    openCreateAccount();
                }
            }
        });
    }

    /**
     * Reads the Firestore account document keyed by the auth uid; a failed task or a missing
     * document both fall through to loadUserFromDatabase.
     */
    private void checkUserProfile(final FirebaseUser loggedInUser) {
        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(loggedInUser.getUid())
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful() &&
                                ((DocumentSnapshot) task.getResult()).exists()) {
                            StarterActivity.this.user = ((DocumentSnapshot) task.getResult()).toObject(UserProfile.class);
                            AppSettings.getInstance().setFirstName(StarterActivity.this, StarterActivity.this.user.getfName());
                            AppSettings.getInstance().setLastName(StarterActivity.this, StarterActivity.this.user.getlName());
                            AppSettings.getInstance().setLastName2(StarterActivity.this, StarterActivity.this.user.getlName2());
                            // Loading starts before the follow-up writes below; those writes are
                            // merged into Firestore and nothing waits on them.
                            animateToAuthState(loggedInUser);
                            // The email is taken from the auth account, and only when the stored
                            // profile has none.
                            if (TextUtils.isEmpty(user.getEmail())) {
                                saveEmail(loggedInUser);
                            }
                            fetchInstallationToken(loggedInUser);
                            // A stored vc of 0 gets kbc set to 12; such a profile then also passes
                            // the next check whenever the installed version code is above 0, so
                            // both writes happen.
                            if (user.getVc() == 0L) {
                                initKbcStats(loggedInUser);
                            }
                            // Example: stored vc 40 with installed version 42 merges 42 into the
                            // account; equal or higher stored values are left alone.
                            if (user.getVc() < AppInfo.getVersionCode(getApplicationContext())) {
                                saveAppVersionCode(loggedInUser);
                            }
                        } else {
                            loadUserFromDatabase(loggedInUser);
                        }
                    }
                });
    }

    /**
     * Exchanges the Google account's ID token for a Firebase credential and signs in; failure
     * shows a toast and success logs a "google_login" analytics event, but the profile is not
     * loaded here.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());
        showLoading();

        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(logTag, "signInWithCredential", task.getException());
                            Toast.makeText(StarterActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            FirebaseAnalytics.getInstance(StarterActivity.this).logEvent("google_login", new Bundle());
                        }
                        // Runs for both outcomes, closing the loading shown at the start of this
                        // method.
                        dismissProgress();
                    }
                });
    }

    /**
     * Next frame for progressRunnable: starts at 1 and grows by one per frame, and the loop stops
     * once it passes 8.
     */
    private int progressCount = 1;

    // Monthly values carry over only while the last played month is yesterday's month.
    private Map buildStatsMap(GameStats stats) {
        Map statsMap = new HashMap();
        // Only the month values of the last played key and yesterday's key are compared.
        int lmMonth = CommonUtils.monthOf(stats.getLmi());
        int yMonth = CommonUtils.monthOf(PuzzleKeys.yesterdayKeyInt());
        if (yMonth == lmMonth) {
            // msR has its first character dropped and the rest parsed as an integer, so a value
            // like "a12" is stored as 12; an empty msR gives 0.
            statsMap.put("msR", !TextUtils.isEmpty(stats.getMsR()) ? Integer.valueOf(stats.getMsR().substring(1)) : 0);
            statsMap.put("mbns", stats.getDb());
        } else {
            // A last played month other than yesterday's resets both monthly values to 0.
            statsMap.put("msR", 0);
            statsMap.put("mbns", 0);
        }
        return statsMap;
    }

    /**
     * An empty token is ignored; a write happens only when the profile has no token or a different
     * one.
     */
    private void updateTokenIfChanged(FirebaseUser firebaseUser, InstallationTokenResult installation) {
        String token = installation.getToken();
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(user.getToken()) || !token.equals(user.getToken())) {
                // saveMessagingToken fetches the token again rather than reusing this one, and it
                // writes only for users with an email.
                saveMessagingToken(firebaseUser);
            }
        }
    }

    /**
     * Set when the signed-out title and login fade-in has run; later it decides whether a sign-in
     * fades the title out first or starts loading at once.
     */
    private boolean splashShown = false;

    /**
     * Brings the board surface to the front and, when a profile is loaded, makes sure an avatar
     * exists before starting the board animation.
     */
    private void startLoading() {
        surfaceView.bringToFront();
        if (user != null) {
            String imagePath =
                    AppSettings.getInstance().getProfileImagePath(getApplicationContext());
            // No local image path but a remote image on the profile: download it off the main
            // thread.
            if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(user.getImage())) {
                // The Integer argument passed to execute is never read by doInBackground.
                new AsyncTask<Integer, Void, Void>() {
                    @Override
                    protected Void doInBackground(Integer... images) {
                        CommonUtils.getInstance().downloadProfileImage(getApplicationContext(), user, storage, auth.getCurrentUser().getUid());
                        return null;
                    }
                }.execute(Integer.MIN_VALUE);
            } else if (TextUtils.isEmpty(imagePath) && user != null) {
                // With neither a local nor a remote image, an avatar is built from the first name.
                CommonUtils.getInstance().createNameAvatar(
                        this,
                        user.getfName()
                );
            }

            // After one second the first frame runs on a new Thread; progressRunnable then reposts
            // itself through the main-thread handler.
            handler.postDelayed(new Runnable() {
                public void run() {
                    new Thread(progressRunnable).start();
                }
            }, 1000);
        }
    }

    /**
     * Copies the current user's metadata node into the Firestore document meta/meta under the
     * account, replacing it; it needs a signed-in user.
     */
    private void saveMetaInfo() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database
                .child(PuzzleKeys.accountMetadataPath(this, firebaseUser.getUid()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            LoginCredentials loginCredentials = dataSnapshot.getValue(LoginCredentials.class);
                            firestore.collection(PrefKeys.getInstance().accountsKey())
                                    .document(firebaseUser.getUid())
                                    .collection("meta")
                                    .document("meta")
                                    .set(loginCredentials);
                        }
                    }
                });
    }

    /**
     * Shows a progress message and reads the stats node keyed by the profile id, which is also the
     * Firestore document the results go to.
     */
    private void loadStats(UserProfile user) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        showProgress(getString(R.string.loading_stats));
        database
                .child(PuzzleKeys.accountStatisticsPath(this, user.getId()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Without the stats nothing is copied, and the loading still moves on.
                        dismissProgress();
                        animateToAuthState(firebaseUser);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        GameStats stats = dataSnapshot.getValue(GameStats.class);
                        Object statsObject;
                        com.google.firebase.firestore.DocumentReference statsRef;
                        // With stats: the full object goes to stats/gamestats and a monthly
                        // summary to monthstats under the current month's label.
                        if (stats != null) {
                            firestore.collection(PrefKeys.getInstance().accountsKey())
                                    .document(user.getId())
                                    .collection("stats")
                                    .document("gamestats")
                                    .set(stats);
                            statsObject = buildStatsMap(stats);
                            statsRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                                    .document(user.getId())
                                    .collection("monthstats")
                                    .document(CommonUtils.currentMonthLabel());
                        } else {
                            // Without stats, a GameStats with hs, mc and s3 at 0 and lmi at -1 is
                            // written; set without merge replaces the whole gamestats document.
                            statsObject = new GameStats();
                            ((GameStats) statsObject).setHs(0);
                            ((GameStats) statsObject).setMc(0);
                            ((GameStats) statsObject).setS3(0);
                            ((GameStats) statsObject).setLmi(-1);
                            statsRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                                    .document(user.getId())
                                    .collection("stats")
                                    .document("gamestats");
                        }
                        // One write covers both branches: the monthly map or the default stats.
                        statsRef.set(statsObject);
                        dismissProgress();
                        // With a signed-in user this leads on to startLoading, either directly or
                        // after the title fades out.
                        animateToAuthState(firebaseUser);
                    }
                });
    }

    /**
     * Copies yesterday's game record for the signed-in user into games under yesterday's key; with
     * no user, a missing node or a cancelled read, nothing is written.
     */
    private void syncGames() {

        int yestInt = PuzzleKeys.yesterdayKeyInt();
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String path = PuzzleKeys.puzzlePath(this, firebaseUser.getUid(), yestInt);
            database.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onCancelled(DatabaseError error) {
                                   }

                                   @Override
                                   public void onDataChange(DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.exists()) {
                                           RoundResult result = dataSnapshot.getValue(RoundResult.class);
                                           // Merging keeps fields already in the Firestore game
                                           // document that the record does not carry.
                                           firestore.collection(PrefKeys.getInstance().accountsKey())
                                                   .document(firebaseUser.getUid())
                                                   .collection("games")
                                                   .document(String.valueOf(yestInt))
                                                   .set(result, SetOptions.merge());
                                       }
                                   }
                               }
            );
        }
    }

    /**
     * Overwrites the Firestore account document with the profile, then starts three separate
     * reads; only loadStats moves the screen on.
     */
    private void saveUserData(UserProfile user) {

        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(user.getId())
                .set(user);
        saveMetaInfo();
        syncGames();
        loadStats(user);
    }

    /**
     * Draws frame progressCount; any drawing exception is swallowed so the count still advances.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            try {
                surfaceView.drawBoard(progressCount);
            } catch (Exception e) {
            }

            progressCount++;
            Random rand = new Random();
            // After frame 8 the count becomes 9; timing example: 1000 ms, then seven gaps of 100
            // to 149 ms, then 200 ms, so the landing screen opens about 1.9 to 2.25 s after
            // startLoading.
            if (progressCount > 8) {
                // Drops any pending copy of this runnable before the loop ends.
                handler.removeCallbacks(progressRunnable);
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                openLanding();
                                            }
                                        }
                                        , 200
                                );
                            }
                        }
                );
            } else {
                // nextInt(50) gives 0 to 49, so the next frame comes 100 to 149 ms later.
                handler.postDelayed(progressRunnable, rand.nextInt(50) + 100);
            }
        }
    };

    /**
     * Requests an ID token, profile and email, then starts the sign-in activity with request code
     * 9001, which onActivityResult matches.
     */
    private void startGoogleSignIn() {
        Log.d(logTag, "Sign In with google");
        Intent signInIntent = null;
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID" +
                        ".apps.googleusercontent.com").requestProfile()
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);

    }

    /**
     * Opens LandingActivity with a fade and finishes this activity, so Back does not return to the
     * starter screen.
     */
    public void openLanding() {

        Intent intent = getIntent();
        Intent landingIntent = new Intent(this, LandingActivity.class);

        // Notification extras are forwarded only when the launch intent carries the
        // from-notification flag as true; missing string extras are passed on as null.
        if (intent != null && intent.getBooleanExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", false)) {
            landingIntent.putExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", true);
            landingIntent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE",
                    intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE")
            );
            landingIntent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG",
                    intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG")
            );
            landingIntent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID",
                    intent.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID")
            );
        }
        startActivity(landingIntent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        this.finish();
    }

    /**
     * After 300 ms opens CreateAccountActivity; unlike openLanding, this activity is left running
     * underneath.
     */
    private void openCreateAccount() {
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    startActivity(new Intent(StarterActivity.this, CreateAccountActivity.class));
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                }
                            }
                , 300);
    }

    /**
     * Merges only vc into the account document, keeping its other fields.
     */
    private void saveAppVersionCode(FirebaseUser firebaseUser) {
        com.google.firebase.firestore.DocumentReference accountRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(firebaseUser.getUid());
        Map<String, Object> statsData = new HashMap<>();
        statsData.put("vc", AppInfo.getVersionCode(getApplicationContext()));
        accountRef.set(statsData, SetOptions.merge());
    }

    /**
     * Skipped when the auth account has no email; otherwise merges it into the account document.
     */
    private void saveEmail(FirebaseUser firebaseUser) {
        if (!TextUtils.isEmpty(firebaseUser.getEmail())) {
            com.google.firebase.firestore.DocumentReference accountRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                    .document(firebaseUser.getUid());
            Map<String, Object> statsData = new HashMap<>();
            statsData.put("email", firebaseUser.getEmail());
            accountRef.set(statsData, SetOptions.merge());
        }
    }

    /**
     * Merges kbc 12 into the gamestats document, leaving the other stats fields as they are.
     */
    private void initKbcStats(FirebaseUser firebaseUser) {
        com.google.firebase.firestore.DocumentReference statsRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(firebaseUser.getUid())
                .collection("stats")
                .document("gamestats");
        Map<String, Object> statsData = new HashMap<>();
        statsData.put("kbc", 12);
        statsRef.set(statsData, SetOptions.merge());
    }

    /**
     * Only for users with an email: fetches the installation token and merges it into the account
     * document under "token".
     */
    private void saveMessagingToken(FirebaseUser firebaseUser) {
        if (!TextUtils.isEmpty(firebaseUser.getEmail())) {
            final com.google.firebase.firestore.DocumentReference accountRef =
                    firestore.collection(PrefKeys.getInstance().accountsKey())
                            .document(firebaseUser.getUid());
            FirebaseInstallations.getInstance().getToken(false).addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {
                @Override
                public void onSuccess(InstallationTokenResult installation) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("token", installation.getToken());
                    accountRef.set(data, SetOptions.merge());
                }
            });
        }
    }

    /**
     * Signed out (null): shows the title and login views. Signed in: stops listening to auth
     * changes, then loads the board, fading the title out first if it was shown.
     */
    private void animateToAuthState(final FirebaseUser firebaseUser) {
        Animation anim = null;
        View viewToAnimate = null;
        if (firebaseUser == null) {
            // Records that the title is on screen, for the signed-in case below.
            splashShown = true;

            anim = new AlphaAnimation(0.00f, 1.00f);
            anim.setDuration(1500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Each view stays INVISIBLE while it fades and is set VISIBLE when its animation ends.
            titleView.setVisibility(View.INVISIBLE);
            titleView.bringToFront();
            // The title's fade starts here; the login fade starts at the end through
            // viewToAnimate.
            titleView.startAnimation(anim);

            anim = new AlphaAnimation(0.00f, 1.00f);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loginView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            loginView.setVisibility(View.INVISIBLE);
            loginView.bringToFront();
            viewToAnimate = loginView;

        } else {
            // Removing the listener keeps later auth events from starting this flow a second time.
            if (authListener != null) {
                auth.removeAuthStateListener(authListener);
            }

            if (!splashShown) {
                startLoading();
            } else {
                // The board is redrawn behind the title before the title fades out.
                surfaceView.redraw();
                anim = new AlphaAnimation(1.0f, 0.0f);
                // setFillAfter keeps the title transparent until onAnimationEnd sets it GONE.
                anim.setFillAfter(true);
                anim.setDuration(1000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleView.setVisibility(View.GONE);
                        // Loading starts only once the title is gone.
                        startLoading();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                viewToAnimate = titleView;
            }
        }
        // When a signed-in user arrives with no splash shown, both stay null and nothing is
        // animated here.
        if (null != anim && null != viewToAnimate) {
            viewToAnimate.startAnimation(anim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in result with request code 9001 is handled here.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult(Exception.class) throws when sign-in failed or was cancelled; the
                // error is recorded in Crashlytics and logged, and the login view stays up.
                GoogleSignInAccount account = task.getResult(Exception.class);
                Log.d(logTag, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.w(logTag, "Google sign in failed", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Google sign-in button is registered with this listener.
        if (v.getId() == R.id.google_sign_in_button) {
            startGoogleSignIn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade transition for arriving at this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_starter);
        titleView = findViewById(R.id.title_view);
        loginView = findViewById(R.id.login_view);
        surfaceView = (StarterSurfaceView) findViewById(R.id.starter_surface);
        handler = new Handler();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build();
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        snackbar = Snackbar.make(findViewById(R.id.snackbar_root), getString(R.string.no_connection), Snackbar.LENGTH_INDEFINITE);
        // Runs once the view is attached, so the display metrics are ready; example: a 1080 px
        // wide screen gives a 540 by 540 px logo and 108 px title text.
        loginView.post(new Runnable() {
            @Override
            public void run() {
                View logo = findViewById(R.id.logo);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int size = metrics.widthPixels / 2;
                logo.getLayoutParams().height = size;
                logo.getLayoutParams().width = size;
                int txtSize = size / 5;
                TextView appTextView = (TextView) findViewById(R.id.app_title);
                appTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            }
        });

        // The policy text carries two HTML links; LinkMovementMethod makes them tappable.
        TextView policyView = (TextView) findViewById(R.id.policy_text);
        policyView.setClickable(true);
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        String policyLink = getString(R.string.policy_text_start)
                + " <a href=\"https://legal.example/doc1\" target=\"blank\">" + getString(R.string.policy_link_first) + "</a> "
                + getString(R.string.policy_text_middle)
                + " <a href=\"https://legal.example/doc2\" target=\"blank\">" + getString(R.string.policy_link_second) + "</a> "
                + getString(R.string.policy_text_end);
        // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policyView.setText(Html.fromHtml(policyLink, Html.FROM_HTML_MODE_LEGACY));
        } else {
            policyView.setText(Html.fromHtml(policyLink));
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "StarterPage", "StarterPage");
        try {
            // The app's own version code is reported as the analytics user property "user_v"; if
            // the package lookup throws, the property is not set.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            FirebaseAnalytics.getInstance(this).setUserProperty("user_v", String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onAuthChanged(FirebaseAuth auth) {
        super.onAuthChanged(auth);
        final FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null) {
            checkUserProfile(firebaseUser);
            findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_icon).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.shake)
            );
        } else {
            animateToAuthState(null);
        }
    }

    @Override
    protected void onAdsEnabledChanged(boolean isAdsEnabled) {
        // Writes only while signedIn is set, merging the subs flag into the account document for
        // the current uid.
        if (signedIn) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            Map<String, Object> data = new HashMap<>();
            data.put("subs", isAdsEnabled);
            firestore.collection("accounts").document(uid).set(data, SetOptions.merge());
        }
    }

    @Override
    public void onBillingChecked(boolean connected) {
        // Hides the snackbar on a connection and shows it when there is none.
        if (connected) {
            snackbar.dismiss();
        } else {
            snackbar.show();
        }
    }
}
