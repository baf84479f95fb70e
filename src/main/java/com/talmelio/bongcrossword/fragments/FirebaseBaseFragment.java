package com.talmelio.bongcrossword.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.puzzle.util.PuzzleKeys;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import app.res.ids.XmlIds;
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
 * onStart; subclasses react through onPremiumChanged and onConfigFetched.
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

        if(getActivity() == null || getContext() == null) {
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

        // auth and the listener are created once and reused, so onStop removes the same listener added
        // here on every onStart.
        if(auth == null) {
            auth = FirebaseAuth.getInstance();
        }

        if(authListener == null && getActivity() != null) {
            authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    loadPremiumStatus(firebaseAuth);
                }
            };
        }

        // Firebase calls a newly added auth listener once with the current state, so premium
        // status loads on every onStart.
        auth.addAuthStateListener(authListener);

        // remoteConfig is set in onCreate, which must run first. With a 3600 s cache expiry, values
        // fetched within the last hour are reused; onConfigFetched runs whether or not the fetch
        // succeeded.
        remoteConfig.fetch(3600).addOnCompleteListener(getActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if(task.isSuccessful()) {
                    remoteConfig.activate();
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
        getActivity().finish();
        Intent nextAction = new Intent(getActivity(), StarterActivity.class);
        startActivity(nextAction);
    }

    protected void showDefaultLoading() {
        String defaultMessage = getString(StringRes.loading_message);
        showLoading(defaultMessage);
    }

    protected void showLoading(String message) {
        // The dialog is built once and reused, with only its message replaced.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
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
        if(user != null && getActivity() != null) {
            // Reads the user's account flag once; a value of 1 marks premium access.
            database.child(PuzzleKeys.accountFlagPath(getActivity(), user.getUid())).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Premium only for a value of exactly 1; a value of 2 is not premium. When exists()
                    // is false, isPremium keeps its earlier value but onPremiumChanged still runs.
                    if(dataSnapshot.exists()) {
                        premiumValue = dataSnapshot.getValue(Integer.class);
                        isPremium = premiumValue == 1;
                    }
                    onPremiumChanged(isPremium);
                }

                @Override
                public void onCancelled(DatabaseError readError) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initFirebase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // auth is always set before authListener, so it is non-null here.
        if(authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are applied here, before onStart starts the fetch.
        remoteConfig.setDefaultsAsync(XmlIds.remote_config_defaults);
    }
}
