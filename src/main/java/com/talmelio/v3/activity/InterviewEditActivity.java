/*
 * Shows a set of interview questions one per page in a ViewPager and lets the signed-in user
 * answer them, then submits the answers to Firestore. Loading is a chain of callbacks: onStart
 * calls loadDetails, which reads the question count and version, then loadPreviousInterview,
 * checkRemoteVersion and loadSavedVersion, and all of them end in setupPager. Answers live in the
 * answers list, which QuestionFragment pages read and write through the AnswerHost methods. Every
 * edit is also saved as a local JSON draft keyed by version and position. Submitting checks that
 * no question is blank, then writes a meta document and every answer in a single batch.
 */
package com.talmelio.v3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import com.talmelio.bongcrossword.BaseActivity;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import res.MenuIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.brabelia.FontProvider;
import app.puzzle.util.AppSettings;
import app.puzzle.util.JsonConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import model.Answer;
import host.AnswerHost;
import validation.ValidatingWatcher;
import validation.ValidationCallback;

public class InterviewEditActivity extends BaseActivity implements AnswerHost {

    /**
     * Cleared once a submitted interview is loaded or a submit starts, and set back to true when
     * the batch write fails. Pages read it through isEditable to enable or disable their inputs.
     */
    private boolean editable = true;

    private String userId;
    /**
     * Holds one entry per loaded question, in the same order as the question list, so a pager
     * position is also an index here. It stays null until a load finishes, and the AnswerHost
     * methods and validateAnswers do nothing until then.
     */
    private ArrayList<Answer> answers;
    InterviewPagerAdapter pagerAdapter;
    ViewPager viewPager;
    View prevButton, nextButton;

    /**
     * An answer counts as complete if any one of a1, a2 or a3 is non-empty. For example, if
     * question 0 has only a2 filled and question 1 has all three empty, incomplete becomes 1 and
     * the pager jumps to page 1. The submit dialog appears only when no blank answer is found.
     */
    private void validateAnswers() {
        if (answers != null) {
            hideKeyboard();
            int incomplete = -1;
            int counter = 0;
            for (Answer answer : answers) {
                if (TextUtils.isEmpty(answer.a1) && TextUtils.isEmpty(answer.a2) && TextUtils.isEmpty(answer.a3)) {
                    incomplete = counter;
                    break;
                }
                counter++;
            }
            if (incomplete != -1) {
                warnAndGoTo(incomplete);
            } else showSubmitDialog();
        }
    }

    /**
     * Compares the account's meta "vc" with the current question version. If they match, the user
     * may already have submitted this version, so the saved answers are looked up. If the meta
     * document is missing, lacks "vc" or is from another version, the local drafts are used and
     * the pager is built straight away.
     */
    private void checkRemoteVersion(final List<DocumentSnapshot> list, final long questionCount, final long vc) {
        firestore.collection("accounts").document(this.userId).collection("interview").document("meta").get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            public void onSuccess(DocumentSnapshot doc) {
                if (doc.exists() && doc.getLong("vc") != null && doc.getLong("vc").longValue() == vc) {
                    loadSavedVersion(doc, list, questionCount);
                } else {
                    loadLocalAnswers(list);
                    setupPager(list);
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dismissProgress();
                showError(e);
            }
        });
    }

    /**
     * Drafts are scoped to the question version and the list position, not the question's "i"
     * value. For version 3 and position 2 this gives KEY_DRAFT_INTERVIEW_3_2, so drafts saved
     * under an older version are never read back.
     */
    private String draftKey(int id) {
        return "KEY_DRAFT_INTERVIEW_" + version + "_" + id;
    }

    /**
     * Rebuilds answers from the account's saved documents, taking the id from "i" and the three
     * answer fields. Only this path is used for a submitted, read-only interview.
     */
    private void loadRemoteAnswers(final List<DocumentSnapshot> list) {
        answers = new ArrayList<>();
        for (DocumentSnapshot doc : list) {
            Answer answer = new Answer();
            answer.id = doc.getLong("i").intValue();
            answer.a1 = doc.getString("a1");
            answer.a2 = doc.getString("a2");
            answer.a3 = doc.getString("a3");
            answers.add(answer);
        }
    }

    // Restores locally saved drafts, one per question; blank answers where none is stored.
    private void loadLocalAnswers(final List<DocumentSnapshot> list) {
        // When a draft parses, it is kept as stored, including its own id, and the loop skips the
        // blanking below. When the JSON gives null, a blank answer with the question's id is used
        // instead. When there is no draft or the parse throws, the code falls through to the
        // shared blank setup.
        answers = new ArrayList<>();
        int id = 0;
        for (DocumentSnapshot doc : list) {
            String draftJson = AppSettings.getInstance().getString(this, draftKey(id), null);
            Answer answer = null;
            if (TextUtils.isEmpty(draftJson)) {
                answer = new Answer();
            } else {
                try {
                    answer = JsonConverter.getInstance().fromJson(draftJson, Answer.class);
                    if (answer == null) {
                        answer = new Answer();
                        answer.id = doc.getLong("i").intValue();
                        answer.a1 = "";
                        answer.a2 = "";
                        answer.a3 = "";
                    }
                    answers.add(answer);
                    id++;
                    continue;
                } catch (Exception e) {
                    answer = new Answer();
                }
            }
            // Blank strings rather than nulls let validateAnswers and the input fields treat a
            // question with no draft as unanswered.
            answer.id = doc.getLong("i").intValue();
            answer.a1 = "";
            answer.a2 = "";
            answer.a3 = "";
            answers.add(answer);
            id++;
        }
    }

    /**
     * The "details" document supplies "qcount", the number of questions to show, and "vc", the
     * question version. Both are read unboxed, so either one missing would throw.
     */
    private void loadDetails() {
        showLoading();
        firestore.collection("interview").document("details").get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            public void onSuccess(DocumentSnapshot detailSnap) {
                loadPreviousInterview(detailSnap.getLong("qcount").longValue(), detailSnap.getLong("vc").longValue());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                InterviewEditActivity.this.dismissProgress();
                showError(e);
            }
        });
    }

    /**
     * Questions are fetched ordered by "i" and limited to i ≤ qcount − 1. For example, qcount 5
     * keeps the questions with i from 0 to 4. version is set here, before any draft key is built,
     * because loadLocalAnswers and saveAll both depend on it.
     */
    private void loadPreviousInterview(final long questionCount, final long vc) {
        firestore.collection("interview").orderBy("i").whereLessThanOrEqualTo("i", Long.valueOf(questionCount - 1)).get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            public void onSuccess(QuerySnapshot querySnapshot) {
                version = vc;
                checkRemoteVersion(querySnapshot.getDocuments(), questionCount, vc);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dismissProgress();
                showError(e);
            }
        });
    }

    /**
     * The meta document that saveAll writes has no "i" field, and Firestore range filters leave
     * out documents without the filtered field, so this query returns only answer documents.
     * Finding any answers means the interview was already submitted, so editing is turned off and
     * submit is hidden. Otherwise the local drafts are loaded.
     */
    private void loadSavedVersion(DocumentSnapshot doc, final List<DocumentSnapshot> list, final long questionCount) {
        firestore.collection("accounts").document(FirebaseAuth.getInstance().getUid()).collection("interview").orderBy("i").whereLessThanOrEqualTo("i", Long.valueOf(questionCount - 1)).get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            public void onSuccess(QuerySnapshot querySnapshot) {
                if (querySnapshot.isEmpty()) {
                    loadLocalAnswers(list);
                } else {
                    editable = false;
                    menu.findItem(ViewIds.actionSubmit).setVisible(false);
                    loadRemoteAnswers(querySnapshot.getDocuments());
                }
                setupPager(list);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dismissProgress();
                showError(e);
            }
        });
    }

    /**
     * editable is cleared before saving so that pages built from then on show disabled inputs.
     * saveAll restores it if the commit fails.
     */
    private void showSubmitDialog() {
        new AlertDialog.Builder(this).setTitle(StringRes.interviewTitle).setMessage(StringRes.submitMessage).setPositiveButton(StringRes.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editable = false;
                saveAll();
            }
        }).setNegativeButton(StringRes.cancel, null).create().show();
    }

    /**
     * With a 5-question list, position 0 hides Previous and position 4 hides Next. A single
     * question hides both buttons.
     */
    private void updateNavButtons(final List<DocumentSnapshot> list, int pos) {
        if (pos == 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (pos == list.size() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the end of every successful load path. It attaches the adapter, keeps the nav
     * buttons in step with page changes, links the tabs without auto-refresh, and then shows
     * submit only if the interview is still editable. menu is null-checked because the options
     * menu may not be created yet.
     */
    private void setupPager(final List<DocumentSnapshot> list) {
        pagerAdapter = new InterviewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNavButtons(list, position);
            }
        });

        TabLayout tabLayout = findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager, false);
        dismissProgress();
        if (menu != null) menu.findItem(ViewIds.actionSubmit).setVisible(editable);
    }

    /**
     * Set in onCreateOptionsMenu and used to show or hide the submit item as loading and saving
     * progress.
     */
    private Menu menu;

    /**
     * The snackbar stays until the user taps close, so a load or save failure remains visible. The
     * exception itself is not shown.
     */
    private void showError(Exception e) {
        Snackbar snackbar = Snackbar.make(findViewById(ViewIds.viewPager), StringRes.errorMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(StringRes.close, new View.OnClickListener() {
            public void onClick(View v) {
                snackbar.dismiss();
            }
        }).setActionTextColor(0xffffee58).show();
    }

    private void warnAndGoTo(int incomplete) {
        Toast.makeText(this, "কিছু প্রশ্ন অসম্পূর্ণ আছে।", Toast.LENGTH_LONG).show();
        viewPager.setCurrentItem(incomplete);
    }

    /**
     * All writes go through one WriteBatch, so Firestore applies either the whole submission or
     * none of it. SetOptions.merge keeps any fields on the target documents that are not in these
     * maps. The meta document records the submitted flag, the version that checkRemoteVersion
     * later compares, and a timestamp. Each answer is stored under its id as the document name,
     * together with "i", which loadSavedVersion filters and orders on.
     */
    private void saveAll() {

        menu.findItem(ViewIds.actionSubmit).setVisible(false);
        showLoading();
        WriteBatch batch = firestore.batch();
        DocumentReference metaRef = firestore.collection("accounts").document(userId).collection("interview").document("meta");
        Map<String, Object> metaMap = new HashMap<>();
        metaMap.put("sub", true);
        metaMap.put("vc", version);
        metaMap.put("dt", Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime());
        batch.set(metaRef, metaMap, SetOptions.merge());
        for (Answer answer : answers) {
            DocumentReference answerRef = firestore.collection("accounts").document(userId).collection("interview").document(String.valueOf(answer.id));
            Map<String, Object> map = new HashMap<>();
            map.put("a1", answer.a1);
            map.put("a2", answer.a2);
            map.put("a3", answer.a3);
            map.put("q", answer.q);
            map.put("i", answer.id);
            batch.set(answerRef, map, SetOptions.merge());
        }
        // On failure, editing and the submit item are turned back on so the user can retry. The
        // progress indicator is dismissed either way.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "\u09a4\u09a5\u09cd\u09af\u099f\u09bf \u09b8\u09a0\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u099c\u09ae\u09be \u09a8\u09c7\u0993\u09df\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964", Toast.LENGTH_LONG).show();
                } else {
                    editable = true;
                    menu.findItem(ViewIds.actionSubmit).setVisible(true);
                    showError(task.getException());
                }
                dismissProgress();
            }
        });

    }

    /**
     * If nothing has focus, a new unattached View is used so that there is always a view to get a
     * window token from.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View viewFocus = this.getCurrentFocus();
        if (viewFocus == null) {
            viewFocus = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
    }


    @Override
    public void setAnswer(int index, String which, CharSequence text, CharSequence question) {
        String value = TextUtils.isEmpty(text) ? "" : text.toString();
        if (answers != null) {
            if ("a1".equalsIgnoreCase(which)) answers.get(index).a1 = value;
            if ("a2".equalsIgnoreCase(which)) answers.get(index).a2 = value;
            if ("a3".equalsIgnoreCase(which)) answers.get(index).a3 = value;
            answers.get(index).q = question.toString();
            try {
                String draft = JsonConverter.getInstance().toJson(answers.get(index));
                AppSettings.getInstance().putString(this, draftKey(index), draft);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    protected void onAdsEnabledChanged(boolean enabled) {

    }

    /**
     * Returns "" for an unknown field name or before answers is loaded, so a page can show blank
     * inputs while loading.
     */
    @Override
    public CharSequence getAnswer(int index, String which) {
        if (answers != null) {
            if ("a1".equalsIgnoreCase(which)) return answers.get(index).a1;
            if ("a2".equalsIgnoreCase(which)) return answers.get(index).a2;
            if ("a3".equalsIgnoreCase(which)) return answers.get(index).a3;
        }
        return "";
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * The question version "vc", set in loadPreviousInterview. It scopes the draft keys and is
     * written to meta on submit.
     */
    private long version;

    /**
     * Neither method checks bounds; the nav buttons are hidden at the first and last page.
     */
    public void moveNext(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        hideKeyboard();
    }

    public void movePrevious(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        hideKeyboard();
    }

    /**
     * Builds one QuestionFragment per question document, and FragmentStatePagerAdapter recreates
     * pages from these arguments as the user swipes.
     */
    public class InterviewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<DocumentSnapshot> questions;

        public InterviewPagerAdapter(FragmentManager fm, List<DocumentSnapshot> questions) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are empty, so the linked tabs show no text.
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment itemFragment = new QuestionFragment();
            Bundle args = new Bundle();
            args.putInt("object", position);
            args.putString("q", questions.get(position).getString("q"));
            args.putInt("fc", questions.get(position).getLong("fc") == null ? 1 : questions.get(position).getLong("fc").intValue());
            args.putBoolean("ed", InterviewEditActivity.this.editable);
            args.putInt("mxl", questions.get(position).getLong("l") == null ? 300 : questions.get(position).getLong("l").intValue());
            itemFragment.setArguments(args);
            return itemFragment;
        }
    }

    /**
     * A page reads its question and limits from its arguments, reads the current answers from the
     * host activity, and writes every validated change back through setAnswer under its position.
     */
    public static class QuestionFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(LayoutIds.fragmentQuestion, container, false);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments();
            final int position = args.getInt("object");
            TextView questionView = view.findViewById(android.R.id.text1);
            final String question = args.getString("q");
            final int max = args.getInt("mxl");
            questionView.setText(question);
            // Both the host and the editable state come from the activity, which must implement
            // AnswerHost or the cast fails.
            final boolean editable = ((AnswerHost) getActivity()).isEditable();
            final AnswerHost answerHost = (AnswerHost) getActivity();
            // Single-answer mode uses only a1, with a length filter and a visible counter of the
            // same maximum. The three-field branch below writes a1, a2 and a3 separately.
            if (args.getInt("fc") == 1) {
                view.findViewById(ViewIds.singleAnswerLayout).setVisibility(View.VISIBLE);
                final AutoCompleteTextView answerView = view.findViewById(ViewIds.singleAnswerInput);
                answerView.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                // The saved answer is set before the watcher is attached, so loading the page does
                // not call setAnswer.
                answerView.setText(answerHost.getAnswer(position, "a1"));
                final TextInputLayout answerLayout = view.findViewById(ViewIds.singleAnswerLayout);
                answerLayout.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                answerLayout.setEnabled(editable);
                answerLayout.setCounterEnabled(true);
                answerLayout.setCounterMaxLength(max);
                ValidatingWatcher validatingWatcher = new ValidatingWatcher(answerLayout, getString(StringRes.invalidAnswer), new ValidationCallback() {
                    @Override
                    public void onValidate(CharSequence text) {
                        answerHost.setAnswer(position, "a1", text, question);
                    }
                });
                answerView.addTextChangedListener(validatingWatcher);
            } else {
                final AutoCompleteTextView answerView = view.findViewById(ViewIds.answerInput1);
                answerView.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerView.setText(answerHost.getAnswer(position, "a1"));
                final TextInputLayout answerLayout = view.findViewById(ViewIds.answerLayout1);
                answerLayout.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerLayout.setEnabled(editable);
                answerView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});

                ValidatingWatcher validatingWatcher = new ValidatingWatcher(answerLayout, getString(StringRes.invalidAnswer), new ValidationCallback() {
                    @Override
                    public void onValidate(CharSequence text) {
                        answerHost.setAnswer(position, "a1", text, question);
                    }
                });
                answerView.addTextChangedListener(validatingWatcher);

                final AutoCompleteTextView answerView2 = view.findViewById(ViewIds.answerInput2);
                answerView2.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerView2.setText(answerHost.getAnswer(position, "a2"));
                TextInputLayout answerLayout2 = view.findViewById(ViewIds.answerLayout2);
                answerLayout2.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerLayout2.setEnabled(editable);
                answerView2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                validatingWatcher = new ValidatingWatcher(answerLayout2, getString(StringRes.invalidAnswer), new ValidationCallback() {
                    @Override
                    public void onValidate(CharSequence text) {
                        answerHost.setAnswer(position, "a2", text, question);
                    }
                });
                answerView2.addTextChangedListener(validatingWatcher);

                final AutoCompleteTextView answerView3 = view.findViewById(ViewIds.answerInput3);
                answerView3.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerView3.setText(answerHost.getAnswer(position, "a3"));
                final TextInputLayout answerLayout3 = view.findViewById(ViewIds.answerLayout3);
                answerLayout3.setTypeface(FontProvider.getInstance().getRegularTypeface(getContext()));
                answerLayout3.setEnabled(editable);
                answerView3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                validatingWatcher = new ValidatingWatcher(answerLayout3, getString(StringRes.invalidAnswer), new ValidationCallback() {
                    @Override
                    public void onValidate(CharSequence text) {
                        answerHost.setAnswer(position, "a3", text, question);
                    }
                });
                answerView3.addTextChangedListener(validatingWatcher);
                // The multi-answer group is revealed only after all three fields are set up.
                view.findViewById(ViewIds.multiAnswerGroup).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here, but no data is loaded until onStart.
        setContentView(LayoutIds.activityInterviewEdit);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setTitle(StringRes.interviewTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(AttrIds.enter, AttrIds.exit);

        viewPager = findViewById(ViewIds.viewPager);
        prevButton = findViewById(ViewIds.buttonPrevious);
        nextButton = findViewById(ViewIds.buttonNext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.interviewEdit, menu);
        menu.findItem(ViewIds.actionSubmit).setVisible(false);
        menu.findItem(ViewIds.actionSubmit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                validateAnswers();
                return false;
            }
        });
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity with the same transition as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // userId must be set before loadDetails, because checkRemoteVersion and saveAll build
        // account paths from it. Loading runs again on every start.
        this.userId = FirebaseAuth.getInstance().getUid();
        loadDetails();
    }
}
