package app.crossword.ui;

import android.content.Context;

import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;

/**
 * Adds no behaviour and passes context and cellRes straight to CrossCellLayOut.
 */
public class CrossCellPanel extends CrossCellLayOut {

    public CrossCellPanel(Context context, int cellRes) {
        super(context, cellRes);
    }
}
