/*
 * Stateless singleton whose methods read a cell list indexed y * 8 + x. A cell counts as a letter
 * only when it is on the board, non-null and has a non-empty value. getClueWords finds the words
 * and getClueCounts tallies them. getRemoteCells and isConnected test whether the letters form one
 * 4-connected group, and mergeClues, getMissingWords and isPublished deal with hints.
 * buildSnapshot and buildViewStamp encode the board, and currentStamp and buildStampKey encode the
 * time.
 */
package app.brabelia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.puzzle.CellOption;
import app.puzzle.PuzzleDraft;
import game.model.Clue;

/**
 * Reads a user's crossword draft: the 8 x 8 board (cell i at x = i % 8, y = i / 8; a cell with a
 * value holds a letter), its words, whether it may be published, and the values a published game
 * carries (stamp, sort key, snapshot, view stamp).
 */
public class CrossManager {
    private static final int SIZE = 8;
    private static final CrossManager instance = new CrossManager();

    public static CrossManager getInstance() {
        return instance;
    }

    private static boolean filled(List<CellOption> cells, int x, int y) {
        int index = y * SIZE + x;
        // The bounds are checked before the list is read, so x = -1 or 8 never wraps into a
        // neighbouring row. Cells past a short list's end count as empty.
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE && index < cells.size()
                && cells.get(index) != null && !TextUtils.isEmpty(cells.get(index).getValue());
    }

    // Every run of two or more letters, across ("x") row by row, then down ("y") column by column.
    public List<Clue> getClueWords(List<CellOption> cells) {
        List<Clue> words = new ArrayList<>();
        // across is 1, then 0, and also serves as the step multiplier: across runs advance x, down
        // runs advance y.
        for (int across = 1; across >= 0; across--) {
            for (int line = 0; line < SIZE; line++) {
                for (int pos = 0; pos < SIZE; pos++) {
                    int x = across == 1 ? pos : line, y = across == 1 ? line : pos;
                    int px = across == 1 ? x - 1 : x, py = across == 1 ? y : y - 1;
                    // A word starts only at a letter whose previous cell (left when across, above
                    // when down) is empty or off the board, so each run is taken once, from its
                    // first cell.
                    if (!filled(cells, x, y) || filled(cells, px, py)) {
                        continue;
                    }
                    StringBuilder word = new StringBuilder();
                    int count = 0;
                    while (filled(cells, x + count * across, y + count * (1 - across))) {
                        word.append(cells.get((y + count * (1 - across)) * SIZE + x + count * across).getValue());
                        count++;
                    }
                    // Single letters make no word. Example: letters at x = 2, 3, 4 of row 0 give
                    // one across clue at (2, 0) with count 3; a lone letter at x = 6 gives none.
                    if (count > 1) {
                        Clue clue = new Clue();
                        clue.setX(x);
                        clue.setY(y);
                        clue.setCount(count);
                        clue.setFill(across == 1 ? "x" : "y");
                        clue.setWord(word.toString());
                        words.add(clue);
                    }
                }
            }
        }
        return words;
    }

    // {across, down}
    public int[] getClueCounts(List<CellOption> cells) {
        int[] counts = new int[2];
        for (Clue clue : getClueWords(cells)) {
            counts["x".equals(clue.getFill()) ? 0 : 1]++;
        }
        return counts;
    }

    // Cells of the letter group that holds the given cell (4-neighbours).
    private static List<Integer> group(List<CellOption> cells, int start) {
        List<Integer> group = new ArrayList<>();
        group.add(start);
        // Breadth-first search: the list grows while it is walked, and contains keeps a cell from
        // being added twice.
        for (int i = 0; i < group.size(); i++) {
            int cell = group.get(i);
            int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] step : steps) {
                int x = cell % SIZE + step[0], y = cell / SIZE + step[1];
                if (filled(cells, x, y) && !group.contains(y * SIZE + x)) {
                    group.add(y * SIZE + x);
                }
            }
        }
        return group;
    }

    // Letter cells outside the largest group of connected letters.
    public List<Integer> getRemoteCells(List<CellOption> cells) {
        List<Integer> largest = new ArrayList<>();
        List<Integer> letters = new ArrayList<>();
        // A group is built for every letter. Ties keep the first group found, because the test is
        // strict >. Example: with groups of 5 and 3, the 3 cells of the smaller group are
        // returned.
        for (int i = 0; i < SIZE * SIZE; i++) {
            if (filled(cells, i % SIZE, i / SIZE)) {
                letters.add(i);
                List<Integer> group = group(cells, i);
                if (group.size() > largest.size()) {
                    largest = group;
                }
            }
        }
        letters.removeAll(largest);
        return letters;
    }

    public boolean isConnected(List<CellOption> cells) {
        // buildViewStamp is non-zero only when some cell holds a letter, so an empty board is not
        // connected.
        return getRemoteCells(cells).isEmpty() && buildViewStamp(cells) != 0;
    }

    public boolean hasMetadata(PuzzleDraft draft) {
        return draft != null && draft.getDateId() > 0 && draft.getDraftData() != null;
    }

    public List<String> getMissingWords(PuzzleDraft draft) {
        List<String> missing = new ArrayList<>();
        if (draft.getClues() != null) {
            for (Clue clue : draft.getClues()) {
                // Both a null and an empty hint count as missing.
                if (TextUtils.isEmpty(clue.getHint())) {
                    missing.add(clue.getWord());
                }
            }
        }
        return missing;
    }

    // Ready to publish: it has words and each has a hint.
    public boolean isPublished(PuzzleDraft draft) {
        return draft.getClues() != null && !draft.getClues().isEmpty() && getMissingWords(draft).isEmpty();
    }

    // Keeps the hints of the words that stay where they were.
    public void mergeClues(List<Clue> words, List<Clue> oldClues) {
        for (Clue word : words) {
            for (Clue old : oldClues) {
                // A hint is copied only when position, direction and word all match, so a moved or
                // changed word keeps no old hint. If several old clues match, the last one wins.
                if (old.getX() == word.getX() && old.getY() == word.getY()
                        && TextUtils.equals(old.getFill(), word.getFill()) && TextUtils.equals(old.getWord(), word.getWord())) {
                    word.setHint(old.getHint());
                }
            }
        }
    }

    // The first digit is the review state (1 = waiting), then the time in milliseconds.
    public long currentStamp() {
        // Example: if currentTimeMillis returned 123, the stamp would be 1123.
        return Long.parseLong("1" + System.currentTimeMillis());
    }

    public String buildStampKey(long stamp) {
        // Drops the first digit: 1123 gives "123".
        return String.valueOf(stamp).substring(1);
    }

    // The 64 cell values joined by "X".
    public String buildSnapshot(List<CellOption> cells) {
        StringBuilder snapshot = new StringBuilder();
        for (int i = 0; i < SIZE * SIZE; i++) {
            // 64 values with 63 separators; an empty cell adds nothing. Example: a board whose
            // only letter is in cell 0 gives that letter followed by 63 "X"s.
            snapshot.append(i == 0 ? "" : "X").append(filled(cells, i % SIZE, i / SIZE) ? cells.get(i).getValue() : "");
        }
        return snapshot.toString();
    }

    // One bit per cell, cell 0 the highest; set for a letter cell.
    public long buildViewStamp(List<CellOption> cells) {
        long stamp = 0;
        for (int i = 0; i < SIZE * SIZE; i++) {
            if (filled(cells, i % SIZE, i / SIZE)) {
                // Cell 0 sets bit 63, the sign bit, which makes the stamp negative; cell 63 sets
                // bit 0.
                stamp |= 1L << (63 - i);
            }
        }
        return stamp;
    }
}
