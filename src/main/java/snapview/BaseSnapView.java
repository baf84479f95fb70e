/*
 * Draws an 8x8 grid whose cells are lit or dark according to the bits of a 64-bit snapshot; all
 * lit cells share one colour picked by the game state. Setting the snapshot or the state triggers
 * a redraw, and onDraw walks the 64 cells row by row, painting each cell's fill, outline and
 * optional label.
 */
package snapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.brabelia.FontProvider;

/**
 * An 8x8 board whose cells are lit by the bits of viewSnap, the highest bit being cell 0 (top
 * left), row by row. Lit cells take the colour of gameState and show their label, if any.
 */
public class BaseSnapView extends View {

    /**
     * Bit 63 is cell 0: for example, 0x8000000000000001 lights only cells 0 and 63.
     */
    protected long viewSnap;
    protected int strokeColor = 0xFFBDBDBD;
    protected int highContrastStrokeColor = 0xFF212121;
    protected int gameState;
    /**
     * Label i belongs to cell i, so a shorter array leaves the later cells unlabelled.
     */
    protected String[] labels = new String[0];

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSnapView(Context context) {
        this(context, null);
    }

    public BaseSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontProvider.getInstance().getRegularTypeface(context));
    }

    public void setViewSnap(long viewSnap) {
        this.viewSnap = viewSnap;
        // invalidate schedules onDraw, so the new bits appear on the next frame.
        invalidate();
    }

    // 2000 played, 2001 playable now, 2002 locked.
    public void setGameState(int gameState) {
        this.gameState = gameState;
        invalidate();
    }

    protected boolean isLit(int cell) {
        // The unsigned shift brings the cell's bit to position 0; cell 9 (row 1, column 1) reads
        // bit 54.
        return ((viewSnap >>> (63 - cell)) & 1) != 0;
    }

    protected int cellColor(int cell) {
        // Any state other than the three listed falls back to white.
        switch (gameState) {
            case 2000:
                return 0xFFC8E6C9;
            case 2001:
                return 0xFFFFF3E0;
            case 2002:
                return 0xFFBDBDBD;
            default:
                return Color.WHITE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are square with side width/8, so the grid needs a height at least equal to the
        // width; at width 400 each cell is 50.
        float size = getWidth() / 8f;
        strokePaint.setColor(strokeColor);
        textPaint.setTextSize(size / 2f);
        for (int i = 0; i < 64; i++) {
            // At size 50, cell 10 sits at column 2, row 1, so x is 100 and y is 50.
            float x = (i % 8) * size, y = (i / 8) * size;
            boolean lit = isLit(i);
            fillPaint.setColor(lit ? cellColor(i) : 0xFF212121);
            canvas.drawRect(x, y, x + size, y + size, fillPaint);
            canvas.drawRect(x, y, x + size, y + size, strokePaint);
            if (lit && i < labels.length && !TextUtils.isEmpty(labels[i])) {
                // Text is half a cell tall, centred horizontally, with its baseline at 0.7 of the
                // cell's height.
                canvas.drawText(labels[i], x + size / 2f, y + size * 0.7f, textPaint);
            }
        }
    }
}
