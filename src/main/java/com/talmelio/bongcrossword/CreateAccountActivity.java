/*
 * Collects a first and last name for the signed-in Firebase user, checks each as a Bengali word,
 * and stores a profile document, then initial stats and meta documents under it. Names are typed
 * either on the in-app KeyboardPanel, which edits a field through one of two DocumentEditor
 * adapters, or on the system keyboard; the toggle button switches between them by rebuilding the
 * field listeners. A sign-up click, or an auth-state callback that fills the names from the
 * account's display name, calls submitAccount. That call leads through validateAndSave and
 * saveUserProfile to showSuccessState and finally finish. Every delay runs on the shared handler,
 * and the auth listener is attached only between onStart and onStop.
 */
package com.talmelio.bongcrossword;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import bangla.text.BanglaTextHelper;
import game.model.GameStats;
import game.model.LoginCredentials;
import game.model.UserProfile;
import app.res.ids.AttrIds;
import app.res.ids.ColorRes;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.crossword.ui.ConfigurableValidationWatcher;
import app.crossword.ui.DocumentEditor;
import app.crossword.ui.KeyboardPanel;
import app.puzzle.util.AppSettings;
import app.puzzle.util.PrefKeys;

/**
 * Receives clicks for the sign-up, cancel and keyboard-toggle buttons through onClick, which tells
 * them apart by view id.
 */
public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One panel serves both name fields; which field it edits is set again with resetWith and show
     * on each focus gain or click.
     */
    private KeyboardPanel softKeyboardHelper;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private AutoCompleteTextView firstNameField;
    private AutoCompleteTextView lastNameField;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * False selects the in-app panel; only toggleKeyboardMode flips it, and setupFieldFocus reads
     * it to decide which listeners to install.
     */
    private boolean useSystemKeyboard;
    private View formView;
    private View signUpButton;
    private View cancelButton;
    private View toggleIndicator;
    private View inputToggleButton;
    /**
     * Runs every delayed step of the sign-up flow; onCreate replaces this instance with a new one
     * before anything is posted.
     */
    private Handler handler;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Lets the panel read the text and move the selection of firstNameField; insertText replaces
     * the whole text via setText instead of inserting at the cursor, so whatever string the panel
     * passes becomes the full field content.
     */
    private DocumentEditor firstNameAccessor =
            new DocumentEditor() {
                @Override
                public void insertText(String text) {
                    firstNameField.setText(text);
                }

                @Override
                public int getSelectionStart() {
                    return firstNameField.getSelectionStart();
                }

                @Override
                public int getSelectionEnd() {
                    return firstNameField.getSelectionEnd();
                }

                @Override
                public void setSelection(int position) {
                    firstNameField.setSelection(position);
                }

                @Override
                public String getText() {
                    return firstNameField.getText().toString();
                }
            };

    /**
     * Same adapter for lastNameField, with the same whole-text replacement in insertText.
     */
    private DocumentEditor lastNameAccessor =
            new DocumentEditor() {
                @Override
                public void insertText(String text) {
                    lastNameField.setText(text);
                }

                @Override
                public int getSelectionStart() {
                    return lastNameField.getSelectionStart();
                }

                @Override
                public int getSelectionEnd() {
                    return lastNameField.getSelectionEnd();
                }

                @Override
                public void setSelection(int position) {
                    lastNameField.setSelection(position);
                }

                @Override
                public String getText() {
                    return lastNameField.getText().toString();
                }
            };

    /**
     * Runs before onCreate, so only non-view state is set here; the views and auth are looked up
     * in onCreate.
     */
    public CreateAccountActivity() {
        useSystemKeyboard = false;
        handler = new Handler();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Waits 300 ms, then finishes and applies the enter/exit animation; overridePendingTransition
     * has to follow finish to affect the closing transition.
     */
    private void finishWithDelay() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(AttrIds.enter, AttrIds.exit);
                    }
                },
                300);
    }

    /**
     * Rebinds both name fields to the keyboard useSystemKeyboard selects; both keyboards are hidden
     * first so the old one is never left on screen after a switch.
     */
    private void setupFieldFocus() {
        if (softKeyboardHelper.isShowing()) {
            softKeyboardHelper.hidePanel();
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(firstNameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // False keeps the system keyboard from opening when a field takes focus, leaving the
        // in-app panel as the only input.
        firstNameField.setShowSoftInputOnFocus(useSystemKeyboard);
        lastNameField.setShowSoftInputOnFocus(useSystemKeyboard);

        // Clearing the listeners and the custom action-mode callback undoes what the in-app branch
        // installed, so taps and focus fall back to default system behaviour.
        if (useSystemKeyboard) {
            firstNameField.setOnFocusChangeListener(null);
            firstNameField.setOnClickListener(null);
            lastNameField.setOnFocusChangeListener(null);
            lastNameField.setOnClickListener(null);
            ActionMode.Callback noActionModeCallback = null;
            firstNameField.setCustomSelectionActionModeCallback(noActionModeCallback);
            lastNameField.setCustomSelectionActionModeCallback(noActionModeCallback);
            firstNameField.setShowSoftInputOnFocus(true);

        } else {
            // Text selection menus are suppressed while the in-app keyboard is used
            ActionMode.Callback noActionModeCallback = new ActionMode.Callback() {
                // Returning false stops the action mode from starting, so no copy/paste toolbar
                // opens over the panel.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    // Called when the action mode is destroyed
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            };
            firstNameField.setCustomSelectionActionModeCallback(noActionModeCallback);
            lastNameField.setCustomSelectionActionModeCallback(noActionModeCallback);

            // Gaining focus rebinds the panel to this field and shows it; losing focus hides it,
            // so the panel does not stay on screen for a field the user left.
            firstNameField.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                softKeyboardHelper.resetWith(firstNameAccessor);
                                softKeyboardHelper.show(firstNameAccessor);
                            } else {
                                if (softKeyboardHelper.isShowing()) {
                                    softKeyboardHelper.hidePanel();
                                }
                            }
                        }
                    });

            // Needed besides the focus listener because tapping a field that already has focus
            // raises no focus change, so after the panel is hidden with back a tap would not bring
            // it back.
            firstNameField.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            softKeyboardHelper.resetWith(firstNameAccessor);
                            softKeyboardHelper.show(firstNameAccessor);
                        }
                    });

            lastNameField.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                softKeyboardHelper.resetWith(lastNameAccessor);
                                softKeyboardHelper.show(lastNameAccessor);
                            } else {
                                if (softKeyboardHelper.isShowing()) {
                                    softKeyboardHelper.hidePanel();
                                }
                            }
                        }
                    });

            lastNameField.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            softKeyboardHelper.resetWith(lastNameAccessor);
                            softKeyboardHelper.show(lastNameAccessor);
                        }
                    });

            // After 300 ms a synthetic click opens the panel on the first-name field, so the
            // in-app keyboard appears without a tap; this runs at onCreate and after every switch
            // back from the system keyboard.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            firstNameField.callOnClick();
                        }
                    },
                    300);
        }
    }

    /**
     * The trimmed names are captured now, and after 1 s the profile is built from them with the
     * current user's uid; if nobody is signed in by then, nothing happens and no message is shown.
     * validateInputs later rereads the fields, so text changed during the wait is checked but not
     * saved.
     */
    private void submitAccount(boolean autoFilled) {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        FirebaseUser user = auth.getCurrentUser();
                        if (user != null) {
                            UserProfile profile = new UserProfile();
                            profile.setId(user.getUid());
                            profile.setfName(firstName);
                            profile.setlName(lastName);

                            validateAndSave(profile, autoFilled);
                        }
                    }
                },
                1000);
    }

    /**
     * Marks the profile as created and no longer required in preferences before closing. A manual
     * submit waits 500 ms, zooms the form out for 700 ms, and finishWithDelay adds 300 ms, so the
     * screen closes about 1.5 s after the save; an autofilled submit closes after 300 ms.
     */
    private void showSuccessState(boolean autoFilled) {
        AppSettings.getInstance().putBoolean(this, getString(StringRes.prefProfileCreated), true);
        AppSettings.getInstance().putBoolean(this, getString(StringRes.prefProfileRequired), false);
        if (autoFilled) {
            finishWithDelay();
        } else {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            YoYo.with(Techniques.ZoomOut)
                                    .duration(700)
                                    .onEnd(
                                            new YoYo.AnimatorCallback() {
                                                @Override
                                                public void call(Animator animator) {
                                                    finishWithDelay();
                                                }
                                            })
                                    .playOn(formView);
                        }
                    },
                    500);
        }
    }

    /**
     * Flips the mode, marks the indicator selected while the system keyboard is active, and
     * rebuilds the field listeners for the new mode.
     */
    private void toggleKeyboardMode() {
        useSystemKeyboard = !useSystemKeyboard;
        toggleIndicator.setSelected(useSystemKeyboard);
        if (softKeyboardHelper.isShowing()) {
            softKeyboardHelper.hidePanel();
        }
        setupFieldFocus();
    }

    /**
     * Returns without writing when nobody is signed in. The stats document gamestats under the
     * user's document in the collection named by PrefKeys is written without waiting for or
     * checking the result.
     */
    private void saveUserStats(UserProfile profile) {
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) return;

        GameStats stats = new GameStats();
        stats.setHs(0);
        stats.setMc(0);
        stats.setS3(0);
        stats.setLmi(-1);
        stats.setMk(24);
        stats.setKbc(3);
        firestore
                .collection(PrefKeys.getInstance().accountsKey())
                .document(profile.getId())
                .collection("stats")
                .document("gamestats")
                .set(stats);

        // getToken(false) does not force a refresh. Only success is handled, so when the token
        // request fails no meta document is written; on success the meta document holds the token,
        // the user's email and prm 0.
        FirebaseInstallations.getInstance()
                .getToken(false)
                .addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {
                    @Override
                    public void onSuccess(InstallationTokenResult installationTokenResult) {
                        String token = installationTokenResult.getToken();
                        LoginCredentials credentials = new LoginCredentials();
                        credentials.setToken(token);
                        credentials.setEmail(user.getEmail());
                        credentials.setPrm(0);
                        firestore
                                .collection(PrefKeys.getInstance().accountsKey())
                                .document(profile.getId())
                                .collection("meta")
                                .document("meta")
                                .set(credentials);
                    }
                });
    }

    /**
     * Passing the activity to addOnCompleteListener scopes the callback: it is removed when the
     * activity stops, so it does not run on a stopped screen.
     */
    private void saveUserProfile(UserProfile profile, boolean autoFilled) {
        // Stats and meta are written only after the profile write succeeds; a failure says so and
        // shows the buttons again for a retry.
        firestore
                .collection(PrefKeys.getInstance().accountsKey())
                .document(profile.getId())
                .set(profile)
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // On success the stats write starts, the spinner and sign-up
                                // button go away, and both fields are disabled, so the shown names
                                // can no longer change before the screen closes.
                                if (task.isSuccessful()){
                                    saveUserStats(profile);
                                    progressBar.setVisibility(View.GONE);
                                    signUpButton.setVisibility(View.GONE);
                                    firstNameField.setEnabled(false);
                                    lastNameField.setEnabled(false);
                                    showStatusMessage(
                                            String.format(getString(StringRes.welcomeFormat), profile.getfName()));
                                   showSuccessState(autoFilled);
                                }else {
                                    Log.d("DOCS", "Account Error");
                                    showStatusMessage(getString(StringRes.saveFailed));
                                    signUpButton.setVisibility(View.VISIBLE);
                                    inputToggleButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
    }

    /**
     * Turning errors off clears any message shown on the layouts; validateInputs does this before
     * each check so only the current failure is shown.
     */
    private void setFieldErrorsEnabled(boolean enabled) {
        lastNameLayout.setErrorEnabled(enabled);
        firstNameLayout.setErrorEnabled(enabled);
    }

    /**
     * Nothing happens when validation fails, and the buttons stay as they were for a retry. On
     * success both buttons are hidden so no second submit or mode switch starts while the save is
     * pending. The save runs after 0 ms for autofill or 1500 ms for a manual submit, with the
     * creating-account message shown meanwhile.
     */
    private void validateAndSave(UserProfile profile, boolean autoFilled){
        if (validateInputs()) {
            signUpButton.setVisibility(View.GONE);
            inputToggleButton.setVisibility(View.GONE);
            long delay = autoFilled ? 0 : 1500;
            showStatusMessage(getString(StringRes.creatingAccount));
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            saveUserProfile(profile, autoFilled);
                        }
                    },
                    delay);
        }
    }

    /**
     * Every call resets the text colour to statusColor, so success and failure messages share one
     * colour.
     */
    private void showStatusMessage(String message) {
        if (statusText.getVisibility() != View.VISIBLE) {
            statusText.setVisibility(View.VISIBLE);
        }
        statusText.setTextColor(
                ContextCompat.getColor(this, ColorRes.statusColor));
        statusText.setText(message);
    }

    /**
     * Checks the first name, then the last; the first failure sets that field's error, focuses it,
     * shakes it for 500 ms and returns false, so at most one field shows an error. Emptiness is
     * tested on trimmed text, while the Bengali-word check receives the field's untrimmed text.
     */
    private boolean validateInputs() {

        setFieldErrorsEnabled(false);

        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();

        if (TextUtils.isEmpty(firstName) || !BanglaTextHelper.getInstance().isBengaliWord(firstNameField.getText())) {
            // First name is empty or invalid
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(getString(StringRes.firstNameError));
            firstNameField.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(firstNameField);
            return false;
        }

        if (TextUtils.isEmpty(lastName) || !BanglaTextHelper.getInstance().isBengaliWord(lastNameField.getText())) {
            // Last name is empty or invalid
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setError(getString(StringRes.lastNameError));
            lastNameField.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(lastNameField);
            return false;
        }

        return true;
    }

    /**
     * The first back press only hides the panel; with the panel closed, the whole task moves to
     * the background and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (softKeyboardHelper.isShowing()) {
            softKeyboardHelper.hidePanel();
        } else {
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * The id checks are separate ifs, but each button has its own id, so one click triggers one
     * action. Sign-up hides the panel first and submits as a manual entry.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.signUpButton) {
            if (softKeyboardHelper.isShowing()) {
                softKeyboardHelper.hidePanel();
            }
            final boolean isAutoFilled = false;
            submitAccount(isAutoFilled);
        }
        if (id == ViewIds.cancelButton) {
            finishWithDelay();
        }
        if (id == ViewIds.inputToggleButton){
            toggleKeyboardMode();
        }
    }

    /**
     * setupFieldFocus must run after the fields, layouts and panel are looked up, since it reads
     * all of them. The auth listener is only built here; onStart registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.createAccount);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setTitle("");

        softKeyboardHelper = new KeyboardPanel(this, findViewById(ViewIds.keyboardView));
        progressBar = findViewById(ViewIds.progressBar);
        statusText = findViewById(ViewIds.statusText);
        firstNameField = findViewById(ViewIds.firstNameField);
        lastNameField = findViewById(ViewIds.lastNameField);
        firstNameLayout = findViewById(ViewIds.firstNameLayout);
        lastNameLayout = findViewById(ViewIds.lastNameLayout);
        inputToggleButton = findViewById(ViewIds.inputToggleButton);
        toggleIndicator = findViewById(ViewIds.inputToggleIndicator);
        inputToggleButton.setOnClickListener(this);
        setupFieldFocus();
        ConfigurableValidationWatcher firstNameValidator =
                new ConfigurableValidationWatcher(firstNameLayout, getString(StringRes.firstNameError));
        firstNameField.addTextChangedListener(firstNameValidator);

        ConfigurableValidationWatcher lastNameValidator =
                new ConfigurableValidationWatcher(lastNameLayout, getString(StringRes.lastNameError));
        lastNameField.addTextChangedListener(lastNameValidator);

        signUpButton = findViewById(ViewIds.signUpButton);
        signUpButton.setOnClickListener(this);
        cancelButton = findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(this);
        formView = findViewById(ViewIds.formView);
        handler = new Handler();
        auth = FirebaseAuth.getInstance();
        // Firebase calls this listener on registration and on each sign-in change, so the names
        // are tried again each time onStart re-adds it. On a later start the fields already hold
        // text, lastNameFilled stays false, and the sign-up button is shown instead of
        // resubmitting.
        authListener =
            new FirebaseAuth.AuthStateListener() {
                @Override
                 public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user == null || user.getDisplayName() == null) {
                        // Without an account name nothing is filled; the sign-up button is shown.
                        signUpButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The display name is split on spaces; the first piece can fill the first name
                    // and the last piece the last name, and only fields that are still empty are
                    // filled. For "A B C" the candidates are "A" and "C"; a one-word name offers
                    // the same word to both fields.
                    final String[] name = user.getDisplayName().split(" ");
                    boolean lastNameFilled = false;
                    if (TextUtils.isEmpty(firstNameField.getText())
                            && BanglaTextHelper.getInstance().isBengaliWord(name[0].trim())) {
                        firstNameField.setText(name[0].trim());
                    }

                    if (TextUtils.isEmpty(lastNameField.getText())
                            && BanglaTextHelper.getInstance().isBengaliWord(name[name.length-1].trim())) {
                        lastNameField.setText(name[name.length-1].trim());
                        lastNameFilled  = true;
                    }
                    // Submit right away only when the last name was taken from the account name
                    if (lastNameFilled) {
                        // The submit goes ahead even if the first name was not filled;
                        // validateInputs then stops it with a first-name error.
                        final boolean isAutoFilled = true;
                        submitAccount(isAutoFilled);
                    } else {
                        signUpButton.setVisibility(View.VISIBLE);
                    }
                }
            };

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,
                "CreateAccount", "CreateAccount");
    }

    /**
     * Registering here pairs with the removal in onStop, so the listener only runs while the
     * activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
