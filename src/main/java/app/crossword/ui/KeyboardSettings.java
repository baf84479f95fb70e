/*
 * Holds keyboard configuration in plain fields with getters and setters; no method validates or
 * derives any value.
 */
package app.crossword.ui;

import app.res.ids.CellDrawables;
import app.res.ids.IntegerRes;

public class KeyboardSettings {

    /**
     * Has no setter, so it is 7 for every instance.
     */
    private int keysPerRow = 7;
    /**
     * maxRows and columnCount are 0 until their setters are called.
     */
    private int maxRows;
    private int columnCount;
    private boolean showShowcase;
    private boolean hapticEnabled;
    /**
     * animationScale and gestureThreshold start at 2.0 and 3.0 until their setters change them.
     */
    private double animationScale = 2.0;
    private double gestureThreshold = 3.0;
    /**
     * keyBackgroundRes and keyTextStyle keep the resource ids assigned here, since no setter
     * writes them.
     */
    private int keyBackgroundRes = CellDrawables.keyBackground;
    private boolean swipeEnabled = false;
    private int keyTextStyle = IntegerRes.keyTextStyle;
    /**
     * showPreview and showShowcase have no setters, so they stay false.
     */
    private boolean showPreview;

    public int getKeyBackgroundRes() {
        return this.keyBackgroundRes;
    }

    /**
     * Reads the field that setColumnCount writes.
     */
    public int getColumnCount() {
        return this.columnCount;
    }

    public double getAnimationScale() {
        return this.animationScale;
    }

    public double getGestureThreshold() {
        return this.gestureThreshold;
    }

    public int getTextAppearance() {
        return this.keyTextStyle;
    }

    public int getKeysPerRow() {
        return this.keysPerRow;
    }

    public int getMaxRows() {
        return this.maxRows;
    }

    public boolean getShowShowcase() {
        return this.showShowcase;
    }

    public boolean getSwipeEnabled() {
        return this.swipeEnabled;
    }

    public boolean getShowPreview() {
        return this.showPreview;
    }

    public boolean getHapticEnabled() {
        return this.hapticEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setAnimationScale(double animationScale) {
        this.animationScale = animationScale;
    }

    public void setGestureThreshold(double gestureThreshold) {
        this.gestureThreshold = gestureThreshold;
    }

    public void setHapticEnabled(boolean hapticEnabled) {
        this.hapticEnabled = hapticEnabled;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
