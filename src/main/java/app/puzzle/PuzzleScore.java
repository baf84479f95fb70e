/*
 * Holds a mutable score record: integer bonus, score and minimum score, a float size, an int array
 * of display data and a list of safe cell strings. No method compares score with minScore or adds
 * bonus into score; each field is read and written alone.
 */
package app.puzzle;

import java.util.List;

public class PuzzleScore {
    private int bonus;
    private int[] displayData;
    private int minScore;
    private List<String> safeCells;
    private int score;
    private float size;

    public int getBonus() {
        return bonus;
    }

    public int[] getDisplayData() {
        return displayData;
    }

    public int getMinScore() {
        return minScore;
    }

    public List<String> getSafeCells() {
        return safeCells;
    }

    public int getScore() {
        return score;
    }

    public float getSize() {
        return size;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    /**
     * The array is kept by reference, so writes to it after this call show in getDisplayData.
     */
    public void setDisplayData(int[] displayData) {
        this.displayData = displayData;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public void setSafeCells(List<String> safeCells) {
        this.safeCells = safeCells;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
