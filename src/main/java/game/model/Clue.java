/*
 * Plain mutable bean for one crossword word. Every field has a getter and a setter, and no method
 * checks or derives anything, so each value is exactly what its last setter stored.
 */
package game.model;

import android.graphics.Point;

/**
 * One word of a crossword: its start cell (x, y), length, direction ("x" across, "y" down), hint
 * and word. The swipe bounds are worked out on the board and are not stored.
 */
public class Clue {

    private int count;
    private String fill;
    private String hint;
    private String word;
    private int x;
    private int y;
    /**
     * transient keeps both points out of Java serialisation and out of Gson, which skips such
     * fields by default. After loading, they stay null until they are set.
     */
    private transient Point maxSwipePoint;
    private transient Point minSwipePoint;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Returns the stored Point itself, so changing that Point changes the clue.
     */
    public Point getMaxSwipePoint() {
        return maxSwipePoint;
    }

    public void setMaxSwipePoint(Point maxSwipePoint) {
        this.maxSwipePoint = maxSwipePoint;
    }

    public Point getMinSwipePoint() {
        return minSwipePoint;
    }

    public void setMinSwipePoint(Point minSwipePoint) {
        this.minSwipePoint = minSwipePoint;
    }

}
