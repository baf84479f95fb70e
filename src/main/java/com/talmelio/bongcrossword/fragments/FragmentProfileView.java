/*
 * Profile screen logic for the signed-in user. It starts when the base class calls
 * loadPremiumStatus with a user, which stores the user and reads the account document for the name
 * and avatar. refreshProfile then starts three independent Firestore reads: all-time stats, this
 * week's score entry and the previous week's certs document. Loaded stats are cached in gameStats
 * and set showKeyFirst, which picks the reward button the AdHost activity enables once a rewarded
 * ad is ready. An earned reward is merged back into the stats document and the stats are reloaded.
 * Deletion runs through a dialog, a network check and a 500 ms delay.
 */
package com.talmelio.bongcrossword.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talmelio.bongcrossword.EditProfileActivity;
import com.talmelio.bongcrossword.ProfileActivity;
import com.talmelio.bongcrossword.R;
import com.talmelio.bongcrossword.widget.component.CircleImageView;
import com.talmelio.v2.activity.MeritListActivity;
import com.talmelio.v2.widget.MeritBanner;
import com.talmelio.v3.activity.InterviewDisplayActivity;
import com.talmelio.v3.activity.InterviewEditActivity;

import app.brabelia.BrabeliaTransactionController;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.NetworkUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;
import bangla.text.AvatarGenerator;
import game.model.GameStats;
import game.model.UserProfile;
import callbacks.AdHost;
import callbacks.AdListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Profile screen: shows avatar, name, weekly stats, all-time stats and
 * the certificate/interview card, plus the delete-account flow and ad-driven rewards.
 */
public class FragmentProfileView extends FirebaseBaseFragment implements View.OnClickListener, AdListener {

    /// CONSTANTS

    private final String TAG = "FragmentProfileView";


    /**
     * One Firestore instance serves every read and write on this screen, including the stats
     * writes made after a reward.
     */
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private View rootView;
    private View contentView;
    private TextView nameView;
    private View editProfileView;
    /**
     * Set only in loadPremiumStatus when a user is present. loadGameStats and bindActions
     * dereference it, so they must run after that call.
     */
    private FirebaseUser currentUser;
    private CircleImageView avatarView;
    private View sectionView;
    private View statsContainer;
    private View meritListButton;
    private View tipDismissButton;
    private View infoButton;
    private View tipView;
    private AppCompatImageButton keyAwardButton;
    private AppCompatImageButton kabocAwardButton;
    /**
     * The last stats passed to showGameStats, kept for later reward writes and button clicks. It
     * is null until the first successful load, and while null addKeyCount, addKabocCount and the
     * award-button click do nothing.
     */
    private GameStats gameStats;
    /**
     * Used only to post deleteAccount 500 ms after the loading indicator appears.
     */
    private Handler handler = new Handler();
    /**
     * Captured in onAttach and never cleared here, so hostContext keeps returning it even after
     * getContext would give null.
     */
    protected Context context;
    protected Activity activity;
    /**
     * Starts true and is recomputed on every stats load. When true, onAdReady enables the key
     * button and onClick requests a key reward; when false, the kaboc button and reward are used
     * instead.
     */
    private boolean showKeyFirst = true;

    /**
     * The signed-in user's account, filled asynchronously in loadPremiumStatus. While it is null,
     * loadProfilePhoto cannot generate a name avatar.
     */
    private UserProfile profile;
    /**
     * Filled only when an interstitial loads successfully. While null, the merit-list button opens
     * the list with no ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Opens the full interview screen for a single-cert entry.
     * Passes UID, first name, full name and profile image URL as intent extras.
     */
    private void openInterview(UserProfile userProfile) {

        String uid = userProfile.getId();

        Log.d("INTVX", "UID:"+uid);
        // The optional second last name gets its own leading space. So "Rina" with "Das" gives
        // "Rina Das", and adding lName2 "K" gives "Rina K Das".
        String l2 = TextUtils.isEmpty(userProfile.getlName2()) ? "" : " "+userProfile.getlName2();
        String fullName = userProfile.getfName()+l2+" "+userProfile.getlName();

        Intent intent = new Intent(hostContext(), InterviewDisplayActivity.class);
        intent.putExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_UID", uid);
        intent.putExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_FNAME", userProfile.getfName());
        intent.putExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_FULLNAME", fullName);

        // The large-image extra is added only when a URL exists, so the receiver sees an absent
        // extra rather than an empty string.
        if(!TextUtils.isEmpty(userProfile.getImageLg()))
            intent.putExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_IMG", userProfile.getImageLg());

        FirebaseAnalytics.getInstance(hostContext()).logEvent("INTERVIEW_SEEN", null);
        startActivity(intent);
    }
    /**
     * Retrieves the certificate image for the given period and opens it in the system viewer.
     */
    private void downloadCertificate(UserProfile userProfile, View certView) throws IOException {
        // The previous week's key is used here, in loadCertificates and in the cert button
        // handler. All three therefore point at the same week's storage path, cache key and certs
        // document.
        final String period = PuzzleKeys.previousWeekKey(PuzzleKeys.todayKeyInt());
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        // The storage layout is cert folder, then week key, then the user's id, then a fixed
        // certificate.png name.
        StorageReference childReference = storageReference.child("bongcrossword/prod/cert/"+period+"/"+userProfile.getId()+"/"+ "certificate.png");
        File certDir = new File(hostContext().getFilesDir().getPath()+ File.separator+"certificates");
        // Only the last folder level is created; getFilesDir already exists. This folder must sit
        // under a path the FileProvider exposes, or openFile cannot build a URI for it.
        if(!certDir.exists()){
            certDir.mkdir();
        }
        // createTempFile adds a generated middle part to the prefix and suffix, so every download
        // lands in a new file. Repeat clicks reuse the path saved on success instead of
        // downloading again.
        final File certFile = File.createTempFile("certificate_"+period+"_", ".png",certDir);
        childReference.getFile(certFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The saved path is keyed by user id and week. The next click for the same
                        // week takes the local branch in bindActions and skips the network.
                        String key = buildCertificateKey(period, userProfile);
                        AppSettings.getInstance().putString(hostContext(), key, certFile.getPath());
                        openFile(certFile);
                        // The click handler disabled this view before starting the download. It is
                        // re-enabled on both success and failure so the user can try again.
                        certView.setEnabled(true);
                        FirebaseAnalytics.getInstance(hostContext()).logEvent("CERT_DOWNLOAD", null);
                    }
                })
                .addOnFailureListener(new OnFailureListener(){
                    @Override
                    public void onFailure(final @NonNull Exception exception) {
                        // Failure is logged under its own event name so download failures can be
                        // counted apart from successes and local opens.
                        FirebaseAnalytics.getInstance(hostContext()).logEvent("CERT_DOWNLOAD_ERR", null);
                        certView.setEnabled(true);
                        Toast.makeText(hostContext(), "দুঃখিত, শংসাপত্র এই মুহূর্তে অনুপলব্ধ।" +
                                 "বারংবার এই সমস্যা হলে আমাদের যোগাযোগ করতে পারেন support@puzzleapp.example এ।", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Opens the in-app profile editor with a shared-element transition on the avatar.
     */
    private void openEditProfile(){
        Intent startIntent = new Intent(hostContext(), EditProfileActivity.class);
        String sharedElementName =  getString(R.string.transition_avatar);
       ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(hostActivity(), avatarView, sharedElementName);
       ContextCompat.startActivity(hostContext(), startIntent, options.toBundle());
       FirebaseAnalytics.getInstance(hostContext()).logEvent("start_edit_profile", new Bundle());
    }


    /**
     * Joins the user id and week key with "_x_". For user id u1 and week key w, the settings key
     * is "u1_x_w".
     */
    private String buildCertificateKey(String yearWeek, UserProfile userProfile){
        return userProfile.getId()+"_x_"+yearWeek;
    }
    /**
     * Loads all-time game stats and the current week's score from Firestore.
     */
    private void loadGameStats() {
        // All-time stats live at accounts/{uid}/stats/gamestats. The listener is bound to the
        // activity, so Firestore removes it when that activity stops.
        firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(currentUser.getUid())
                .collection("stats")
                .document("gamestats")
                .get()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // isAdded guards showGameStats against running after the fragment has left
                        // its activity. A failed or missing document leaves the previously shown
                        // stats in place.
                        if(isAdded() && task.isSuccessful() && task.getResult().exists()){
                            DocumentSnapshot snapshot = task.getResult();
                            GameStats gameStats = snapshot.toObject(GameStats.class);
                            showGameStats(gameStats);
                        }
                    }

                });

        // Weekly scores use the current week's key. Certificates use the previous week's key,
        // because they belong to a week that has ended.
        final String period = PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt());
        Log.d("CROSSX", period);
        Log.d("CROSSX", currentUser.getUid());
        // Each user's entry for the week is read from scores/{week}/users/{uid}.
        firestore.collection("scores")
                .document(period)
                .collection("users")
                .document(currentUser.getUid())
                .get()
                .addOnCompleteListener(hostActivity(), new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful() && task.getResult().exists()){
                            DocumentSnapshot snapshot = task.getResult();
                            Map<String, Object> map = snapshot.getData();
                            showWeeklyStats(map);
                        }else{
                            Map<String, Object> map = new HashMap<>();
                            showWeeklyStats(map);
                        }
                    }
                });

    }
    /**
     * Preloads the interstitial ad shown before opening the merit list.
     */
    private void loadInterstitialAd() {

        String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous. A successful load overwrites the stored ad, and a failed load
        // leaves the field unchanged.
        InterstitialAd.load(hostActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
    }

    /**
     * Fills the interview card with the profile image, name and weekly
     * score; the "sakh" flag of the cert decides whether the "read interview"
     * button is shown to other users.
     */
    private void showInterviewCard(DocumentSnapshot userSnap, final DocumentSnapshot cert) {
        // userSnap is the winner's account, fetched in showProfileEntry from the cert's uid. It
        // may belong to a different user than the one signed in.
        final UserProfile profile = userSnap.toObject(UserProfile.class);

        String l2 = TextUtils.isEmpty(profile.getlName2()) ? "" : " "+profile.getlName2();
        String fullName = profile.getfName()+l2+" "+profile.getlName();
        // The score is converted through its string form, so a stored Long 42 becomes "42" and
        // then 42 before localisation.
        String scoreStr = cert.get("score").toString();

        String bdeScore = CommonUtils.getInstance().localizeInt(Integer.valueOf(scoreStr), hostContext());

        // A missing sakh flag counts as false, which hides the read-interview action from other
        // users.
        Boolean sakh = cert.getBoolean("sakh") == null ? false: cert.getBoolean("sakh");

        // The generated avatar is 48 × 3 = 144 px and is drawn from the first name. It is set
        // immediately and stays in place if no image URL exists.
        Bitmap avatar = AvatarGenerator.createAvatar(profile.getfName(), hostContext(), 48 * 3,
                -12434878);

        // All card views are looked up inside the single_entry container, so its ids may repeat
        // ids used elsewhere in the layout, such as avatar.
        View singleEntry = rootView.findViewById(R.id.single_entry);

        ImageView avatarView = singleEntry.findViewById(R.id.avatar);
        TextView nameView = singleEntry.findViewById(R.id.entry_name);
        TextView scoreView = singleEntry.findViewById(R.id.entry_score);
        MeritBanner meritBanner = singleEntry.findViewById(R.id.merit_banner);
        // meritBanner.setMode is called with 1024 on every bind.
        meritBanner.setMode(1024);

        // Selecting the TextView is what lets a marquee ellipsis scroll a long name.
        nameView.setSelected(true);

        nameView.setText(fullName);
        scoreView.setText("স্কোর "+bdeScore);
        avatarView.setImageBitmap(avatar);

        if(!TextUtils.isEmpty(profile.getImageLg())){
            // Glide loads in the background and replaces the generated avatar when the image
            // arrives. Only exceptions thrown while starting the request reach this catch, which
            // then keeps the generated bitmap.
            try {
                Glide.with(hostContext())
                        .load(profile.getImageLg())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(avatarView);
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                avatarView.setImageBitmap(avatar);
            }
        }

        singleEntry.setVisibility(View.VISIBLE);
        // Actions are bound after the card is made visible. Whether the viewer owns the card
        // decides which buttons appear.
        bindActions(profile, singleEntry, sakh);
    }

    /**
     * Decides which card to show based on the cert document: interview card if
     * {@code single=true}, otherwise just the name.
     */
    private void showProfileEntry(final DocumentSnapshot cert){
        // A missing single flag counts as false, so the fallback is the name-only row.
        Boolean single = cert.getBoolean("single") == null ? false: cert.getBoolean("single");
        if(single){
            // The interview card needs the winner's full account, so it is fetched first. It is
            // shown only on success, and a failed read shows no card.
            String uid = cert.get("uid").toString();
            firestore.collection("accounts").document(uid).get()
                    .addOnSuccessListener(hostActivity(), new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot userSnap) {
                            showInterviewCard(userSnap, cert);
                        }
                    });
        }else{
            // For a non-single cert only its stored name field is shown, with no further read.
            showNameOnly(cert);
        }
    }

    private void refreshOnSignIn(){
        // Runs as soon as a user is known, without waiting for the account document read in
        // loadPremiumStatus.
        refreshProfile();
    }
    /** Shows only the name stored in the cert document. */
    private void showNameOnly(final DocumentSnapshot cert){
        View signInEntry = rootView.findViewById(R.id.name_entry);
        TextView signInNameView = signInEntry.findViewById(R.id.name_entry_text);
        // If the cert has no name field, getString returns null and the row shows empty text.
        String name = cert.getString("name");
        signInNameView.setText(name);
        signInEntry.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the certificate image in an external viewer.
     */
    private void openFile(File file){
        Intent intent = new Intent();
        // The authority must match a provider declared as the package name plus ".fileprovider".
        // The file must also lie inside a path that provider shares.
        final Uri uri = FileProvider.getUriForFile(hostContext(), hostContext().getPackageName()+".fileprovider", file);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the outside viewer open this private file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void openInterviewEditor(){
        startActivity(new Intent(hostContext(), InterviewEditActivity.class));
    }

    private void clearPending(){
    }
    /**
     * Opens the Brabelia purchase options for the current balance and reloads stats afterwards.
     */
    private void showRewardAd(GameStats gameStat){
        // The current mhr balance from the cached stats is handed over. Reloading stats after a
        // granted reward refreshes the balance and the cache.
        BrabeliaTransactionController.getInstance().showPurchaseOptions(hostActivity(), gameStat.getMhr(), new RewardCallback() {
            @Override
            public void onRewardGranted() {
                loadGameStats();
            }
        });
    }

    private void openCertificate(String certPath){
        Intent intent = new Intent();
        // The path comes from settings, where it was saved after an earlier successful download
        // for this user and week.
        File cert = new File(certPath);
        openFile(cert);
    }
    /**
     * Shows the delete confirmation dialog.
     */
    private void confirmDeleteAccount() {
        // Cancel only dismisses the dialog. Only the positive button continues into
        // startDeleteAccount.
        new AlertDialog.Builder(hostContext(), R.style.DialogTheme)
                .setMessage(R.string.delete_account_message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDeleteAccount();
                    }
                }).show();

    }
    /** Starts deletion only when connected to the internet. */
    private void startDeleteAccount() {
        // With no connection only a toast is shown, and no loading state or deletion starts.
        if (NetworkUtils.isNetworkAvailable(hostContext())) {
            showLoading(getString(R.string.deleting_account));

            // deleteAccount runs 500 ms after the loading indicator is shown, on this fragment's
            // handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteAccount();
                }
            }, 500);
        } else {
            Toast.makeText(hostContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the merit-list screen.
     */
    private void openMeritList() {
        // Reached after the interstitial closes, after it fails to show, or directly when no ad
        // applies.
        FirebaseAnalytics.getInstance(hostContext()).logEvent("OPEN_MERIT_LIST", null);
        startActivity(new Intent(hostContext(), MeritListActivity.class));
    }
    /**
     * Loads the profile photo from the saved path (scaled) or regenerates an avatar.
     */
    private void loadProfilePhoto(){
        // Also called from an async Firestore callback, which may run when no context is
        // available.
        if(hostContext() == null)
            return;

        String imagePath = AppSettings.getInstance().getProfileImagePath(hostContext());

        if(!TextUtils.isEmpty(imagePath)){
            // The 120 dp target is converted to pixels before decoding, so a density of 2.0 gives
            // a 240 × 240 px request.
            int size =(int) CommonUtils.dpToPx(getResources(), 120);
            Bitmap profileImage = CommonUtils.decodeSampledFile(imagePath, size, size);
            avatarView.setImageBitmap(profileImage);
        }else if(TextUtils.isEmpty(imagePath)){
            // profile is null until the account read in loadPremiumStatus finishes. That callback
            // calls this method again, so the generated avatar appears then.
            if(profile != null){
                Bitmap avatarImg = AvatarGenerator.createAvatar(profile.getfName(),hostContext(), 200);
                avatarView.setImageBitmap(avatarImg);
                // The name avatar is passed to CommonUtils.createNameAvatar with the first name,
                // after the view has been set.
                CommonUtils.getInstance().createNameAvatar(hostContext(), profile.getfName());
            }
        }
    }

    private void showUserName(UserProfile profile) {
        if(profile != null){
            // Names are joined as in openInterview, with the optional lName2 spaced only when
            // present.
            String l2 = TextUtils.isEmpty(profile.getlName2()) ? "":" "+ profile.getlName2();
            String fullName = profile.getfName()+ l2 +" "+profile.getlName();
            nameView.setText(fullName);
        }
    }

    private void showGameStats(final GameStats gameStats) {
        if(gameStats != null){
            final View statsView = rootView.findViewById(R.id.game_stats);
            TextView mcView = statsView.findViewById(R.id.stat_mc);
            TextView hsView = statsView.findViewById(R.id.stat_hs);
            TextView s3View = statsView.findViewById(R.id.stat_s3);
            TextView s2View = statsView.findViewById(R.id.stat_s2);
            TextView s1View = statsView.findViewById(R.id.stat_s1);
            TextView mcrView = statsView.findViewById(R.id.stat_mk);
            TextView kbChView = statsView.findViewById(R.id.stat_kbc);
            TextView mhrView = statsView.findViewById(R.id.stat_mhr);


            // Numbers pass through localizeInt before display, here and for every stat below.
            String mcText = CommonUtils.getInstance().localizeInt(gameStats.getMc(), hostContext());

            String finalText = String.format(hostContext().getString(R.string.stat_mc_format), mcText);

            // A zero mc count shows the dedicated none string instead of the formatted count.
            finalText  = (gameStats.getMc()) == 0 ? hostContext().getString(R.string.stat_mc_none) : finalText;
            mcView.setText(finalText);
            hsView.setText(CommonUtils.getInstance().localizeInt(gameStats.getHs(), hostContext()));
            s3View.setText(CommonUtils.getInstance().localizeInt(gameStats.getS3(), hostContext()));
            s2View.setText(CommonUtils.getInstance().localizeInt(gameStats.getS2(), hostContext()));
            s1View.setText(CommonUtils.getInstance().localizeInt(gameStats.getS1(), hostContext()));
            mcrView.setText(CommonUtils.getInstance().localizeInt(gameStats.getMk(), hostContext()));
            kbChView.setText(CommonUtils.getInstance().localizeInt(gameStats.getKbc(), hostContext()));
            mhrView.setText(CommonUtils.getInstance().localizeInt(gameStats.getMhr(), hostContext()));

            int keyCount = gameStats.getMk();
            int kabochCount = gameStats.getKbc();

            // Worked cases: mk 120 with kbc 10 sets showKeyFirst false, so the kaboc reward is
            // offered. mk 120 with kbc 30, or mk 50 with any kbc, keeps the key reward first.
            if ((keyCount >= 100) && (kabochCount < 30)) {
                showKeyFirst = false;
            } else {
                showKeyFirst = true;
            }

            // Cached only after showKeyFirst is set, so later clicks and reward writes build on
            // the numbers just shown.
            this.gameStats = gameStats;

            // The mhr section appears only for a positive balance and while the config flag, which
            // defaults to true, allows it.
            if(gameStats.getMhr() > 0 && AppSettings.getInstance().getBoolean(hostContext(), "config.mhr.usable", true)){
                View balanceSection = statsView.findViewById(R.id.mhr_section);
                balanceSection.setVisibility(View.VISIBLE);
                View dollarBtn = balanceSection.findViewById(R.id.mhr_button);
                dollarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRewardAd(gameStats);
                    }
                });
            }else{
                View balanceSection = statsView.findViewById(R.id.mhr_section);
                balanceSection.setVisibility(View.GONE);
                View dollarBtn = balanceSection.findViewById(R.id.mhr_button);
                // Clearing the listener stops the hidden button from opening purchase options with
                // an older stats object.
                dollarBtn.setOnClickListener(null);
            }
            statsView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the content and loads photo, stats and certificate for the signed-in user.
     */
    private void refreshProfile() {
        // Nothing loads without a signed-in user, and the content view stays as the layout left
        // it.
        if(currentUser != null){
            contentView.setVisibility(View.VISIBLE);
            loadProfilePhoto();
            loadGameStats();
            loadCertificates();
        }
    }

    private void showWeeklyStats(Map<String, Object> map) {
        final View weeklyStats = rootView.findViewById(R.id.weekly_stats);
        // Firestore hands integer fields back as Long, hence the casts. Any missing key reads as
        // 0.
        long ds = map.containsKey("ds")? (long) map.get("ds"):0;
        long mBns = map.containsKey("mBns")? (long) map.get("mBns"):0;
        long pBns  = map.containsKey("pBns") ? (long) map.get("pBns"):0;
        long uBns  = map.containsKey("uBns") ?(long) map.get("uBns") :0;
        long score = map.containsKey("score") ? (long) map.get("score"):0;

        TextView dsView = weeklyStats.findViewById(R.id.weekly_ds);
        TextView mBnsView = weeklyStats.findViewById(R.id.weekly_mbns);
        TextView pBnsView = weeklyStats.findViewById(R.id.weekly_pbns);
        TextView uBnsView = weeklyStats.findViewById(R.id.weekly_ubns);
        TextView scoreView = weeklyStats.findViewById(R.id.weekly_score);

        dsView.setText(CommonUtils.getInstance().localizeLong(ds, hostContext()));
        mBnsView.setText(CommonUtils.getInstance().localizeLong(mBns, hostContext()));
        pBnsView.setText(CommonUtils.getInstance().localizeLong(pBns, hostContext()));
        uBnsView.setText(CommonUtils.getInstance().localizeLong(uBns, hostContext()));
        scoreView.setText(CommonUtils.getInstance().localizeLong(score, hostContext()));

        // The visibility flag defaults to false. The values are filled in either way, so only this
        // flag decides whether the section shows.
        boolean showMeritList = AppSettings.getInstance().getBoolean(hostContext(), "week.merit.list.visible", false);

        if(showMeritList){
            weeklyStats.setVisibility(View.VISIBLE);
        }else{
            weeklyStats.setVisibility(View.GONE);
        }
    }

    private void addKabocCount(int awarded){
        if(gameStats == null)
            return;

        FirebaseAnalytics.getInstance(hostActivity()).logEvent("KABOCH_AWARDED", null);

        // The new total is built from the cached count, not the server's value. A cached kbc of 5
        // plus 2 awarded writes 7.
        final int total = gameStats.getKbc() + awarded;

        DocumentReference statsDocument = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(FirebaseAuth.getInstance().getUid())
                .collection("stats")
                .document("gamestats");

        Map<String, Object> data = new HashMap<>();
        data.put("kbc", total);
        // A merge write changes only kbc and keeps every other stats field. Reloading on success
        // refreshes the cache and showKeyFirst.
        statsDocument.set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        loadGameStats();
                    }
                });

    }
    private void addKeyCount(int awarded){
        if(gameStats == null)
            return;

        FirebaseAnalytics.getInstance(hostActivity()).logEvent("KEY_AWARDED", null);

        // As with kaboc, the total comes from the cached mk. A cached 40 plus 3 awarded writes 43.
        final int total = gameStats.getMk() + awarded;

        DocumentReference statsDocument = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(FirebaseAuth.getInstance().getUid())
                .collection("stats")
                .document("gamestats");

        Map<String, Object> data = new HashMap<>();
        data.put("mk", total);
        // The merge keeps the other stats fields. The reload that follows refreshes gameStats, so
        // the next reward adds to the new total.
        statsDocument.set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        loadGameStats();
                    }
                });

    }
    private void bindActions(final UserProfile profile, View singleEntry, boolean sakh){

        // The certificate owner gets help, certificate and, if enabled, interview-edit actions.
        // Any other viewer gets only the read-interview action, and only when sakh is set.
        if(currentUser.getUid() != null && currentUser.getUid().equalsIgnoreCase(profile.getId())){

            // The interview-edit button appears only when the remote config flag interview_enabled
            // is true. remoteConfig comes from the base class.
            if(remoteConfig.getBoolean("interview_enabled")){
                final View addButton = singleEntry.findViewById(R.id.add_interview_button);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the disclaimer flag is true the editor opens directly. Otherwise
                        // the disclaimer dialog opens it only through the proceed button.
                        boolean shown = AppSettings.getInstance().getBoolean(hostContext(), "inter_discl_shown", false);
                        if(shown)
                            openInterviewEditor();
                        else{
                            new AlertDialog.Builder(hostContext())
                                    .setTitle(getString(R.string.interview_disclaimer_title))
                                    .setMessage(getString(R.string.interview_disclaimer_message))
                                    .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            openInterviewEditor();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show();
                        }
                    }
                });
                addButton.setVisibility(View.VISIBLE);
            }

            final View helpButton = singleEntry.findViewById(R.id.help_button);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(hostContext())
                            .setMessage(getString(R.string.certificate_help))
                            .setPositiveButton(R.string.ok, null)
                            .create().show();
                }
            });

            helpButton.setVisibility(View.VISIBLE);

            final View divider = singleEntry.findViewById(R.id.help_divider);
            divider.setVisibility(View.VISIBLE);

            final View certButton = singleEntry.findViewById(R.id.certificate_button);

            certButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled to block repeat taps while a download may be running.
                    // Every branch below re-enables it, directly or from the download callbacks.
                    certButton.setEnabled(false);
                    try {
                        final String period = PuzzleKeys.previousWeekKey(PuzzleKeys.todayKeyInt());
                        String key = buildCertificateKey(period, profile);
                        String path = AppSettings.getInstance().getString(hostContext(), key, "");
                        // An empty saved path means this week's certificate was never downloaded,
                        // so it is fetched from storage.
                        if(TextUtils.isEmpty(path)) {
                            downloadCertificate(profile, certButton);
                        }
                        else{
                            // A saved path opens the local copy at once, and the button is enabled
                            // again right away.
                            openCertificate(path);
                            certButton.setEnabled(true);
                            FirebaseAnalytics.getInstance(hostContext()).logEvent("CERT_DOWNLOAD_LOCAL", null);
                        }
                    } catch (Exception e) {
                        // This catch covers IOException from creating the temp file and any
                        // exception thrown while opening the local file. Each one gives the same
                        // unavailable toast.
                        certButton.setEnabled(true);
                        Toast.makeText(hostContext(), "দুঃখিত, শংসাপত্র এই মুহূর্তে অনুপলব্ধ।"+
                                 "বারংবার এই সমস্যা হলে আমাদের যোগাযোগ করতে পারেন support@puzzleapp.example এ।", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            // Other viewers can read the interview only when the cert's sakh flag is true.
            if(sakh){
                Button readInterviewButton = (Button) singleEntry.findViewById(R.id.read_interview_button);
                String label = profile.getfName()+" - এর সাক্ষাৎকার";
                readInterviewButton.setText(label);
                // View.findViewById also checks the view itself, so this call returns the same
                // button that was just labelled.
                readInterviewButton.findViewById(R.id.read_interview_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInterview(profile);
                    }
                });

                View divider = singleEntry.findViewById(R.id.interview_divider);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
    private void loadCertificates(){
        // The certificate shown belongs to last week, the same key used for the download and the
        // cache.
        final String period = PuzzleKeys.previousWeekKey(PuzzleKeys.todayKeyInt());

        firestore.collection("certs")
                .document(period)
                .get()
                .addOnSuccessListener(hostActivity(), new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // With no certs document for that week no entry is shown, and both card
                        // rows keep their layout visibility.
                        if(documentSnapshot.exists()){
                            FragmentProfileView.this.showProfileEntry(documentSnapshot);
                        }
                    }
                });
    }

    private void deleteAccount() {
        // The user is read again from FirebaseAuth instead of the cached field, so the account
        // deleted is the one currently signed in.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // The uid is captured before delete so it is still available for the Firestore write in
        // the callback.
        final String uid = currentUser.getUid();

        // Deletion can fail, for example when Firebase requires a recent sign-in. That case takes
        // the else branch and still exits.
        currentUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Map<String, Object> tombstone = new HashMap<>();
                        tombstone.put("leftApp", true);

                        // The account document is merged with leftApp true, not deleted. This
                        // write is started without waiting for its result.
                        firestore.collection(PrefKeys.getInstance().accountsKey())
                                .document(uid)
                                .set(tombstone, SetOptions.merge());

                        Toast.makeText(hostContext(), R.string.account_deleted, Toast.LENGTH_LONG).show();

                        // Passing null to saveUser clears the locally saved user.
                        AppSettings.getInstance().saveUser(hostContext(), null);

                        dismissProgress();
                    }else {
                        Toast.makeText(hostContext(), R.string.account_delete_failed, Toast.LENGTH_SHORT).show();
                    }

                    // Runs for both success and failure, so the screen is always left after an
                    // attempt.
                    exitToStarter();
                }
            });
    }


    /// PUBLIC API

    public interface RewardCallback {
        /**
         * Called by the transaction controller when a purchase or reward goes through. Here it
         * triggers a stats reload.
         */
        void onRewardGranted();
    }
    // -------------------------------------------------------------------------
// FRAGMENT LIFECYCLE
// -------------------------------------------------------------------------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, but no data loads until loadPremiumStatus supplies a user.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        contentView = rootView.findViewById(R.id.profile_content);
        nameView = rootView.findViewById(R.id.user_name);
        editProfileView = rootView.findViewById(R.id.edit_profile);
        avatarView = rootView.findViewById(R.id.avatar);
        editProfileView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        rootView.findViewById(R.id.delete_account).setOnClickListener(this);

        // Focus is placed on the edit-profile view once the layout is inflated.
        editProfileView.requestFocus();
        sectionView = rootView.findViewById(R.id.profile_section);
        statsContainer = rootView.findViewById(R.id.weekly_stats);
        // The merit-list button is looked up inside the weekly stats container. It is therefore
        // hidden whenever showWeeklyStats hides that section.
        meritListButton = statsContainer.findViewById(R.id.merit_list_button);

        meritListButton.setOnClickListener(this);

        tipDismissButton = rootView.findViewById(R.id.tip_dismiss);
        infoButton = rootView.findViewById(R.id.info_button);
        tipView = rootView.findViewById(R.id.tip_view);

        tipDismissButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        keyAwardButton = rootView.findViewById(R.id.key_award_button);
        kabocAwardButton = rootView.findViewById(R.id.kaboc_award_button);

        // Both award buttons stay disabled until the host reports a ready ad through onAdReady.
        keyAwardButton.setEnabled(false);
        kabocAwardButton.setEnabled(false);

        keyAwardButton.setOnClickListener(this);
        kabocAwardButton.setOnClickListener(this);

        ((AdHost)hostActivity()).setListener(this);
        // The interstitial is loaded in advance, so a tap on the merit list can show it right
        // away.
        loadInterstitialAd();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This assumes the host is a ProfileActivity. Its native ad is destroyed along with this
        // view.
        ProfileActivity activity = ((ProfileActivity)hostActivity());
        if(activity != null)
            activity.destroyNativeAd();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment after a restart.
     */
    public FragmentProfileView() {
    }

    protected Activity hostActivity() {
        // Prefers the activity captured in onAttach, so callbacks that run after detach still
        // receive it.
        if(activity != null){
            return activity;
        }

        return getActivity();
    }

    protected Context hostContext() {
        // Prefers the context captured in onAttach and otherwise uses the fragment's current
        // context.
        if(context != null){
            return context;
        }

        return getContext();
    }
    @Override
    protected void loadPremiumStatus(FirebaseAuth auth) {
        // The base class runs first, then this override drives all profile loading for a non-null
        // user.
        super.loadPremiumStatus(auth);

        FirebaseUser user = auth.getCurrentUser();

        if(user != null){
            currentUser = user;

            firestore.collection(PrefKeys.getInstance().accountsKey())
                    .document(user.getUid())
                    .get()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful()){
                                // toObject returns null for a missing document. showUserName skips
                                // null, and loadProfilePhoto then draws nothing new.
                                profile = task.getResult().toObject(UserProfile.class);
                                showUserName(profile);
                                loadProfilePhoto();
                            }
                        }
                    });
            // Refreshing starts right away, in parallel with the account read above.
            refreshOnSignIn();
        }

    }

    // Android Lifecycle
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // clearPending runs on every pause.
        clearPending();
    }

    @Override
    protected void onPremiumChanged(boolean premium) {

    }

    @Override
    protected void onConfigFetched() {
        super.onConfigFetched();
    }
    @Override
    public void onAdReset() {
        // Both award buttons are disabled until the next ad is ready.
        keyAwardButton.setEnabled(false);
        kabocAwardButton.setEnabled(false);
    }

    @Override
    public void onAdReady() {
        // Only one award button is enabled at a time, chosen by showKeyFirst from the latest
        // stats. The chosen button flashes after a 600 ms delay for 800 ms.
        if(showKeyFirst){
            if(keyAwardButton == null)
                return;
            else
                keyAwardButton.setEnabled(true);
            kabocAwardButton.setEnabled(false);
            YoYo.with(Techniques.Flash)
                    .delay(600)
                    .duration(800)
                    .playOn(keyAwardButton);
        }else{
            if(kabocAwardButton == null)
                return;
            else
                kabocAwardButton.setEnabled(true);

            keyAwardButton.setEnabled(false);
            YoYo.with(Techniques.Flash)
                    .delay(600)
                    .duration(800)
                    .playOn(kabocAwardButton);
        }
    }
    @Override
    public void onRewardEarned(boolean adKey, int count) {
        Random random = new Random();
        // A key reward draws 0–6 and a kaboc reward draws 0–2. A zero becomes 3 or 1, so keys give
        // 1–6 and kabocs give 1–2.
        int rewCount = random.nextInt(adKey ? 7 : 3);
        if(rewCount == 0){
            rewCount = adKey ? 3 : 1;
        }
        // The reward is added to the cached stats and merged into Firestore. It is dropped if
        // stats have not loaded yet.
        if(adKey){
            addKeyCount(rewCount);
        }else{
            addKabocCount(rewCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept so hostContext and hostActivity still work in async callbacks after getContext and
        // getActivity would return null.
        this.context = context;

        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();

            // Each id is checked with its own if, and every id matches at most one branch.
            if (id == R.id.edit_profile || id == R.id.avatar) {
                openEditProfile();
            }
            if(id == R.id.delete_account){
                confirmDeleteAccount();
            }

            if (id == R.id.merit_list_button) {

                // Premium users skip the interstitial. isPremium is kept by the base class.
                if(!isPremium){
                    if(interstitialAd != null){
                        // Both dismissal and failure to show open the merit list, so the list
                        // opens either way.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                super.onAdDismissedFullScreenContent();
                                openMeritList();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                openMeritList();
                            }
                        });
                        interstitialAd.show(hostActivity());
                    }else{
                        openMeritList();
                    }
                }else{
                    openMeritList();
                }

            }
            if(id == R.id.info_button){
                CommonUtils.getInstance().openPlayStore(hostContext());
            }

            if(id == R.id.tip_dismiss){
               // The dismissal is saved under a key taken from a string resource.
               AppSettings.getInstance().putBoolean(hostContext(), getString(R.string.pref_tip_dismissed), true);
                tipView.setVisibility(View.GONE);
            }

            if (id == R.id.kaboc_award_button || id == R.id.key_award_button) {
                // Both award buttons request the reward type chosen by showKeyFirst, and only once
                // stats have loaded.
                if (gameStats != null) ((AdHost) hostActivity()).showRewardedAd(showKeyFirst);
            }
        }
    }
}
