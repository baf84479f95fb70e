package com.talmelio.bongcrossword.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.puzzle.util.PuzzleKeys;
import listeners.ReadError;
import listeners.SnapshotListener;
import app.res.ids.DimenIds;
import app.res.ids.StringRes;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talmelio.bongcrossword.StarterActivity;

/**
 * Base fragment that tracks the signed-in user's premium flag and fetches remote config on each
 * T0; subclasses react through onPremiumChanged and onConfigFetched.
 */
public abstract class FirebaseBaseFragment extends Fragment {

    protected FirebaseAuth auth;
    protected FirebaseAuth.AuthStateListener authListener;

    protected DatabaseReference database;
    protected FirebaseFirestore firestore;
    protected FirebaseRemoteConfig remoteConfig;

    protected ProgressDialog progressDialog;

    protected boolean isPremium = false;

    protected int premiumValue = 0;

    /**
     * Database and Firestore handles are taken at construction, before any context is attached.
     */
    public FirebaseBaseFragment() {
        database = FirebaseDatabase.getInstance().getReference();
        firestore = FirebaseFirestore.getInstance();
    }

    protected abstract void onPremiumChanged(boolean premiumApplied);

    private void initFirebase() {

        if(o() == null || u() == null) {
            // Retry shortly until the fragment has both an activity and a context.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initFirebase();
                }
            }, 100);
            return;
        }

        // auth and the listener are created once and reused, so U0 removes the same listener added
        // here on every T0.
        if(auth == null) {
            auth = FirebaseAuth.getInstance();
        }

        if(authListener == null && o() != null) {
            authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    loadPremiumStatus(firebaseAuth);
                }
            };
        }

        // Firebase calls a newly added auth listener once with the current state, so premium
        // status loads on every T0.
        auth.addAuthStateListener(authListener);

        // remoteConfig is set in w0, which must run first. With a 3600 s cache expiry, values
        // fetched within the last hour are reused; onConfigFetched runs whether or not the fetch
        // succeeded.
        remoteConfig.fetch(3600).addOnCompleteListener(o(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if(task.isSuccessful()) {
                    remoteConfig.j();
                }
                onConfigFetched();
            }
        });
    }

    protected void onConfigFetched() {
        //No op.
    }

    /**
     * Finishes the current activity, then starts StarterActivity.
     */
    protected void exitToStarter() {
        o().finish();
        Intent nextAction = new Intent(o(), StarterActivity.class);
        M1(nextAction);
    }

    protected void showDefaultLoading() {
        String defaultMessage = Y(StringRes.loading_message);
        showLoading(defaultMessage);
    }

    protected void showLoading(String message) {
        // The dialog is built once and reused, with only its message replaced.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(o());
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void loadPremiumStatus(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if(user != null && o() != null) {
            // Reads the user's account flag once; a value of 1 marks premium access.
            database.h(PuzzleKeys.accountFlagPath(o(), user.O())).c(new SnapshotListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Premium only for a value of exactly 1; a value of 2 is not premium. When a()
                    // is false, isPremium keeps its earlier value but onPremiumChanged still runs.
                    if(dataSnapshot.a()) {
                        premiumValue = dataSnapshot.getValue(Integer.class);
                        isPremium = premiumValue == 1;
                    }
                    onPremiumChanged(isPremium);
                }

                @Override
                public void onCancelled(ReadError readError) {

                }
            });
        }
    }

    @Override
    public void T0() {
        super.T0();
        initFirebase();
    }

    @Override
    public void U0() {
        super.U0();
        // auth is always set before authListener, so it is non-null here.
        if(authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void V0(View view, Bundle savedInstanceState) {
        super.V0(view, savedInstanceState);
    }

    @Override
    public void t0(Context context) {
        super.t0(context);
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are applied here, before T0 starts the fetch.
        remoteConfig.y(DimenIds.remote_config_defaults);
    }
}
