/*
 * Backs a grid view in one of two modes, chosen by the constructor. In keyboard mode, key views
 * are built lazily from the fixed key table and cached by their absolute table index, and a
 * position p shows table entry start + p. In board mode, 72 cell views are built up front, and
 * every BaseAdapter method uses cells != null to tell the modes apart. On the board, the selected
 * index and the across flag drive highlight, step and the line lookups. loadDraft and commitDraft
 * copy board cell 8 + i to and from draft entry i.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;
import com.talmelio.bongfloatkeyboard.component.KeyGridView;

import java.util.ArrayList;
import java.util.List;

import app.crossword.ui.KeyboardSettings;
import app.puzzle.CellOption;
import app.puzzle.PuzzleDraft;
import app.res.ids.CellDrawables;
import keyboard.BengaliKeyView;
import listener.ClueListener;

/**
 * The cells of two grids. Built with a KeyGridView it is the Bengali keyboard: a key per letter
 * (a BengaliKeyView, which previews what it joins to the typed text), then a delete key and a
 * hide key. Built with a game key it is the crossword editor's 8 x 9 board: a header row, then
 * the 8 x 8 cells whose letters make the draft, with a cursor that runs along the selected row
 * (across) or column.
 */
public class CellAdapter extends BaseAdapter {

    /**
     * keyView matches DELETE and HIDE by value to build plain TextViews for them. They must stay
     * the last two table entries, because getDeleteKeyPosition and getHideKeyPosition count from
     * the table's end.
     */
    private static final String DELETE = "⌫", HIDE = "▼";
    private static final String[] KEYS = {
            "অ", "আ", "ই", "ঈ", "উ", "ঊ", "ঋ", "এ", "ঐ", "ও", "ঔ", "ং", "ঃ", "ঁ", "্", "্য",
            "ক", "খ", "গ", "ঘ", "ঙ", "চ", "ছ", "জ", "ঝ", "ঞ", "ট", "ঠ", "ড", "ঢ", "ণ", "ত",
            "থ", "দ", "ধ", "ন", "প", "ফ", "ব", "ভ", "ম", "য", "র", "ল", "শ", "ষ", "স", "হ",
            "ড়", "ঢ়", "য়", "ৎ", "rর্", DELETE, HIDE};

    private final Context context;

    /**
     * Handed to every BengaliKeyView through setDocReader; plain keys never see it.
     */
    private KeyGridView keyGrid;
    private KeyboardSettings config;
    private int keySize;
    private View[] keyViews;
    /**
     * Number of leading table entries skipped. getCount, getItem, keyView and the delete/hide
     * positions all subtract it.
     */
    private int start;
    private int mode;
    /**
     * One flag for every key: isEnabled returns it for any position in keyboard mode.
     */
    private boolean enabled = true;

    /**
     * Non-null only when built by the board constructor. Indexes 0-7 are the header row and 8-71
     * the board, where board row r, column c sits at 8 + r * 8 + c.
     */
    private CrossCellLayOut[] cells;
    private PuzzleDraft draft;
    private ClueListener listener;
    /**
     * Board index of the cursor cell, -1 until the first tap. Once set, it never falls below 8,
     * because onCellClick drops header taps and step rejects next < 8.
     */
    private int selected = -1;
    private boolean across = true;

    public CellAdapter(Context context, KeyGridView keyGrid, int keySize) {
        this(context, keyGrid, keySize, null);
    }

    public CellAdapter(Context context, KeyGridView keyGrid, int keySize, KeyboardSettings config) {
        this.context = context;
        this.keyGrid = keyGrid;
        this.keySize = keySize;
        this.config = config;
        // Sized to the whole table, not to getCount, so it can be indexed by the absolute table
        // index k whatever start is.
        keyViews = new View[KEYS.length];
    }

    public CellAdapter(String gameKey, Context context, int cellSize) {
        this.context = context;
        draft = new PuzzleDraft();
        draft.setKey(gameKey);
        // 9 rows of 8: the first 8 are the header, the other 64 the board.
        cells = new CrossCellLayOut[72];
        for (int i = 0; i < cells.length; i++) {
            // Only board cells (i >= 8) get the last flag set, and header cells get a different
            // type that highlight never rewrites, since it starts at 8.
            cells[i] = new CrossCellLayOut(context, i < 8 ? 1007 : 1001, true, i >= 8);
            cells[i].setViewIndex(i);
            cells[i].setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
    }

    @Override
    public int getCount() {
        // Example: the table has 55 entries, so with start 16 there are 39 keys.
        return cells != null ? cells.length : KEYS.length - start;
    }

    @Override
    public Object getItem(int position) {
        return cells != null ? cells[position] : KEYS[start + position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Board cells always take taps; keys follow the single enabled flag.
        return cells != null || enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (cells != null) {
            return cells[position];
        }
        View view = keyView(position);
        // The hide key's label is set again on every getView call, so a setKeyboardMode change
        // shows at the next bind without rebuilding the cached view.
        if (position == getHideKeyPosition()) {
            // 11 is the form keyboard, whose last key ends the input.
            ((TextView) view).setText(mode == 11 ? "✓" : HIDE);
        }
        return view;
    }

    // ── Keyboard ──

    private View keyView(int position) {
        int k = start + position;
        // Each view is built once and then reused. Later changes to config or keySize do not reach
        // views already built.
        if (keyViews[k] == null) {
            TextView view;
            if (KEYS[k].equals(DELETE) || KEYS[k].equals(HIDE)) {
                view = new TextView(context);
                view.setText(KEYS[k]);
                view.setTextColor(Color.WHITE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
            } else {
                BengaliKeyView key = new BengaliKeyView(context, KEYS[k]);
                key.setBaseTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
                key.setTextSizeSmall(getSmallTextSize());
                key.setDocReader(keyGrid);
                view = key;
            }
            view.setGravity(Gravity.CENTER);
            // A key fills its column's width and is keySize high.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, keySize));
            view.setBackgroundResource(config == null ? CellDrawables.keyBackground : config.getKeyBackgroundRes());
            keyViews[k] = view;
        }
        return keyViews[k];
    }

    // Builds every key view now, so that they can be pointed at before the grid lays them out.
    public void prepare() {
        // Builds only the keys from start onwards, because getCount excludes the skipped ones.
        for (int i = 0; i < getCount(); i++) {
            keyView(i);
        }
    }

    public void setStartPosition(int start) {
        this.start = start;
    }

    public void setKeyboardMode(int mode) {
        this.mode = mode;
    }

    // There is one page of keys; a disabled page takes no taps.
    public void setPageEnabled(int page, boolean enabled) {
        this.enabled = enabled;
    }

    public int getDeleteKeyPosition() {
        // Example: with 55 entries and start 16, delete is at position 37 and hide at 38.
        return KEYS.length - 2 - start;
    }

    public int getHideKeyPosition() {
        return KEYS.length - 1 - start;
    }

    public View getHideKeyView() {
        return keyView(getHideKeyPosition());
    }

    public View getRaKeyView() {
        // Searches only from start on and matches the exact string, so it finds the plain ra
        // entry. It returns null when that entry lies before start.
        for (int k = start; k < KEYS.length; k++) {
            if ("র".equals(KEYS[k])) {
                return keyView(k - start);
            }
        }
        return null;
    }

    // In dip: 40 % of the key's height.
    public float getTextSize() {
        // Dividing by density turns pixels into dip. Example: keySize 120 at density 3 gives 120 *
        // 0.4 / 3 = 16 dip.
        return keySize * 0.4f / context.getResources().getDisplayMetrics().density;
    }

    public float getSmallTextSize() {
        return getTextSize() * 0.7f;
    }

    // ── Editor board ──

    public void attach(ClueListener listener) {
        this.listener = listener;
    }

    public void loadDraft(PuzzleDraft draft) {
        this.draft = draft;
        List<CellOption> data = draft.getDraftData();
        // Stops at the shorter of the list and the 64 board cells. A null entry passes null to
        // insertText.
        for (int i = 0; data != null && i < data.size() && i < 64; i++) {
            cells[8 + i].insertText(data.get(i) == null ? null : data.get(i).getValue());
        }
    }

    // Writes the board's letters into the draft, one CellOption a cell.
    public void commitDraft() {
        List<CellOption> data = draft.getDraftData();
        if (data == null) {
            data = new ArrayList<>();
            draft.setDraftData(data);
        }
        // Pads the list with new CellOptions, each with an id equal to its index, until there are
        // 64, then overwrites every value. An empty cell is stored as "". Entries past 64 are left
        // untouched.
        for (int i = 0; i < 64; i++) {
            if (data.size() <= i) {
                data.add(new CellOption());
                data.get(i).setId(i);
            }
            CharSequence text = cells[8 + i].getText();
            data.get(i).setValue(text == null ? "" : text.toString());
        }
    }

    // The draft with the board's letters, or null while the board is empty.
    public PuzzleDraft getDraft() {
        // Commits first, so every call overwrites the draft's values with the board's current
        // letters.
        commitDraft();
        for (CellOption cell : draft.getDraftData()) {
            if (!TextUtils.isEmpty(cell.getValue())) {
                return draft;
            }
        }
        return null;
    }

    // A tap on the selected cell turns the cursor from across to down and back.
    public void onCellClick(int index) {
        // Header cells ignore taps.
        if (index < 8) {
            return;
        }
        // Only a repeated tap on the same cell flips the direction; moving to a new cell keeps the
        // current one.
        if (index == selected) {
            across = !across;
        }
        selected = index;
        highlight();
    }

    public CrossCellLayOut getTutorialTarget(int index) {
        return cells[index];
    }

    public CrossCellLayOut getCurrentCell() {
        return selected < 0 ? null : cells[selected];
    }

    public CrossCellLayOut getHintCell() {
        return getCurrentCell();
    }

    // The cells of the selected row or column, or null with nothing selected.
    public CrossCellLayOut[] getCells() {
        if (selected < 0) {
            return null;
        }
        CrossCellLayOut[] line = new CrossCellLayOut[8];
        for (int i = 0; i < 8; i++) {
            // Example: for selected 21, across gives 16..23 (21 / 8 * 8 = 16); down gives 8 + i *
            // 8 + 5, that is 13, 21, 29 … 69.
            line[i] = cells[across ? selected / 8 * 8 + i : 8 + i * 8 + selected % 8];
        }
        return line;
    }

    public boolean isForward() {
        return across;
    }

    public void clearCells() {
        if (selected >= 0) {
            // Clears the whole selected line, not just the cursor cell.
            for (CrossCellLayOut cell : getCells()) {
                cell.insertText("");
            }
        }
    }

    public void moveNext() {
        step(1);
    }

    public void movePrev() {
        step(-1);
    }

    // Typed text that overflows the cell goes into the next one; false at the line's end.
    public boolean typeAndAdvance(String text) {
        // The cursor moves before anything is written, so the text lands in the cell after the old
        // cursor. At the line's end nothing is written.
        if (!step(1)) {
            return false;
        }
        cells[selected].insertText(text);
        notifyCursor();
        return true;
    }

    public boolean moveToPreviousCell() {
        if (!step(-1)) {
            return false;
        }
        notifyCursor();
        return true;
    }

    public boolean moveToNextCell() {
        if (!step(1)) {
            return false;
        }
        notifyCursor();
        return true;
    }

    // index counts the cells of the selected line.
    public void selectIndex(int index) {
        CrossCellLayOut[] line = getCells();
        if (line != null && index >= 0 && index < line.length) {
            // Stores the chosen cell's board index; the direction is kept.
            selected = line[index].getViewIndex();
            highlight();
            notifyCursor();
        }
    }

    private boolean step(int direction) {
        // Across moves by 1 within one row of 8; down moves by 8 and must stay within 8..71.
        // Examples: across from 23 to 24 fails because 24 / 8 differs from 23 / 8; down from 69 to
        // 77 fails at >= 72; up from 13 to 5 fails at < 8.
        int next = selected + (across ? direction : direction * 8);
        if (selected < 0 || next < 8 || next >= cells.length || (across && next / 8 != selected / 8)) {
            return false;
        }
        selected = next;
        highlight();
        return true;
    }

    private void notifyCursor() {
        if (listener != null) {
            // The listener gets the cursor cell's text, or "" when that is null.
            CharSequence text = cells[selected].getText();
            listener.onHintChanged(text == null ? "" : text.toString());
        }
    }

    private void highlight() {
        for (int i = 8; i < cells.length; i++) {
            boolean inLine = across ? i / 8 == selected / 8 : i % 8 == selected % 8;
            int type = i == selected ? 1006 : inLine ? 1002 : 1001;
            cells[i].setCellSelected(i == selected);
            if (cells[i].getCellType() != type) {
                cells[i].setCellType(type);
                cells[i].playTransition();
            }
        }
    }
}
