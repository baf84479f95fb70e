/*
 * Shows the one locally cached crossword draft, stored under the key "draftcross", and walks it
 * through checking, hint editing and publishing. Each onStart reads and deserializes the draft on
 * a background thread and binds a square preview. If the draft passes the metadata, connectivity
 * and minimum clue-count checks, clue words are computed off the main thread and split into a down
 * tab strip and an across tab strip. Edited hints are written back into the same draft object and
 * re-cached. Publishing writes a Firestore document first and uploads the draft JSON to Firebase
 * Storage only after that succeeds; a successful upload deletes the local draft.
 */
package com.talmelio.v2.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.FieldValue;
import com.talmelio.v2.widget.CrossSnapView;

import com.talmelio.bongcrossword.BaseActivity;
import app.cache.CacheManager;
import callback.CompletionCallback;
import app.brabelia.CrossManager;
import com.google.gson.Gson;
import app.puzzle.PuzzleDraft;
import app.puzzle.PuzzleReview;
import game.model.Clue;
import com.talmelio.bongcrossword.R;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;
import app.crossword.ui.ValidationWatcher;
import video.VideoError;
import video.VideoFragment;
import video.VideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameEditHomeActivity extends BaseActivity {
    private final String logTag = "GAMEEDIT";
    /**
     * Cache that holds the draft JSON. It is assigned in onCreate, so every load, save and discard
     * depends on onCreate having run first.
     */
    private CacheManager draftStore;
    /**
     * Preview views are looked up again on each bindCrossPreview with a non-null draft and are
     * read later by the runnable that bindCrossPreview posts.
     */
    private CrossSnapView snapView;
    private View previewContainer;
    private View editButton;
    private View discardButton;
    private Menu menu;
    /**
     * Built on first use and then reused, so repeated discard requests show the same dialog
     * instance.
     */
    private AlertDialog discardDialog;
    private TextView dateText;
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final Gson gameSerializer = new Gson();
    /**
     * Created with the activity on the main thread; used only to close the saved-confirmation
     * dialog after a delay.
     */
    private Handler handler = new Handler();
    /**
     * One listener is shared by both tab strips and captures the current draft. It is kept in a
     * field so the next populateClueTabs can detach it before attaching a listener for the newer
     * draft.
     */
    private TabLayout.OnTabSelectedListener tabListener;
    private CheckBox termsCheckBox;
    private Button submitButton;
    /**
     * Stays null until the video fragment reports a loaded player, so closing the video before
     * then skips stop().
     */
    private VideoPlayer videoPlayer;
    /**
     * Becomes true once a load has been requested with a usable API key, so later opens of the
     * panel do not load again.
     */
    private boolean helpVideoLoaded;
    /**
     * Hint text and tappable area for across clues; the two down fields below serve clues whose
     * fill is "x".
     */
    private TextView acrossHintText;
    private TextView downHintText;
    private View downClueView;
    private View acrossClueView;
    private View termsButton;

    @Override
    protected void onAdsEnabledChanged(boolean loading) {}

    private void showPublishDialog(final PuzzleDraft puzzleDraft){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.publish_confirm);
        builder.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // publish cross
                publishCross(puzzleDraft);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Chooses between three states. A null draft shows the pending panel. A draft that
     * CrossManager reports as published shows the ready panel and a publish button that opens a
     * confirmation. Any other draft shows the pending panel and, when words are missing, lists up
     * to the first three of them.
     */
    private void updateCrossStatus(final PuzzleDraft puzzleDraft){
        final View button = findViewById(R.id.publish_button);
        if(puzzleDraft == null){
            findViewById(R.id.publish_ready_panel).setVisibility(View.GONE);
            findViewById(R.id.publish_pending_panel).setVisibility(View.VISIBLE);
        }else {
            if(CrossManager.getInstance().isPublished(puzzleDraft)){
                findViewById(R.id.publish_pending_panel).setVisibility(View.GONE);
                findViewById(R.id.publish_ready_panel).setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPublishDialog(puzzleDraft);
                    }
                });
                // Returning here keeps the button visible; both other paths fall through to the
                // hide at the end.
                return;
            }else{
                List<String> missingWords = CrossManager.getInstance().getMissingWords(puzzleDraft);
                if(missingWords != null && missingWords.size() > 0){
                    TextView clueTextView = (TextView) findViewById(R.id.publish_status_text);
                    StringBuffer stringBuffer = new StringBuffer();
                    // Caps the list at three names. For missing words A, B, C, D the text becomes
                    // "A, B, C" followed by the plural message, a newline and the publish note.
                    int limit = missingWords.size() < 3 ? missingWords.size() : 3;
                    int count =0;
                    for(int i=0; i<limit; i++){
                        String w = missingWords.get(i);
                        count++;
                        stringBuffer.append(w);
                        // Adds a separator only between names, so the last name has no trailing
                        // comma.
                        if(count < limit){
                            stringBuffer.append(", ");
                        }
                    }
                    // Singular or plural is chosen from the full count of missing words, not from
                    // the number of names shown.
                    String text = missingWords.size() == 1 ? getString(R.string.missing_single) : getString(R.string.missing_plural);
                    clueTextView.setText(stringBuffer.toString() + " " + text + "\n" + getString(R.string.publish_note));
                }
                findViewById(R.id.publish_pending_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.publish_ready_panel).setVisibility(View.GONE);
            }
        }
        button.setVisibility(View.GONE);
    }
    /**
     * Shows one warning view per failed check. The clue count is tested only when metadata and
     * connectivity both pass, so a clue warning set by an earlier call keeps its visibility
     * otherwise. Only a fully valid draft goes on to loadCluesAsync, which eventually refreshes
     * the clue tabs and the publish status.
     */
    private void updateValidationStatus(final PuzzleDraft puzzleDraft){
        View validationView = findViewById(R.id.validation_panel);
        boolean hasInvalidMeta = !CrossManager.getInstance().hasMetadata(puzzleDraft);
        if(hasInvalidMeta){
            validationView.findViewById(R.id.metadata_warning).setVisibility(View.VISIBLE);
        }else{
           validationView.findViewById(R.id.metadata_warning).setVisibility(View.GONE);
        }
        boolean invalidConnectivity = !CrossManager.getInstance().isConnected(puzzleDraft.getDraftData());
        Log.d("GAMEEDIT", "Cell connectivity status:"+!invalidConnectivity);
        boolean invalidStatus = hasInvalidMeta || invalidConnectivity;
        if(invalidConnectivity){
            validationView.findViewById(R.id.connectivity_warning).setVisibility(View.VISIBLE);
        }else{
            validationView.findViewById(R.id.connectivity_warning).setVisibility(View.GONE);
        }
        if(!invalidStatus) {
            int counts[] = CrossManager.getInstance().getClueCounts(puzzleDraft.getDraftData());
            // The two counts are summed before comparing. For example, 10 and 7 give 17, which is
            // below 18, so the clue-count warning is shown and the draft stays invalid.
            boolean hasEnoughClues = (counts[0] + counts[1]) >= 18;
            Log.d("GAMEEDIT", "Clues:"+(counts[0]+counts[1]));
            invalidStatus = invalidStatus || !hasEnoughClues;
            if(!hasEnoughClues){
                validationView.findViewById(R.id.clue_count_warning).setVisibility(View.VISIBLE);
            } else {
                validationView.findViewById(R.id.clue_count_warning).setVisibility(View.GONE);
            }
        }
        if(invalidStatus){
            // The validation panel's own empty placeholder is hidden in both branches because a
            // draft exists at this point.
            validationView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            validationView.findViewById(R.id.invalid_view).setVisibility(View.VISIBLE);

        }else{
            validationView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            validationView.findViewById(R.id.invalid_view).setVisibility(View.GONE);
            loadCluesAsync(puzzleDraft);
        }
    }
    /**
     * Opens the creation screen without the load-key extra that openDraftInEditor adds.
     */
    private void openCreateGameScreen() {
        Intent create = new Intent(this, CreateGameActivity.class);
        startActivity(create);
    }
    /**
     * Starts the asynchronous removal of the cached draft, then reloads the screen from the cache.
     */
    private void discardDraft(){
        draftStore.removeRawAsync("draftcross");
        loadDraftCross();
    }
    /**
     * Returns null when there are no clues, when the parsed index is past the end, or when the
     * hint is empty. The tab listener treats null as "this clue still needs a hint".
     */
    private String getClueHint(PuzzleDraft draft, String index){
        if (draft == null || draft.getClues() == null
                || draft.getClues().size() == 0) {
            return null;
        }
        int clueIndex = Integer.valueOf(index);
        if (clueIndex >= draft.getClues().size()) {
            return null;
        }
        Clue clue = draft.getClues().get(clueIndex);
        String hint = clue.getHint();
        if (TextUtils.isEmpty(hint)) {
            return null;
        } else {
            return hint;
        }
    }
    /**
     * The help-video toggle appears only when the remote video id is not "nil" (compared ignoring
     * case) and the visibility flag is true.
     */
    @Override
    protected void onRemoteConfigFetched() {
        super.onRemoteConfigFetched();
        String videoId = remoteConfig.getString("porbo_help_video");
        boolean visible = remoteConfig.getBoolean("porbo_help_video_should");
        if(!"nil".equalsIgnoreCase(videoId) && visible){
            showHelpVideo(videoId);
        }
    }
    /**
     * The toggle stores its state in its tag: "CL" means closed and "OP" means open. Closing hides
     * the container and stops any loaded player. Opening makes sure one video fragment exists,
     * requests a load on first use, and then shows the container.
     */
    private void showHelpVideo(final String videoId){
        final AppCompatImageView toggle = (AppCompatImageView) findViewById(R.id.help_video_toggle);
        toggle.setTag("CL");
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = toggle.getTag().toString();
                if("OP".equalsIgnoreCase(tag)){
                    findViewById(R.id.help_video_container).setVisibility(View.GONE);
                    toggle.setTag("CL");
                    toggle.setImageResource(R.drawable.video_toggle_closed);
                    if(videoPlayer != null) {
                        videoPlayer.stop();
                    }
                }else{
                    if(!helpVideoLoaded){
                        FragmentManager fragmentManager = getFragmentManager();
                        String videoFragTag = VideoFragment.class.getSimpleName();
                        // Looks the fragment up by tag first so that a fragment the manager
                        // already holds is reused instead of a second one being added.
                        VideoFragment videoFragment =  (VideoFragment)fragmentManager.findFragmentByTag(videoFragTag);
                        if(videoFragment == null) {
                            FragmentTransaction videoTrans = fragmentManager.beginTransaction();
                            videoFragment = VideoFragment.newInstance();
                            videoTrans.add(R.id.help_video_container, videoFragment, videoFragTag);
                            videoTrans.commit();
                        }
                        String apiKey = remoteConfig.getString("youkey");
                        // With the key "NONE" no load is requested and helpVideoLoaded stays
                        // false, so the next open tries again.
                        if(!"NONE".equalsIgnoreCase(apiKey)) {
                            videoFragment.load(apiKey, new VideoPlayer.LoadCallback() {
                                @Override
                                public void onLoaded(VideoPlayer.Source source, VideoPlayer player, boolean pause) {
                                    if (player != null) {
                                        player.setSource(videoId);
                                        videoPlayer = player;
                                        // The video is cued but left paused until the user plays
                                        // it.
                                        videoPlayer.setPlaying(false);
                                    }
                                }

                                @Override
                                public void onError(VideoPlayer.Source source, VideoError videoError) {
                                }
                            });
                            helpVideoLoaded = true;
                        }
                    }
                    findViewById(R.id.help_video_container).setVisibility(View.VISIBLE);
                    toggle.setTag("OP");
                    toggle.setImageResource(R.drawable.video_toggle_open);
                }
            }
        });
        toggle.setVisibility(View.VISIBLE);
    }
   /**
    * Shows the progress view, computes clue words from the draft data in the background, and hands
    * them to populateClueTabs on the main thread, which hides the progress view again. The string
    * passed to execute is not read.
    */
   private void loadCluesAsync(final PuzzleDraft draft){
       findViewById(R.id.clue_progress).setVisibility(View.VISIBLE);
       new AsyncTask<String, Void, List<Clue>>(){
           @Override
           protected List<Clue> doInBackground(String... params) {
               return CrossManager.getInstance().getClueWords(draft.getDraftData());
           }
           @Override
           protected void onPostExecute(List<Clue> clues) {
               populateClueTabs(clues, draft);
           }
       }.execute("");
    }

    /**
     * The cache key is passed as the task parameter. A missing entry yields a null draft, which
     * bindCrossPreview turns into the empty state.
     */
    private void loadDraftCross() {
        new AsyncTask<String, Void, PuzzleDraft>(){
            @Override
            protected PuzzleDraft doInBackground(String... params) {
                String draftId = params[0];
                String data = draftStore.getDataByKey(draftId);
                if (data != null) {
                    return gameSerializer.fromJson(data, PuzzleDraft.class);
                }
                return null;
            }
            @Override
            protected void onPostExecute(PuzzleDraft game) {
                bindCrossPreview(game);
            }
        }.execute("draftcross");
    }
    /**
     * Fills the down or across hint area depending on the clue's fill. A clue with no hint gets a
     * placeholder built from its word, for example "'CAT' " followed by the hint-missing text.
     * Tapping the area reopens the hint editor for that clue.
     */
    private void bindClueHint(final PuzzleDraft draft, final int clueIndex){
        if(draft == null || draft.getClues() == null || draft.getClues().size() == 0){
            return;
        }
        if(clueIndex >= draft.getClues().size()){
            return;
        }
        Clue clue = draft.getClues().get(clueIndex);
        String hint = clue.getHint();
        if(TextUtils.isEmpty(hint)){
            hint = "'" + clue.getWord() + "' " + getString(R.string.hint_missing);
        }
        // The "x" fill test matches the one populateClueTabs uses to put a clue on the down strip,
        // so each hint lands beside its own tab.
        if ("x".equalsIgnoreCase(clue.getFill())) {
            downHintText.setText(hint);
            downClueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHintEditor(draft, String.valueOf(clueIndex));
                }
            });
        } else {
            acrossHintText.setText(hint);
            acrossClueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHintEditor(draft, String.valueOf(clueIndex));
                }
            });
        }
    }
    private void bindClueAtIndex(PuzzleDraft draft, final String index){
        if (draft == null || draft.getClues() == null
                || draft.getClues().size() == 0) {
            return;
        }
        // Tab tags are strings, so the index is parsed here before the same range checks that
        // bindClueHint repeats.
        int clueIndex = Integer.valueOf(index);
        if (clueIndex >= draft.getClues().size()) {
            return;
        }
        bindClueHint(draft, clueIndex);
    }
    /**
     * Rebuilds both tab strips from freshly computed words. After this method runs, the draft's
     * clue list is the words list, so each tab's tag is a valid index into draft.getClues().
     */
    private void populateClueTabs(List<Clue> words, final PuzzleDraft draft){
        List<Clue> clues = draft.getClues();
        if(clues != null && clues.size() != 0){
            // The draft's existing clues are handed to mergeClues together with the new words
            // before the list is replaced. This step is skipped when the draft has no clues.
            CrossManager.getInstance().mergeClues(words, clues);
        }
        draft.setClues(words);
        findViewById(R.id.clue_progress).setVisibility(View.GONE);
        View row = findViewById(R.id.clue_panel);
        row.setVisibility(View.VISIBLE);
        row.bringToFront();

        TabLayout tabLayoutX = (TabLayout) row.findViewById(R.id.down_clue_tabs);
        // Both strips are cleared because this method runs again on every successful validation,
        // which happens on each onStart.
        tabLayoutX.removeAllTabs();

        TabLayout tabLayout = (TabLayout) row.findViewById(R.id.across_clue_tabs);
        tabLayout.removeAllTabs();

        // Detaching the old listener before the select() calls below means the automatic first
        // selection triggers neither the old listener nor the new one, so no hint editor pops up.
        if(tabListener != null) {
            tabLayoutX.removeOnTabSelectedListener(tabListener);
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
        int index=0;
        // The index counts across both strips, so tags are positions in words. For words [across
        // A, down B, across C], the across tabs get tags "0" and "2" and the down tab gets "1".
        for(Clue word : words){
            if("x".equalsIgnoreCase(word.getFill())){
                tabLayoutX.addTab(tabLayoutX.newTab().setText(word.getWord()).setTag(String.valueOf(index)));
            }else{
                tabLayout.addTab(tabLayout.newTab().setText(word.getWord()).setTag(String.valueOf(index)));
            }
            ++index;
        }
        tabLayout.getTabAt(0).select();
        bindClueAtIndex(draft, String.valueOf(tabLayout.getTabAt(0).getTag()));
        tabLayout.setScrollPosition(0, 0.0f, false);

        tabLayoutX.getTabAt(0).select();
        bindClueAtIndex(draft, String.valueOf(tabLayoutX.getTabAt(0).getTag()));
        tabLayoutX.setScrollPosition(0, 0.0f, false);

        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected always opens the editor, even when a
                // hint exists.
                showHintEditor(draft, String.valueOf(tab.getTag()));
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String hint = getClueHint(draft, String.valueOf(tab.getTag()));
                // A clue without a hint opens the editor directly instead of being bound. The
                // editor's save and cancel buttons rebind the hint area afterwards.
                if(hint == null){
                    showHintEditor(draft, String.valueOf(tab.getTag()));
                }else {
                    bindClueAtIndex(draft, String.valueOf(tab.getTag()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        tabLayoutX.addOnTabSelectedListener(tabListener);
        row.setVisibility(View.VISIBLE);
        // The publish status is refreshed only after the clues have been merged into the draft.
        updateCrossStatus(draft);
    }
    /**
     * A null draft switches the screen to its empty state. Otherwise the preview card is wired up
     * and shown, and validation starts immediately, without waiting for the posted sizing step.
     */
    private void bindCrossPreview(final PuzzleDraft draft){
        if(draft == null) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.preview_card).setVisibility(View.GONE);
            findViewById(R.id.invalid_view).setVisibility(View.GONE);
            findViewById(R.id.draft_details).setVisibility(View.GONE);
            View validationView = findViewById(R.id.validation_panel);
            validationView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            updateCrossStatus(null);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            final View card = findViewById(R.id.preview_card);
            snapView = (CrossSnapView) card.findViewById(R.id.snap_view);
            previewContainer = card.findViewById(R.id.snap_container);
            dateText = (TextView) card.findViewById(R.id.date_text);
            editButton = card.findViewById(R.id.edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDraftInEditor();
                }
            });
            discardButton = card.findViewById(R.id.discard_button);
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDiscardDialog();
                }
            });
            card.setVisibility(View.VISIBLE);
            // Posted so that it runs after layout, when the card's width is known; the card is
            // then made square from that width.
            card.post(new Runnable() {
                @Override
                public void run() {
                    int size = card.getWidth();
                    card.getLayoutParams().height = size;
                    int padding = (int) CommonUtils.dpToPx(getResources(), 4);
                    // The grid is inset by 4dp on each axis. With a card 1000px wide and 4dp equal
                    // to 8px, the grid is 992 by 992 and the card and container are 1000 high.
                    snapView.getLayoutParams().width = size - padding;
                    snapView.getLayoutParams().height = size - padding; // square snap view
                    previewContainer.getLayoutParams().height = size;
                    snapView.setViewData(draft.getDraftData());
                    snapView.setRemoteCells(CrossManager.getInstance().getRemoteCells(draft.getDraftData()));
                    dateText.setText(CommonUtils.getInstance().formatDateLong(getApplicationContext(), draft.getDateId()) + " " + getString(R.string.date_suffix));
                    card.requestLayout();
                }
            });
            updateValidationStatus(draft);
        }
    }

    @Override
    public void onBillingChecked(boolean refreshing) { }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the resource
        // flag is set.
        if (getResources().getBoolean(R.bool.secure_screen)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_game_edit_home);
        setTitle(getString(R.string.title_game_edit));
        acrossHintText = (TextView) findViewById(R.id.across_hint_text);
        downHintText = (TextView) findViewById(R.id.down_hint_text);
        downClueView = findViewById(R.id.down_clue_view);
        acrossClueView = findViewById(R.id.across_clue_view);
        termsButton = findViewById(R.id.terms_button);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });
        // Must be set before onStart runs loadDraftCross.
        draftStore = CacheManager.getInstance(this);
        View createButton = findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateGameScreen();
            }
        });
        findViewById(R.id.user_games_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCrossList();
            }
        });
        submitButton = (Button) findViewById(R.id.publish_button);
        termsCheckBox = (CheckBox) findViewById(R.id.terms_check);
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The checkbox controls only whether the publish button is enabled;
               // updateCrossStatus controls whether it is visible.
               submitButton.setEnabled(termsCheckBox.isChecked());
            }
        });
        TextView termsLink = (TextView) findViewById(R.id.terms_link);
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.game_edit_home, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Leaves with the same transition used on entry.
        if (itemId == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
            return true;
        }
        // After opening the list, this case still falls through to the superclass result.
        if (itemId == R.id.action_user_games) {
            openCrossList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so changes made in the editor screen appear when the user
        // returns.
        loadDraftCross();
    }
    public void showDiscardDialog() {
        if(discardDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.discard_confirm);
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardDraft();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses the dialog; the cached draft is left untouched.
                    discardDialog.dismiss();
                }
            });
            discardDialog = builder.create();
        }
        discardDialog.show();
    }
    public void openDraftInEditor(){
        Intent createIntent = new Intent(this, CreateGameActivity.class);
        // Passes the same cache key this screen reads, so the editor opens the current draft.
        createIntent.putExtra("EXTRA_LOAD_KEY", "draftcross");
        startActivity(createIntent);
    }
    /**
     * Final step of publishing. The progress view is dismissed in both cases. On success the
     * confirmation is shown and the local draft is discarded, which returns the screen to its
     * empty state. On failure the draft is kept and a toast is shown.
     */
    private void handleUploadResult(boolean uploadResult) {
        dismissProgress();
        if (uploadResult) {
            showSavedConfirmation();
            discardDraft();
        } else {
            Toast.makeText(GameEditHomeActivity.this, R.string.upload_failed,
                    Toast.LENGTH_LONG).show();
        }

    }
    private void openCrossList() {
        FirebaseAnalytics.getInstance(this).logEvent(
                "VIEW_USER_GAMES", null);
        Intent homeRender = new Intent(this, CreateCrossListActivity.class);
        startActivity(homeRender);
        // This screen is finished so that going back from the list does not return here.
        finish();

    }
    /**
     * Shows the bundled terms page in a padded WebView. Links tapped inside it load in the same
     * WebView rather than being handed to another app.
     */
    private void showTermsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/porboterms.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        int pad = (int)CommonUtils.dpToPx(getResources(), 16);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setPadding(pad, pad, pad, pad);
        frameLayout.addView(webView);
        builder.setView(frameLayout);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
    /**
     * Serializes the draft, including the creator and web id set by publishCross, and uploads it
     * to bongcrossword/prod/usergames/<creator>/<webId>/<version>/game.json. For creator "u1", id
     * "abc" and version 0, the path ends in u1/abc/0/game.json. Because the listener is bound to
     * this activity, it is removed if the activity stops first.
     */
    private void uploadGameJson(final int version, final PuzzleDraft mainGame) {
        final String gameJson = gameSerializer.toJson(mainGame);
        com.google.firebase.storage.FirebaseStorage.getInstance()
                .getReference("bongcrossword" + "/" + "prod" + "/" + "usergames" + "/" +
                        mainGame.getCreator() + "/" + mainGame.getWebId() + "/"+version + "/" + "game.json")
                .putBytes(gameJson.getBytes()).addOnCompleteListener(this,
                new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // The upload runs only after the Firestore write has succeeded.
                        handleUploadResult(task.isSuccessful());
                    }
                });
    }

    /**
     * Stamps the draft with today's date id and caches its JSON under the shared key. Success
     * refreshes the publish status. Failure shows a toast that begins with the hint text that was
     * being saved.
     */
    private void saveDraftCross(final PuzzleDraft draft, final String baseHint) {
        draft.setDateId(PuzzleKeys.todayKeyInt());
        String json = this.gameSerializer.toJson(draft);
        draftStore.putTyped("draftcross", json, PuzzleKeys.todayKeyInt(), new CompletionCallback() {
            @Override
            public void onSuccess() {
                updateCrossStatus(draft);
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(GameEditHomeActivity.this, baseHint + " \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09a3 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
            }
        }, "UCRSS_DF");
    }
    /**
     * Merges only the given fields into the existing document. Success continues to the storage
     * upload, which always uses version folder 0 on this path; failure ends the publish with a
     * failure result.
     */
    private void updateCrossInFirestore(final DocumentReference gameDoc,
                                        final  Map values, final PuzzleDraft revGame){
        gameDoc.set(values, SetOptions.merge())
                .addOnCompleteListener(this, new
                        OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    uploadGameJson(0, revGame);
                                } else {
                                    handleUploadResult(false);
                                }
                            }
                        });
    }
    /**
     * Merges the review object into a newly generated document and, on success, uploads under the
     * review's version, which publishCross sets to 0.
     */
    private void saveNewCrossInFirestore(final DocumentReference gameDoc,
                                         final PuzzleReview gameReview,
                                         final PuzzleDraft newGame) {
        gameDoc.set(gameReview, SetOptions.merge())
                .addOnCompleteListener(this, new
                        OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    uploadGameJson(gameReview.getVersion(), newGame);
                                } else {
                                    handleUploadResult(false);
                                }
                            }
                        });
    }
    /**
     * Uses the framework dialog class instead of the appcompat one and closes it after 2000 ms. It
     * also resets the status text to the publish note and increments a saved-game counter. The
     * analytics user property is set only once the counter exceeds 5, for example "6" on the sixth
     * save.
     */
    private void showSavedConfirmation() {
        android.app.AlertDialog.Builder successBuilder = new android.app.AlertDialog.Builder(
                GameEditHomeActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View toastDialog = layoutInflater.inflate(R.layout.dialog_saved, null);
        ((TextView) toastDialog.findViewById(R.id.message_text)).setText(R.string.game_saved);
        successBuilder.setView(toastDialog);
        final android.app.AlertDialog successDialog = successBuilder.create();
        successDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.cancel();
            }
        }, 2000);

        FirebaseAnalytics.getInstance(this).logEvent(
                "SHBODO_PORBO_GAME_ADDED", null);
        TextView clues = (TextView) findViewById(R.id.publish_status_text);
        clues.setText(R.string.publish_note);
        int hasSavedGame = AppSettings.getInstance().getInt(this, "has_saved_game", 0);
        hasSavedGame += 1;
        AppSettings.getInstance().putInt(this, "has_saved_game", hasSavedGame);
        if (hasSavedGame > 5) {
            FirebaseAnalytics.getInstance(this).setUserProperty(
                    "game_create_count",
                    String.valueOf(hasSavedGame));
        }
    }
    /**
     * Opens a one-line editor for the clue at the given tag index. Input is limited to 100
     * characters by both an input filter and a visible counter. ValidationWatcher marks invalid
     * text by setting an error on the layout, and the save button relies on that error.
     */
    private void showHintEditor(final PuzzleDraft draft, final String index){
        if(draft == null || draft.getClues() == null
                || draft.getClues().size() == 0){
            return;
        }
        final int clueIndex = Integer.valueOf(index);
        if(clueIndex >= draft.getClues().size()){
            return;
        }
        final Clue clue = draft.getClues().get(clueIndex);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(clue.getWord());
        final EditText editText = new EditText(this);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        final TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setCounterMaxLength(100);
        textInputLayout.setCounterEnabled(true);
        int padding = (int) CommonUtils.dpToPx(
                getResources(), 16);
        textInputLayout.setPadding(padding, padding, padding, padding);
        textInputLayout.addView(editText);
        editText.addTextChangedListener(new ValidationWatcher(textInputLayout, getString(R.string.hint_invalid)));
        if (TextUtils.isEmpty(clue.getHint())) {
            editText.setHint("'" + clue.getWord() + "' " +getString(R.string.hint_prompt)
                   );
        }else{
            editText.setText(clue.getHint());
        }

        builder.setView(textInputLayout);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Entering the answer word as the hint is rejected only when the clue already had
                // a hint; the comparison ignores case.
                if (!TextUtils.isEmpty(clue.getHint()) &&
                        clue.getWord().equalsIgnoreCase(editText.getText().toString())) {
                    Toast.makeText(GameEditHomeActivity.this.getApplicationContext(),
                            R.string.hint_same_as_word, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(textInputLayout.getError())) {
                    String text = editText.getText().toString();
                    clue.setHint(text);
                    saveDraftCross(draft, text);
                    bindClueHint(draft, clueIndex);
                } else {
                    Toast.makeText(GameEditHomeActivity.this.getApplicationContext(),
                            textInputLayout.getError(), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Rebinding after cancel makes the hint area show the clue's current hint or its
                // placeholder.
                bindClueHint(draft, clueIndex);
            }
        });
        builder.show();
    }
    /**
     * Requires a signed-in user, since it reads the uid directly. A draft without a web id gets a
     * new auto-id document and a version-0 review. A draft with a web id gets a merge update of
     * the existing document. Both paths end in the storage upload and then handleUploadResult.
     */
    private void publishCross(final PuzzleDraft editedGame) {
        showProgress(getString(R.string.publishing));
        final String publisher = FirebaseAuth.getInstance().getCurrentUser().getUid();
        editedGame.setCreator(publisher);
        CrossManager crossManager = CrossManager.getInstance();
        long timestamp = crossManager.currentStamp();
        String srtKey = CrossManager.getInstance().buildStampKey(timestamp);
        if (TextUtils.isEmpty(editedGame.getWebId())) {
            DocumentReference gameDoc = firestore.collection("usergames").document();
            // The generated id is stored on the draft before serialization, so the uploaded JSON
            // and the storage path both carry it.
            editedGame.setWebId(gameDoc.getId());
            PuzzleReview gameReview = new PuzzleReview();
            gameReview.setUser(publisher);
            gameReview.setVersion(0);
            gameReview.setStamp(timestamp);
            gameReview.setSrtId(PrefKeys.getInstance().buildKey(publisher, 1, srtKey));
            gameReview.setSnapshot(crossManager.buildSnapshot(editedGame.getDraftData()));
            gameReview.setViewStamp(crossManager.buildViewStamp(editedGame.getDraftData()));
            saveNewCrossInFirestore(gameDoc, gameReview, editedGame);
        } else {
            DocumentReference gameDoc = firestore.collection("usergames").document(editedGame.getWebId());
            Map values = new HashMap();
            values.put("revised", true);
            // In a merge write, FieldValue.delete() removes the reviewId field from the existing
            // document.
            values.put("reviewId", FieldValue.delete());
            values.put("stamp", timestamp);
            // The draft's own version is stored under "backup" in the document.
            values.put("backup", editedGame.getVersion());
            values.put("srtId", PrefKeys.getInstance().buildKey(publisher, 1, srtKey));
            values.put("snapshot", crossManager.buildSnapshot(editedGame.getDraftData()));
            values.put("viewStamp", crossManager.buildViewStamp(editedGame.getDraftData()));
            updateCrossInFirestore(gameDoc, values, editedGame);
        }
    }
}
