package com.talmelio.bongcrossword.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapter.AnswerSource;
import app.puzzle.PuzzleDraft;
import app.puzzle.util.DataLoader;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

import puzzle.GridSize;
import puzzle.Puzzle;

import callback.LoadCallback;

import binding.RowBinding;

/**
 * Loads a crossword puzzle into a grid for concrete puzzle screens and picks the source from the
 * host intent's action. Play and continue load a Puzzle through DataLoader, while draft loads a
 * PuzzleDraft and builds a Puzzle from its clues. Loading starts after onViewCreated and again on
 * each onStart, and it retries every 100 ms until an activity and a context exist. When a puzzle
 * arrives, the grid and touch area are sized from the board container's width, and the subclass
 * hooks then fill in the clues and react to the load. The premium flag from the base class drives
 * setPuzzleLocked.
 */
public abstract class PuzzleFragment extends FirebaseBaseFragment implements View.OnClickListener {


    protected Context appContext;
    protected Activity hostActivity;

    protected View rootView, touchArea;
    protected ProgressBar progressBar;

    protected StorageReference storageRef;
    protected FirebaseStorage storage = FirebaseStorage.getInstance();
    protected DataLoader cache = DataLoader.getInstance();
    protected AnswerSource gridAdapter;
    protected GridSize gridSize;
    /**
     * Replaced by the draft's data when a draft loads; otherwise it stays an empty list.
     */
    protected List draftData = new ArrayList();
    protected LinearLayout leftPanel, rightPanel;

    protected FloatingActionButton fab;

    private final String logTag = "FragmentPuzzle";



    private void loadPuzzle() {

        if(getActivity() == null || getContext() == null) {
            // Retry shortly until the fragment has both an activity and a context.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPuzzle();
                }
            }, 100);
            return;
        }

        // A null or empty path finishes the host activity without loading anything.
        final String path = getPuzzlePath();
        if(TextUtils.isEmpty(path)) {
            getHostActivity().finish();
            return;
        }

        StorageReference reference = storage.getReference(path);

        DataLoader loader = DataLoader.getInstance();

        // Actions are compared case-insensitively; a missing action matches none of the three
        // branches and ends in the load-failed toast.
        if(getString(StringRes.action_play).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {
            loader.load(getLoadType(), getActivity(), reference, path, Puzzle.class, new LoadCallback() {
                @Override
                public void onResult(Object result, Exception ex) {
                    Puzzle puzzle = (Puzzle) result;
                    if (puzzle != null) {
                        showPuzzle(puzzle);
                    } else {
                        showPuzzle(null);
                    }
                }
            });
        } else if(getString(StringRes.action_continue).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {

            // Same load as the play branch, but an error and the failing path are logged under the
            // ERRSTG tag.
            loader.load(getLoadType(), getActivity(), reference, path, Puzzle.class, new LoadCallback() {
                @Override
                public void onResult(Object result, Exception ex) {
                    if(ex != null) {
                        Log.e("ERRSTG", "Load err", ex);
                    }

                    Puzzle puzzle = (Puzzle) result;
                    if (puzzle != null) {
                        showPuzzle(puzzle);
                    } else {
                        Log.e("ERRSTG", path);
                        showPuzzle(null);
                    }
                }
            });
        } else if(getString(StringRes.action_draft).equalsIgnoreCase(getHostActivity().getIntent().getAction())) {
            // Drafts use the loader overload that takes no load type or path.
            loader.load(getActivity(), PuzzleDraft.class, reference, new LoadCallback() {
                @Override
                public void onResult(Object result, Exception ex) {
                    PuzzleDraft draft = (PuzzleDraft) result;
                    if(draft != null) {
                        draftData = draft.getDraftData();
                        // A draft stores no Puzzle, so one is assembled from its clues, marked as
                        // a user game with endsat -1, and given the draft's web id.
                        Puzzle puzzle = new Puzzle();
                        puzzle.setClues(draft.getClues());
                        puzzle.setEndsat(-1L);
                        puzzle.setUserGame(true);
                        puzzle.setWebId(draft.getWebId());
                        showPuzzle(puzzle);
                    } else {
                        showPuzzle(null);
                    }
                }
            });
        } else {
            //Some generic handler for corrupt data.
            showPuzzle(null);
        }
    }

    private void showPuzzle(final Puzzle puzzle) {
        // A null puzzle shows the load-failed toast; a non-null one is dropped without a message
        // when there is no host, the fragment is not added, or the board container is missing.
        if(puzzle == null) {
            Toast.makeText(getAppContext(), StringRes.load_failed, Toast.LENGTH_SHORT).show();
        } else {
            if(getHostActivity() == null) {
                return;
            }
            if(!isAdded()) {
                return;
            }
            final View panel = rootView.findViewById(ViewIds.board_container);
            if(panel == null) {
                return;
            }
            // The grid is sized from panel.getWidth(), which reads 0 before layout; the 300 ms
            // delay runs the sizing later on the panel's message queue.
            final long delay = 300;
            panel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getHostActivity() == null) {
                        Toast.makeText(getAppContext(), StringRes.load_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int width = panel.getWidth();
                    // The cell size is always the width divided by 8, whatever gridSize holds: an
                    // 800 px panel gives 100 px cells, so an 8 column by 10 row grid becomes 800
                    // px wide and 10*100+2 = 1002 px tall.
                    float cellSize = width/8.0f;

                    final GridView gridView = (GridView) (rootView.findViewById(ViewIds.board_grid));

                    gridAdapter = createGridAdapter(puzzle, gridSize, cellSize);

                    gridView.setAdapter((BaseAdapter) gridAdapter);
                    gridView.getLayoutParams().height = (int) (gridSize.getRows()*cellSize) + 2 ;
                    gridView.getLayoutParams().width = (int) (gridSize.getCols()*cellSize);

                    // The touch area gets the same height as the grid, including the extra 2 px.
                    touchArea.getLayoutParams().height = (int) (gridSize.getRows()*cellSize) + 2;
                    gridView.setVisibility(View.VISIBLE);

                    showClues(puzzle.getClues());

                    // onPuzzleLoaded runs only after the adapter, the sizes and the clues are set.
                    onPuzzleLoaded(puzzle);
                }
            }, delay);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = createView(inflater, container);
        touchArea = rootView.findViewById(ViewIds.board_touch_area);
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onBoardTouched();
            }
        });
        fab = rootView.findViewById(ViewIds.fab);
        rightPanel = rootView.findViewById(ViewIds.right_panel);
        leftPanel = rootView.findViewById(ViewIds.left_panel);
        progressBar = rootView.findViewById(ViewIds.board_progress);

        // COLS and ROWS come from the intent extras and default to 8 each; without an activity,
        // both are 8. gridSize must be set before initViews and before showPuzzle reads it.
        if(getActivity() != null) {
            gridSize = new GridSize();
            gridSize.setCols(getActivity().getIntent().getIntExtra("COLS", 8));
            gridSize.setRows(getActivity().getIntent().getIntExtra("ROWS", 8));
        } else {
            gridSize = new GridSize();
            gridSize.setCols(8);
            gridSize.setRows(8);
        }

        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // loadPuzzle also runs from onViewCreated, so the first start of a fresh view loads the
        // puzzle twice.
        loadPuzzle();
    }

    @Override
    public void onStop() {
        // Only the base onStop runs, which removes the auth listener.
        super.onStop();
    }

    @Override
    protected void onPremiumChanged(boolean premiumApplied) {
        // Reads the isPremium field, which is the value the base class passes as premiumApplied;
        // the puzzle is unlocked only when the account flag was 1.
        setPuzzleLocked(!isPremium);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPuzzle();
    }

    protected void addTextRow(LinearLayout parent, String text, int textColor) {
        LinearLayout vTextRow = RowBinding.inflate(LayoutInflater.from(getHostActivity())).getRoot();
        TextView vText = vTextRow.findViewById(ViewIds.row_text);
        vText.setText(text);
        vText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        vText.setTextColor(textColor);
        // The first child of the inflated row is removed before the row is added to parent; the
        // text is shown at 30 sp.
        vTextRow.removeViewAt(0);
        parent.addView(vTextRow);
    }

    protected String getExtraString() {
        // Returns an empty string when there is no host; with a host, getStringExtra gives null if
        // the extra is absent.
        if(getHostActivity() == null) {
            return "";
        }
        return getHostActivity().getIntent().getStringExtra(getString(StringRes.extra_key));
    }

    /**
     * Returns the activity received in onAttach, or getActivity() if none was kept.
     * @return the host activity
     */
    protected Activity getHostActivity() {
        if(hostActivity != null) {
            return hostActivity;
        }
        return getActivity();
    }

    /**
     * Prefers the context kept in onAttach over getContext().
     */
    protected Context getAppContext() {
        if(appContext != null) {
            return appContext;
        }
        return getContext();
    }

    protected boolean isContinueAction() {
        // Needs a non-null host and uses the same case-insensitive action check as loadPuzzle.
        return getHostActivity().getString(StringRes.action_continue).equalsIgnoreCase(getHostActivity().getIntent().getAction());
    }

    protected void setActionBarTitle(String title) {
        ((AppCompatActivity) getHostActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onAttach(Context context) {
        // Keeping these before super lets getHostActivity and getAppContext answer without going
        // through getActivity() and getContext().
        appContext = context;
        if(context instanceof Activity) {
            hostActivity = (Activity) context;
        }
        super.onAttach(context);
    }

    /**
     * Must return a storage path; a null or empty value makes loadPuzzle finish the host activity.
     */
    protected abstract String getPuzzlePath();

    /**
     * Passed to DataLoader only for the play and continue actions.
     */
    protected abstract int getLoadType();

    /**
     * The returned view must contain board_touch_area, because a touch listener is set on it
     * without a null check.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * Receives puzzle.getClues() after the grid adapter and sizes are set.
     */
    protected abstract void showClues(List clueList);

    /**
     * Its return value is returned from the touch area's listener as the touch result.
     */
    protected abstract boolean onBoardTouched();

    protected abstract void onPuzzleLoaded(Puzzle puzzle);

    /**
     * Runs after the views are found and gridSize is set, before onCreateView returns.
     */
    protected abstract void initViews();

    protected abstract void setPuzzleLocked(boolean locked);

    /**
     * The returned object is cast to BaseAdapter before use; cellSize arrives as the float width/8
     * widened to double.
     */
    protected abstract AnswerSource createGridAdapter(Puzzle puzzle, GridSize gridSize, double cellSize);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
