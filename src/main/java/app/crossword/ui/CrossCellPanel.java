package app.crossword.ui;

import android.content.Context;

import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;

/**
 * Adds no behaviour and passes context and type straight to CrossCellLayOut.
 */
public class CrossCellPanel extends CrossCellLayOut {

    public CrossCellPanel(Context context, int type) {
        super(context, type);
    }
}
