/*
 * Builds a chapter tile in code: an oval drawable as background, bold centred 20sp text, and
 * colours set by setPorboState.
 */
package widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.brabelia.FontProvider;

/**
 * A chapter tile: the chapter's number on a round tile coloured by its state, 333 completed, 222
 * current, 111 locked.
 */
public class PorboCell extends AppCompatTextView {

    private final GradientDrawable tile = new GradientDrawable();

    public PorboCell(Context context) {
        super(context);
        tile.setShape(GradientDrawable.OVAL);
        setBackground(tile);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        setTypeface(FontProvider.getInstance().getBoldTypeface(context));
        // This runs after setBackground so that the drawable in use is coloured; every tile starts
        // with the locked look.
        setPorboState(111);
    }

    public void setPorboNumberText(String number) {
        setText(number);
    }

    public void setPorboState(int state) {
        // Any state other than 333 or 222 gets the 111 tile colour, but only exactly 111 gets the
        // 111 text colour.
        tile.setColor(state == 333 ? 0xFF2E7D32 : state == 222 ? 0xFFEF6C00 : 0xFFE0E0E0);
        setTextColor(state == 111 ? 0xFF757575 : 0xFFFFFFFF);
    }
}
