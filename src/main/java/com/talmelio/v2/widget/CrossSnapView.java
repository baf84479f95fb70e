/*
 * Fills the base snapshot view from a list of cell options: the labels come from each option's
 * value, the lit pattern from CrossManager's stamp, and listed remote cells get a tint.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.brabelia.CrossManager;
import app.puzzle.CellOption;
import snapview.BaseSnapView;

/**
 * Full-size board of a user's crossword draft: its letter cells with their letters, the cells
 * that are not joined to the rest marked red.
 */
public class CrossSnapView extends BaseSnapView {

    /**
     * Starts empty so cellColor works before any setter call; setting it to null would make
     * cellColor throw.
     */
    private List<Integer> remoteCells = new ArrayList<>();

    public CrossSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewData(List<CellOption> cells) {
        // There are always 64 labels. Options past the 64th are ignored, and missing or null
        // options leave null labels.
        labels = new String[64];
        for (int i = 0; i < labels.length && i < cells.size(); i++) {
            labels[i] = cells.get(i) == null ? null : cells.get(i).getValue();
        }
        setViewSnap(CrossManager.getInstance().buildViewStamp(cells));
    }

    public void setRemoteCells(List<Integer> remoteCells) {
        this.remoteCells = remoteCells;
        invalidate();
    }

    @Override
    protected int cellColor(int cell) {
        // The int cell is boxed for contains, so it matches Integer entries by value. For example,
        // with [3, 10], cells 3 and 10 get the tint.
        return remoteCells.contains(cell) ? 0xFFFFCDD2 : super.cellColor(cell);
    }
}
