/*
 * Builds every cell view of a crossword grid up front and serves them to a list-style grid view.
 * An extra row of header cells sits above the puzzle rows, so puzzle row y is cell row y+1 and
 * answer index i is cell cols+i. After the cells are built, linkClues walks each clue's cells and
 * does three things: it tags each cell with the clue's index for that direction, flags the clue's
 * first cell, and stores swipe bounds on the clue. Selection state is three fields kept in step:
 * clueIndex, selectedIndex (cell position) and selectedOffset (position within the clue).
 * selectCell and highlightWithAnimation set all three, selectClue moves the cell within the
 * current clue, and the move, type, erase and getter methods read them. Cell types 1001, 1002 and
 * 1006 are swapped as the selection changes, and clearSelection turns 1002 and 1006 back into
 * 1001.
 */
package adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;

import app.puzzle.util.AppSettings;
import game.model.Answer;
import game.model.Clue;
import game.model.RoundResult;
import listener.CellListener;
import listener.ClueListener;
import puzzle.GridSize;
import puzzle.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class CrossCellAdapter extends BaseAdapter implements CellListener, AnswerSource {
    /**
     * Number of answer slots, which is puzzle rows times cols without the header row;
     * createAnswers makes this many blanks.
     */
    private int answerCount;
    private int cols;
    private int rows;
    private int cellCount;
    /**
     * Every cell view, built once in createCells and returned unchanged by getView, indexed
     * row-major as cols * row + column.
     */
    private CrossCellLayOut[] cells;
    /**
     * Index into puzzle.getClues() of the selected clue, or -1 before any clue is selected;
     * getSelectedClue returns null while it is -1.
     */
    private int clueIndex = -1;
    /**
     * Grid position of the selected cell, -1 until something is selected; subtracting cols gives
     * the cell's answer index.
     */
    private int selectedIndex = -1;
    private int cellSize;
    private GridSize gridSize;
    /**
     * Position of the selected cell within its clue, 0 for the first cell; moveToNextCell compares
     * it with the clue's count and moveToPreviousCell compares it with 0.
     */
    private int selectedOffset = -1;
    private Context context;
    private Puzzle puzzle;
    /**
     * The list last passed to applyAnswers, held by reference; setAnswer writes into it, so
     * applyAnswers must run before setAnswer.
     */
    private List answers;

    private String fillMode = "x";
    private ClueListener listener;

    /**
     * First clue cell, in clue order, whose offset is past cols * 2, as found by linkClues; it
     * stays null if no clue cell lies that far in.
     */
    private CrossCellLayOut firstEmptyCell;
    private int firstEmptyIndex = -1;
    /**
     * Created on the constructing thread, so the adapter must be built on a thread with a Looper;
     * all delayed selection animations run through it.
     */
    private Handler handler = new Handler();


    /**
     * The grid is built inside the constructor, so the puzzle's clues must already be loaded;
     * cellSize is each cell's width and height in pixels.
     */
    public   CrossCellAdapter(Context context, Puzzle puzzle, GridSize size, int cellSize) {
        this.context = context;
        this.puzzle = puzzle;
        this.cellSize = cellSize;
        this.gridSize = size;
        setupGrid();
    }

    /**
     * createCells must run before linkClues, because linkClues reads and changes the cells that
     * createCells puts in the array.
     */
    private void setupGrid() {
        answerCount= gridSize.getRows() * gridSize.getCols();
        cols = gridSize.getCols();
        // one extra row on top for the header cells
        rows = gridSize.getRows()+1;
        // Example: a 5 by 5 puzzle gives 6 rows and 30 cells, while answerCount is 25.
        cellCount = cols * rows;
        cells = new CrossCellLayOut[cellCount];
        createCells();
        linkClues();
    }


    public void createCells() {

        // Both settings are read once, so the cells built here keep the night mode and
        // coloured-text choice in force at this moment.
        boolean isNight= AppSettings.getInstance().isNightMode(context);
        boolean coloredText= AppSettings.getInstance().isColoredText(context);
        for (int i = 0; i < cellCount; i++) {

            CrossCellLayOut cellLayout = new CrossCellLayOut(context, isNight?1003:1004, coloredText);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            lp.height = lp.width = cellSize;

            cellLayout.setViewIndex(i);
            // The first cols cells form the header row and get type 1007; the other cells keep
            // their default type until linkClues marks the clue cells.
            if (i < cols) {
                cellLayout.setCellType(1007);
                cellLayout.updateBackground();
            }

            cellLayout.setLayoutParams(lp);
            cells[i] = cellLayout;
        }
    }


    @Override
    public int getCount() {
        return cellCount;
    }

    /**
     * Writes only into the stored answers list, not into the cell view; answerIndex is the cell
     * position minus cols.
     */
    @Override
    public void setAnswer(int answerIndex, String text, int wrong) {
        if (answers.get(answerIndex) != null) {
            ((Answer) answers.get(answerIndex)).setValue(text);
        }
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }


    /**
     * convertView is ignored: every position returns its own prebuilt cell, so no view is ever
     * recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cells[position];
    }

    /**
     * Answer i goes to cell cols + i, just below the header row. Only enabled cells get text and
     * an answer index and count toward the return value. Protection is applied by index whether or
     * not the cell is enabled, matching String.valueOf(i) against protectedCells. A null list
     * leaves the stored answers untouched and returns 0.
     */
    @Override
    public int applyAnswers(List answerTexts, List protectedCells) {
        int valid = 0;
        if (answerTexts != null) {
            this.answers = answerTexts;
            for (int i = 0; i < answerTexts.size(); i++) {
                if (cells[cols + i].isEnabled()) {
                    Answer answer = (Answer) answerTexts.get(i);
                    CrossCellLayOut cellLayOut = cells[cols + i];
                    cellLayOut.insertText(answer.getValue());
                    cellLayOut.setAnswerIndex(i);
                    valid++;
                }

                if (protectedCells != null && protectedCells.contains(String.valueOf(i))) {
                    cells[cols + i].enableProtection();
                }
            }
        }
        return valid;
    }

    /**
     * Runs once from setupGrid. Each clue starts at (getX, getY + 1) to skip the header row, then
     * steps right for fill "x" in any case and down otherwise. Every cell it covers becomes type
     * 1001, gets this adapter as its listener, and records the clue's list index as its across or
     * down clue. A cell shared by an across and a down clue ends up holding both indexes.
     */
    public void linkClues() {

        for(int cluePos = 0; cluePos < puzzle.getClues().size(); cluePos++) {
            Clue clue = puzzle.getClues().get(cluePos);
            int startX = clue.getX();
            int startY = clue.getY() + 1;
            int count = clue.getCount();
            boolean acrossFill = "x".equalsIgnoreCase(clue.getFill());
            // Across example with x 2, y 0, count 3 and cols 10: startY is 1, below cols, so y is
            // 1 - 1 = 0 and x is 1. That gives a min of (1, 0) and a max of (5, 2).
            if (acrossFill) {
                int y = startY >= this.cols ? 3 : 1;
                y = startY == 0 ? 0 : startY - y;
                int x = startX > 0 ? startX - 1 : startX;
                clue.setMaxSwipePoint(new Point(startX + count, startY + 1));
                clue.setMinSwipePoint(new Point(x, y));
            } else {
                // Down example with x 0, y 2 and count 4: startY is 3, so the min is (0, 2) and
                // the max is (1, 7).
                int y = startY == 0 ? 0 : startY - 1;
                int x = startX == 0 ? 0 : startX - 1;
                clue.setMaxSwipePoint(new Point(startX + 1, startY + count));
                clue.setMinSwipePoint(new Point(x, y));
            }

            for(int i = 0; i < count; i++) {
                // The offset is recomputed each step from the advancing startX or startY.
                int textOffset = cols * startY + startX;
                CrossCellLayOut textCell = cells[textOffset];
                // Takes the first match in clue order, not the topmost cell; offsets up to cols *
                // 2 cover the header row, the first puzzle row and the first cell of the next row.
                if (firstEmptyCell == null && textOffset > cols * 2) {
                    firstEmptyCell = textCell;
                    firstEmptyIndex = textOffset;
                }

                textCell.setCellType(1001);
                textCell.updateBackground();
                textCell.setClueUpdateListener(this);
                if (acrossFill) {
                    // Only the clue's first cell is flagged as a starter for its direction.
                    if (i == 0) {
                        textCell.setStarterX(true);
                    }

                    textCell.setClueX(cluePos);
                    ++startX;
                } else {
                    if (i == 0) {
                        textCell.setStarterY(true);
                    }

                    textCell.setClueY(cluePos);
                    ++startY;
                }
            }

        }

    }

    /**
     * Needs a selected clue and cell. Returns selectedIndex - cols, which is the erased cell's
     * answer index. Returns -1 when nothing is selected or the cell is already empty.
     */
    public int eraseSelected() {
        if (this.clueIndex != -1 && this.selectedOffset != -1 && this.selectedIndex != -1) {
            CrossCellLayOut cellLayout = this.cells[this.selectedIndex];
            if (!TextUtils.isEmpty(cellLayout.getText())) {
                cellLayout.insertText("");
                YoYo.with(Techniques.FlipInX).duration(300L).playOn(cellLayout);
                return this.selectedIndex - this.cols;
            } else {
                YoYo.with(Techniques.Shake).duration(300L).playOn(cellLayout);
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * cluePos is a position within the selected clue, so a clue must already be selected.
     * Out-of-range positions are ignored. Row steps here use cols cells.
     */
    public void selectCellInClue(final int cluePos) {
        Clue clue = getSelectedClue();
        if (cluePos >= 0 && cluePos < clue.getCount()) {
            int startX = clue.getX();
            int startY = clue.getY() + 1;
            boolean acrossFill = "x".equalsIgnoreCase(clue.getFill());
            // For a down clue, startX grows by cluePos * cols, which equals cluePos whole rows
            // once folded into the offset. Example with cols 8, a down clue at x 3, y 1 and
            // cluePos 2: startX becomes 19, and the offset 8 * 2 + 19 = 35 is row 4, column 3.
            startX += acrossFill ? cluePos : cluePos * cols;
            int textOffset = cols * startY + startX;
            // selectClue leaves clueIndex unchanged, so the selection stays inside the current
            // clue.
            selectClue(textOffset, clue, null);
        }

    }

    /**
     * Selects the clue through the given cell, in the swipe's direction, and plays staggered
     * animations. Returns false without changes when the cell is locked. After clearSelection, it
     * also returns false when no clue index is found even after the fallback, which leaves nothing
     * selected.
     */
    public boolean highlightWithAnimation(int senderOffset, boolean isAcrossSwipe) {
        if (this.cells[senderOffset].isLocked()) {
            return false;
        } else {
            clearSelection();
            int senderClueIndex = isAcrossSwipe ? this.cells[senderOffset].getClueX() : this.cells[senderOffset].getClueY();
            // When the cell has no clue in the swipe direction, its find mode is set and the clue
            // is read again from whichever direction isFindMode now reports.
            if (senderClueIndex == -1) {
                this.cells[senderOffset].setFindModeX(!isAcrossSwipe);
                senderClueIndex = this.cells[senderOffset].isFindMode() ? this.cells[senderOffset].getClueX() : this.cells[senderOffset].getClueY();
            }

            if (senderClueIndex == -1) {
                return false;
            } else {
                this.clueIndex = senderClueIndex;
                final Clue clue = this.puzzle.getClues().get(senderClueIndex);
                int startX = clue.getX();
                int startY = clue.getY() + 1;
                int count = clue.getCount();
                this.fillMode = clue.getFill();
                // Every cell of the clue gets the inverse of the sender's isFindMode, which
                // selectCell later reads to choose a direction.
                boolean findModeX = !this.cells[senderOffset].isFindMode();
                final boolean acrossFill = "x".equalsIgnoreCase(clue.getFill());
                int delay = 0;
                int firstIndex = -1;

                int i;
                for(i = 0; i < count; ++i) {
                    int textOffset = this.gridSize.getCols() * startY + startX;
                    if (firstIndex == -1) {
                        firstIndex = textOffset;
                    }

                    final CrossCellLayOut cell = this.cells[textOffset];
                    cell.setCellType(1002);
                    cell.setFindModeX(findModeX);
                    // Cell i's shake starts i * 100 ms after this call, and its transition plays
                    // when the shake ends.
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            YoYo.with(Techniques.Shake).duration(150L).onEnd(new YoYo.AnimatorCallback() {
                                public void call(Animator animator) {
                                    cell.playTransition();
                                }
                            }).playOn(cell);
                        }
                    }, delay);
                    if (acrossFill) {
                        ++startX;
                    } else {
                        ++startY;
                    }

                    delay += 100;
                }

                // Timing for a 4-cell clue: shakes start at 0, 100, 200 and 300 ms and delay
                // reaches 400. Adding 200 gives 600 ms for selecting the first cell and 700 ms for
                // the listener.
                delay += 200;
                final CrossCellLayOut finalCell = this.cells[firstIndex];
                // The selection fields are set now, before the posted runnables run, so calls made
                // during the animation already see the clue's first cell as selected; the sender
                // cell is selected only if it is that first cell.
                this.selectedIndex = firstIndex;
                this.selectedOffset = 0;
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        finalCell.setCellType(1006);
                        finalCell.setCellSelected(true);
                        finalCell.playTransition();
                    }
                }, delay);
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (CrossCellAdapter.this.listener != null) {
                            CrossCellAdapter.this.listener.onClueSelected(clue.getHint(), TextUtils.isEmpty(finalCell.getText()), acrossFill);
                        }

                    }
                }, delay + 100);
                return true;
            }
        }
    }

    /**
     * Produces answerCount blank answers, one per non-header cell in row-major order, which
     * matches the index scheme that applyAnswers uses.
     */
    @Override
    public RoundResult createAnswers() {
        RoundResult result=new RoundResult();
        List<Answer> creatorList=new ArrayList<>();
        for(int i=0;i<answerCount;i++){
            Answer answer=new Answer();
            answer.setValue("");
            creatorList.add(answer);
        }
        result.setAnswers(creatorList);
        return result;
    }

    public List getAnswers() {
        return this.answers;
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public CrossCellLayOut getCellAt(int cellIndex) {
        return cellIndex >= 0 && cellIndex < cells.length ? cells[cellIndex] : null;
    }

    public CrossCellLayOut getSelectedCell() {
        return this.selectedIndex != -1 ? cells[this.selectedIndex] : null;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public CrossCellLayOut getCurrentCell() {
        return selectedIndex < 0 ? null : cells[selectedIndex];
    }

    /**
     * Returns the selected cell's answer index, because answers start one header row in; with no
     * selection it returns -1 - cols.
     */
    public int getSelectedRowStart() {
        return this.selectedIndex - this.cols;
    }

    /**
     * Cells come back in clue order, first to last; the result is null when no clue is selected.
     */
    public CrossCellLayOut[] getClueCells() {
        Clue clue = getSelectedClue();
        if (clue == null) {
            return null;
        } else {
            int startX = clue.getX();
            int startY = clue.getY() + 1;
            int count = clue.getCount();
            CrossCellLayOut[] cells = new CrossCellLayOut[clue.getCount()];

            for(int i = 0; i < count; ++i) {
                int textOffset = this.cols * startY + startX;
                CrossCellLayOut textCell = this.cells[textOffset];
                textCell.getRootPoint();
                cells[i] = textCell;
                if ("x".equalsIgnoreCase(clue.getFill())) {
                    ++startX;
                } else {
                    ++startY;
                }
            }

            return cells;
        }
    }

    public Clue getSelectedClue() {
        return this.clueIndex != -1 ? this.puzzle.getClues().get(this.clueIndex) : null;
    }

    public CrossCellLayOut getFirstEmptyCell() {
        return this.firstEmptyCell;
    }

    public int getFirstEmptyIndex() {
        return this.firstEmptyIndex;
    }

    /**
     * A clue must be selected. Returns false at the clue's last cell without moving. A down clue
     * steps by cols cells.
     */
    public boolean moveToNextCell() {
        Clue clue = getSelectedClue();
        int newIndex = this.selectedIndex;
        boolean hasNext = clue.getCount() != this.selectedOffset + 1;
        if (hasNext) {
            newIndex = "x".equalsIgnoreCase(clue.getFill()) ? newIndex + 1 : newIndex + cols;
            selectClue(newIndex, clue, null);
        }

        return hasNext;
    }

    /**
     * Moves like moveToNextCell but writes text into the cell it moves to, not the current one. At
     * the clue's last cell nothing moves and the text is dropped, and empty text moves without
     * writing. Example: in an across clue at offset 1 and index 23, it selects index 24 at offset
     * 2 and writes there.
     */
    public boolean typeAndAdvance(String text) {
        Clue clue = getSelectedClue();
        int newIndex = this.selectedIndex;
        boolean hasNext = clue.getCount() != this.selectedOffset + 1;
        if (hasNext) {
            newIndex = "x".equalsIgnoreCase(clue.getFill()) ? newIndex + 1 : newIndex + cols;
            selectClue(newIndex, clue, text);
        }

        return hasNext;
    }

    /**
     * Mirror of moveToNextCell: it needs a selected clue and returns false at offset 0; otherwise
     * it steps back one cell, or cols cells for a down clue.
     */
    public boolean moveToPreviousCell() {
        Clue clue = getSelectedClue();
        int senderOffset = this.selectedIndex;
        boolean prev = this.selectedOffset != 0;
        if (prev) {
            senderOffset = "x".equalsIgnoreCase(clue.getFill()) ? senderOffset - 1 : senderOffset - cols;
            selectClue(senderOffset, clue, null);
        }

        return prev;
    }

    /**
     * Moves the selected cell to senderOffset within the given clue without touching clueIndex.
     * Each clue cell becomes 1002 with its find mode set to the clue's direction. If senderOffset
     * is not in the clue, selectedOffset falls back to 0. Non-empty toInsert is written into the
     * selected cell, and only the hint is reported, through onHintChanged.
     */
    private void selectClue(int senderOffset, Clue clue, String toInsert) {
        this.clearSelection();
        int startX = clue.getX();
        int startY = clue.getY() + 1;
        int count = clue.getCount();
        int clueOffset = 0;
        this.fillMode = clue.getFill();
        boolean isAcrossFill = "x".equalsIgnoreCase(clue.getFill());

        CrossCellLayOut cell;
        for(int i = 0; i < count; ++i) {
            int textOffset = this.gridSize.getCols() * startY + startX;
            cell = this.cells[textOffset];
            cell.setCellType(1002);
            cell.playTransition();
            cell.setFindModeX(isAcrossFill);
            if ("x".equalsIgnoreCase(clue.getFill())) {
                ++startX;
            } else {
                ++startY;
            }

            if (textOffset == senderOffset) {
                clueOffset = i;
            }
        }

        cell = this.cells[senderOffset];
        cell.setCellType(1006);
        cell.setCellSelected(true);
        if (toInsert != null && !TextUtils.isEmpty(toInsert)) {
            cell.insertText(toInsert);
        }

        cell.playTransition();
        this.selectedIndex = senderOffset;
        this.selectedOffset = clueOffset;
        if (this.listener != null) {
            this.listener.onHintChanged(clue.getHint());
        }

    }

    /**
     * Scans every cell rather than only the selected clue; header cells keep 1007 because only
     * 1002 and 1006 are reset.
     */
    public void clearSelection() {
        for(int i = 0; i < this.cellCount; ++i) {
            this.cells[i].setCellSelected(false);
            if (this.cells[i].getCellType() == 1006 || this.cells[i].getCellType() == 1002) {
                this.cells[i].setCellType(1001);
                this.cells[i].playTransition();
            }
        }

    }

    public void setListener(ClueListener listener) {
        this.listener = listener;
    }

    /**
     * Tap selection without delays. It picks the clue by the cell's current find mode, across when
     * isFindMode is true, and flips the mode once if that direction has no clue. Returns false if
     * the cell is locked or no clue is found. Unlike highlightWithAnimation, the tapped cell
     * itself becomes selected and the listener is told at once.
     */
    public boolean selectCell(int offset) {
        if (this.cells[offset].isLocked()) {
            return false;
        } else {
            this.clearSelection();
            int cellClueIndex = this.cells[offset].isFindMode() ? this.cells[offset].getClueX() : this.cells[offset].getClueY();
            if (cellClueIndex == -1) {
                this.cells[offset].setFindModeX(!this.cells[offset].isFindMode());
                cellClueIndex = this.cells[offset].isFindMode() ? this.cells[offset].getClueX() : this.cells[offset].getClueY();
            }

            if (cellClueIndex == -1) {
                return false;
            } else {
                this.clueIndex = cellClueIndex;
                Clue clue = this.puzzle.getClues().get(cellClueIndex);
                int startX = clue.getX();
                int startY = clue.getY() + 1;
                int count = clue.getCount();
                int itemOffset = 0;
                this.fillMode = clue.getFill();
                // Every clue cell, the tapped one included, has its find mode set to the inverse
                // of the tapped cell's current mode.
                boolean findModeX = !this.cells[offset].isFindMode();
                boolean isAcrossFill = "x".equalsIgnoreCase(clue.getFill());

                for(int i = 0; i < count; ++i) {
                    int textOffset = this.gridSize.getCols() * startY + startX;
                    CrossCellLayOut textCell = this.cells[textOffset];
                    textCell.setCellType(1002);
                    textCell.playTransition();
                    YoYo.with(Techniques.RubberBand).duration(150L).playOn(textCell);
                    textCell.setFindModeX(findModeX);

                    if (isAcrossFill) {
                        ++startX;
                    } else {
                        ++startY;
                    }

                    if (textOffset == offset) {
                        itemOffset = i;
                    }
                }

                CrossCellLayOut cell = this.cells[offset];
                cell.setCellType(1006);
                cell.setCellSelected(true);
                cell.playTransition();
                this.selectedIndex = offset;
                this.selectedOffset = itemOffset;
                if (this.listener != null) {
                    // The second argument tells the listener whether the selected cell is still
                    // empty.
                    this.listener.onClueSelected(clue.getHint(), TextUtils.isEmpty(cell.getText()), isAcrossFill);
                }

                return true;
            }
        }
    }
}
