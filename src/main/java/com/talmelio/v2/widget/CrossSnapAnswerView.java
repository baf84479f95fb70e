/*
 * Draws an 8 by 8 answer board whose lit cells come from the 64 bits of the base class's snap
 * value, colours and labels those cells from a per-cell code array and two answer lists, and lets
 * the user pick a row or column run by touch. The show, reveal and alt-board methods supply the
 * board and lists. onDraw paints the board, then an optional five-cell trail running round a ring
 * of cells, then optional pulsing dots over a dimmed view. Several ValueAnimators write shared
 * fields (reveal step, grey level, trail step, flash alpha, dot radii, dim alpha, label flip) and
 * invalidate, so each redraw reads their latest values; their end callbacks post follow-up work
 * such as starting the flip or running a caller's done callback.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import app.brabelia.FontProvider;

import snapview.BaseSnapView;

import game.model.Answer;

import app.puzzle.util.AppSettings;

/**
 * Board codes drive everything per cell: -1 cannot be selected and stops a run, while 30, 10 and
 * 20 pick the fill colour and which answer list supplies the label.
 */
public class CrossSnapAnswerView extends BaseSnapView {


    private boolean nightMode;

    public CrossSnapAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highContrast = AppSettings.getInstance().isHighContrast(context);

        nightMode = AppSettings.getInstance().isNightMode(context);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        outlinePath = new Path();
        region = new Region();



        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        // Used for cells whose snap bit is 0, so they read as dark, empty squares.
        emptyPaint.setColor(0xFF212121);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        borderPaint.setColor(Color.parseColor("#BDBDBD"));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setColor(highContrast ? highContrastStrokeColor : strokeColor);
        whitePaint.setColor(Color.WHITE);

        textPaint.setColor(nightMode ? 0xFF01579B : 0xFF212121);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface font = FontProvider.getInstance().getRegularTypeface(context);
        textPaint.setTypeface(font);
        fillPaint.setColor(0x12212121);
        fillPaint.setStyle(Paint.Style.FILL);

        // Only timing is set here; showActiveBoxes supplies the 9 to 28 step range each time it
        // starts, so each 1600 ms cycle walks the trail once round its ring.
        activeAnimator = new ValueAnimator();
        activeAnimator.setDuration(1600);
        activeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        activeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activeInit = (int) animation.getAnimatedValue(activeKey);
                invalidate();
            }
        });
        activeAnimator.setInterpolator(new LinearInterpolator());

        // whiteIndex is the grey level of lit but uncoloured cells; going from 0 to 255 fades them
        // from black to white. snapAndFinish attaches the listeners that reset it and report
        // completion.
        whiteAnimator = new ValueAnimator();
        whiteAnimator.setDuration(2400);
        whiteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                whiteIndex = (int) animation.getAnimatedValue(whiteKey);
                invalidate();
            }
        });
        whiteAnimator.setValues(
                PropertyValuesHolder.ofInt(whiteKey, 0, 255)
        );

        // Each radius runs through the same 1, 0.5, 0.25 cycle shifted by one keyframe, so the
        // three dots pulse in a wave. First and last keyframes match, so the infinite repeat has
        // no jump.
        circleAnimator = new ValueAnimator();
        circleAnimator.setDuration(2000);
        circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radials[0] = (float) animation.getAnimatedValue("RADIUS0");
                radials[1] = (float) animation.getAnimatedValue("RADIUS1");
                radials[2] = (float) animation.getAnimatedValue("RADIUS2");
                invalidate();
            }
        });
        circleAnimator.setValues(
                PropertyValuesHolder.ofFloat("RADIUS0", 1, 0.5f, 0.25f, 0.5f, 1),
                PropertyValuesHolder.ofFloat("RADIUS1", 0.5f, 0.25f, 0.5f, 1, 0.5f),
                PropertyValuesHolder.ofFloat("RADIUS2", 0.25f, 0.5f, 1, 0.5f, 0.25f)
        );


        // calpha rises to 75 and back to 0 over 600 ms; drawCell uses it as the alpha of a white
        // overlay on selected cells while selecting is true.
        flashAnimator = new ValueAnimator();
        flashAnimator.setDuration(600);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calpha = (int) animation.getAnimatedValue("CALPHA");
                invalidate();
            }
        });
        flashAnimator.setValues(
                PropertyValuesHolder.ofInt("CALPHA", 0, 75, 0)
        );
        // selecting is true only while the flash runs. Both the cancel and end paths reset calpha
        // to 0, so no white tint is left on the selected cells afterwards.
        flashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                calpha = 0;
                selecting = false;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                calpha = 0;
                selecting = false;

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                selecting = true;
            }
        });

        // This writes bgAlpha, the dim behind the dots. startCircles and hideCircles set its range
        // before each start. The "CALPHA" key is shared with the flash animator, but each animator
        // has its own values, so they do not interfere.
        alphaAnimator = new ValueAnimator();
        alphaAnimator.setDuration(600);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgAlpha = (int) animation.getAnimatedValue("CALPHA");
                invalidate();
            }
        });

        // displayTill steps from 0 to 64 over 8 seconds, and cells with index up to displayTill
        // draw in colour. The listener is called on every frame, so the same step can be reported
        // more than once.
        revealAnim = new ValueAnimator();
        revealAnim.setDuration(8000);
        revealAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                displayTill = (int) animation.getAnimatedValue("DISPLAY_TILL");
                if (answerAnimStepListener != null)
                    answerAnimStepListener.onCellSelected(displayTill);
                invalidate();
            }
        });
        revealAnim.setValues(
                PropertyValuesHolder.ofInt("DISPLAY_TILL", 0, 64)
        );

        // An animated value of 0 sets displayPrimaryFirst, which makes code-20 cells show the
        // alternate label in white; any other value shows the primary answer in yellow.
        flipAnim = new ValueAnimator();
        flipAnim.setDuration(8000);
        flipAnim.setRepeatCount(ValueAnimator.INFINITE);
        flipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int fp = (int) animation.getAnimatedValue("DISPLAY_FLIP");
                displayPrimaryFirst = (fp == 0);
                invalidate();
            }
        });
        flipAnim.setValues(
                PropertyValuesHolder.ofInt("DISPLAY_FLIP", 1, 0, 1, 0)
        );
        // Posting defers the flip start until the reveal's end callback has returned. showBoard
        // skips the reveal and starts the flip directly.
        revealAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A Handler built with no arguments uses the current thread's Looper, which is the
                // thread the animator callbacks run on.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flipAnim.start();
                    }
                });
            }
        });
    }

    private Paint textPaint;

    private Paint strokePaint;

    private Paint whitePaint;

    private Paint emptyPaint;


    private Rect bounds = new Rect();
    private Path outlinePath;
    private Region region;

    private Paint borderPaint;

    private Paint fillPaint;

    /**
     * Layer order matters: the board first, then the trail over it, then the dim and dots over
     * everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
        if (showActiveIndicator) drawActiveBoxes(canvas);
        if (showAnimeCircle) drawCircles(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only pick cells after enableSelection. The base class's handling still runs and
        // supplies the return value.
        if (selectable && board != null) {
            handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * aw is a quarter of a cell width. For example, a width of 320 gives aw 10, so the dots sit 30
     * px either side of the centre with radius at most 10. The left dot follows radials[2] and the
     * right dot radials[0].
     */
    private void drawCircles(Canvas canvas) {
        canvas.drawColor(Color.argb(bgAlpha, 33, 33, 33));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        float aw = (float) getWidth() / 8f / 4f;
        canvas.drawCircle(((float) getWidth() / 2f) - 3 * aw, ((float) getHeight() / 2f), aw * radials[2], fillPaint);
        canvas.drawCircle(((float) getWidth() / 2f), ((float) getHeight() / 2f), aw * radials[1], fillPaint);
        canvas.drawCircle(((float) getWidth() / 2f) + 3 * aw, ((float) getHeight() / 2f), aw * radials[0], fillPaint);
    }

    /**
     * A five-cell trail: the head at activeInit + 4 is white and each following cell is darker,
     * down to 0xFF616161 at activeInit. Every position goes through toCell, so steps past 28 wrap
     * onto the start of the ring.
     */
    private void drawActiveBoxes(Canvas canvas) {

        int activeBox = toCell(activeInit + 4);
        float x = activeBox % 8;
        float y = activeBox / 8;
        int left = (int) (cellSize * x);
        int top = (int) (cellSize * y);
        whitePaint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);

        activeBox = toCell(activeInit + 3);
        x = activeBox % 8;
        y = activeBox / 8;
        left = (int) (cellSize * x);
        top = (int) (cellSize * y);
        whitePaint.setColor(0xFFF5F5F5);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);

        activeBox = toCell(activeInit + 2);
        x = activeBox % 8;
        y = activeBox / 8;
        left = (int) (cellSize * x);
        top = (int) (cellSize * y);
        whitePaint.setColor(0xFFE0E0E0);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);

        activeBox = toCell(activeInit + 1);
        x = activeBox % 8;
        y = activeBox / 8;
        left = (int) (cellSize * x);
        top = (int) (cellSize * y);
        whitePaint.setColor(0xFF9E9E9E);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);

        activeBox = toCell(activeInit);
        x = activeBox % 8;
        y = activeBox / 8;
        left = (int) (cellSize * x);
        top = (int) (cellSize * y);
        whitePaint.setColor(0xFF616161);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);
        // whitePaint is left white for later users; drawBoard sets its own grey each frame.
        whitePaint.setColor(0xFFFFFFFF);


    }

    private void drawBoard(Canvas canvas) {

        // cellSize is recomputed from the width on every frame; handleTouch uses the same width /
        // 8 split, so taps line up with the drawn cells.
        cellSize = getWidth() / 8.0f;
        float size1 = cellSize / 2.5f;
        textPaint.setTextSize(size1);
        // toBinaryString drops leading zeros, so the string is left-padded to 64 characters and
        // character i becomes bit 63 - i. For example, viewSnap 5 gives "101", padded with 61
        // zeros, lighting cells 61 and 63. Negative values already have 64 characters and get no
        // padding.
        String name = Long.toBinaryString(viewSnap);
        int padCount = 64 - name.length();
        if (padCount != 0) {
            String v = "";
            for (int i = 0; i < padCount; i++) {
                v += "0";
            }
            v += name;
            name = v;
        }
        char[] arr = name.toCharArray();
        whitePaint.setColor(Color.rgb(whiteIndex, whiteIndex, whiteIndex));
        for (int i = 0; i < arr.length; i++) {
            // After padding, arr.length is 64, so cell equals i and cells run row-major from the
            // top left.
            int cell = (64 - arr.length) + i;
            float x = cell % 8;
            float y = cell / 8;
            int left = (int) (cellSize * x);
            int top = (int) (cellSize * y);
            // A lit cell is coloured only once the reveal has reached its index and a 64-entry
            // board is set; otherwise drawCell paints it in the current grey.
            if (arr[i] == '1') {
                //fill
                boolean f = (i <= displayTill) && hasBoard && board != null && board.length == 64;
                drawCell(canvas, i, left, top, f,false);
                drawLabel(canvas, size1, i, left, top, f);


            } else {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, emptyPaint);
                canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);
            }
            canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);
        }
        // A selection is drawn only for runs of two or more. The whole view is darkened first,
        // then the selected cells are redrawn on top, with the flash overlay while selecting is
        // true.
        int size = selected.size();
        if (selectable && size > 1) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0xAF212121);
            canvas.drawRect(0, 0, getWidth(), getBottom(), fillPaint
            );
            for (Integer s : selected) {
                float x = s % 8;
                float y = s / 8;
                int left = (int) (cellSize * x);
                int top = (int) (cellSize * y);
                boolean f = (s <= displayTill) && hasBoard && board != null && board.length == 64;
                drawCell(canvas, s, left, top, f,selecting);
                drawLabel(canvas, size1, s, left, top, f);
            }

        }
    }

    /**
     * f false gives a plain tile in whitePaint's grey. f true fills by code: 30 green, 10 orange,
     * 20 red. The optional white overlay and the clue mark are drawn on top.
     */
    private void drawCell(Canvas canvas, int i, int left, int top, boolean f, boolean sel) {
        if (!f) {
            canvas.drawRect(left, top, left + cellSize, top + cellSize, whitePaint);
            canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);
        } else {
            fillPaint.setStyle(Paint.Style.FILL);
            if (board[i] == 30) {
                fillPaint.setColor(0XFF2E7D32);
            } else if (board[i] == 10) {
                fillPaint.setColor(0XFFEF6C00);
            } else if (board[i] == 20) {
                fillPaint.setColor(0XFFF44336);
            }
            canvas.drawRect(left, top, left + cellSize, top + cellSize, fillPaint);
            canvas.drawRect(left, top, left + cellSize, top + cellSize, borderPaint);
            if (sel) {
                fillPaint.setStyle(Paint.Style.FILL);
                // Setting the colour to transparent white and then the alpha yields white at
                // calpha. The alpha goes back to 255 because fillPaint is shared with the other
                // drawing.
                fillPaint.setColor(0x00FFFFFF);
                fillPaint.setAlpha(calpha);
                canvas.drawRect(left, top, left + cellSize, top + cellSize, fillPaint);
                fillPaint.setAlpha(255);
            }
        }

        if (hasClues) {
            // clues hold cell indices as strings, so cell 19 matches only the entry "19".
            if (!clues.isEmpty() && clues.contains(String.valueOf(i))) {
                drawHighlight(canvas, left, top, cellSize, f);
            }
        }

    }

    private void drawLabel(Canvas canvas, float sz, int index, int left, int top, boolean show) {
        if (show) {
            textPaint.setColor(0XFFFFFFFF);
            String label;
            // The code picks the list: 30 uses answers, 10 uses alternates, and 20 switches
            // between them with the flip animation. Any other code draws no text.
            if (board[index] == 30) {
                label = answers.get(index).getValue();
            } else if (board[index] == 10) {
                label = alternates.get(index).getValue();
            } else if (board[index] == 20) {
                List<Answer> list;
                if (displayPrimaryFirst) list = alternates;
                else list = answers;
                label = list.get(index).getValue();
                textPaint.setColor(displayPrimaryFirst ? 0XFFFFFFFF : 0XFFFFEB3B);

            } else {
                return;
            }
            // With sz = cellSize / 2.5 the baseline falls at 60% of the cell height. For example,
            // a 100 px cell gives 40 px text with its baseline at top + 60.
            canvas.drawText(label, left + cellSize / 2.0f, top + cellSize / 2.5f + sz / 2, textPaint);
        }
    }

    /**
     * The inset is a twelfth of the cell but at least 6 px. A 120 px cell gets 10 and a 60 px cell
     * gets 6 rather than 5. isAccent darkens the centre fill and adds a 3 px white frame.
     */
    private void drawHighlight(Canvas canvas, float left, float top, float cell, boolean isAccent) {
        // ===== GEOMETRY =====
        float inset = cell / 12f;
        if (inset < 6f) inset = 6f;     // minimum inset

        // The two diagonals joined by the bottom and top edges make an hourglass of two triangles
        // meeting at the centre, filled faintly.
        outlinePath.reset();
        outlinePath.setFillType(Path.FillType.EVEN_ODD);
        outlinePath.moveTo(left + inset, top + inset);
        outlinePath.lineTo(left + cell - inset, top + cell - inset);
        outlinePath.lineTo(left + inset, top + cell - inset);
        outlinePath.lineTo(left + cell - inset, top + inset);
        outlinePath.close();

        // ===== FILLS (CLOSE → FAR INTO CENTER) =====

        fillPaint.setStyle(Paint.Style.FILL);

        fillPaint.setColor(isAccent ? 0x21212121 : 0x12212121);
        canvas.drawPath(outlinePath, fillPaint);

        fillPaint.setColor(0x64212121);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(1f);
        // Four 1 px frames step inward one pixel at a time with falling alpha, so the edge fades
        // toward the centre.
        canvas.drawRect(left + inset, top + inset,
                left + cell - inset, top + cell - inset, fillPaint);
        fillPaint.setColor(0x32212121);
        float n = 1;
        canvas.drawRect(left + inset + n, top + inset + n,
                left + cell - inset - n, top + cell - inset - n, fillPaint);
        fillPaint.setColor(0x16212121);
        n += 1;
        canvas.drawRect(left + inset + n, top + inset + n,
                left + cell - inset - n, top + cell - inset - n, fillPaint);
        fillPaint.setColor(0x08212121);
        n += 1;
        canvas.drawRect(left + inset + n, top + inset + n,
                left + cell - inset - n, top + cell - inset - n, fillPaint);
        fillPaint.setColor(0x96FFFFFF);
        if (isAccent) {

            // ===== FINAL READING STROKE =====
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(0x96FFFFFF);
            fillPaint.setStrokeWidth(3f);
            canvas.drawRect(left + inset, top + inset,
                    left + cell - inset, top + cell - inset, fillPaint);
        }

    }

    private void handleTouch(MotionEvent event) {
        List<Integer> one = new ArrayList<>();
        float cellx = getWidth() / 8f;
        // Column n and row m come from dividing the touch point by the cell width.
        int n = (int) (event.getX() / cellx);
        int m = (int) (event.getY() / cellx);
        // Cell index in row-major order, for example column 3 of row 2 gives 19. Touches off the
        // board and cells coded -1 cannot pick anything.
        int i = (m * 8) + n;
        if (n < 0 || n > 7 || m < 0 || m > 7 || board[i] == -1) return;

        // primary decides which axis is tried first: the row when true, the column when false. A
        // run of two or more flips it, so tapping the same crossing cell again gives the other
        // axis; a single-cell run falls back to the other axis and leaves primary alone.
        if (primary) {
            one = rowCells(i);
            if (one.size() <= 1) {
                one = columnCells(n, i);
            } else primary = false;
        } else {
            one = columnCells(n, i);
            if (one.size() <= 1) {
                one = rowCells(i);
            } else primary = true;
        }
        // The selection is replaced, not added to. A one-cell result is kept but neither drawn nor
        // reported, and starts no flash.
        selected.clear();
        selected.addAll(one);
        if (selected.size() > 1) {
            if (clueSelectionListener != null) {
                // The answer is the alternates' values joined in board order. The axis is "x" for
                // a row and "y" for a column, as primary has already been flipped, and
                // selected.get(0) is the leftmost or topmost cell of the run.
                String ans = "";
                for (Integer c : selected)
                    ans += alternates.get(c).getValue();
                clueSelectionListener.onClueSelected(selected.get(0), !primary ? "x" : "y", ans);
            }
            flashAnimator.start();
            invalidate();
        }
    }

    /**
     * Returns the run of non -1 cells in i's row that contains i, ordered left to right. For
     * example, in row 2 (cells 16 to 23) with cells 16 and 20 coded -1, tapping 18 walks left to
     * 17, then collects 17, 18 and 19.
     */
    private List<Integer> rowCells(int i) {
        List<Integer> rt = new ArrayList<>();
        int base = (i / 8) * 8;
        int max = base + 8;
        // scan left
        int x = i;
        while (x >= base) {
            if ((x - 1) >= base && board[x - 1] != -1) {
                x -= 1;
            } else break;
        }
        // scan right
        while (x < max) {
            rt.add(x);
            if ((x + 1) < max && board[x + 1] != -1) {
                x += 1;
            } else break;
        }
        return rt;
    }

    /**
     * Same walk as rowCells but in steps of 8, bounded by the column's top cell n and bottom cell
     * n + 56. For example, column 3 spans cells 3 to 59.
     */
    private List<Integer> columnCells(int n, int i) {
        List<Integer> rt = new ArrayList<>();
        int base = n;
        int max = base + 56;
        int offset = 8;
        // scan up
        int x = i;
        while (x >= base) {
            if ((x - offset) >= base && board[x - offset] != -1) {
                x -= offset;
            } else break;
        }
        // scan down
        while (x <= max) {
            rt.add(x);
            if ((x + offset) <= max && board[x + offset] != -1) {
                x += offset;
            } else break;
        }
        return rt;
    }

    /**
     * Shows every coloured cell at once by jumping displayTill to 64, and starts the label flip
     * without a reveal.
     */
    public void showBoard(int[] board, List<Answer> answers, List<Answer> alternates) {
        this.board = board;
        this.answers = answers;
        this.alternates = alternates;
        hasBoard = true;
        displayTill = 64;
        invalidate();
        flipAnim.start();
    }

    private float cellSize;
    /**
     * Which axis the next tap tries first; handleTouch flips it after each successful run.
     */
    private boolean primary = true;
    private boolean selectable;
    private boolean ready;
    private List<Answer> answers = new ArrayList<>(), alternates = new ArrayList<>();
    private List clues = new ArrayList();
    private boolean hasClues;
    /**
     * 64 codes in row-major order, indexed the same way as the snap bits.
     */
    private int[] board = new int[64];
    private boolean hasBoard;
    private boolean selecting;
    /**
     * -1 means no cell has been revealed, so every lit cell draws uncoloured.
     */
    private int displayTill = -1;
    private boolean displayPrimaryFirst = true;
    private boolean highContrast;

    private ValueAnimator revealAnim;

    private ValueAnimator flipAnim;

    // Back to an unlit board with no colours and no selection, ready to be built again.
    public void resetBoard() {
        hasBoard = false;
        displayTill = -1;
        selectable = false;
        selected.clear();
        setViewSnap(0);
    }

    public void setClues(List clues) {
        // A null or empty list is ignored and keeps any earlier clues; once set, hasClues stays
        // true.
        if (clues == null || clues.isEmpty()) return;
        this.clues = clues;
        hasClues = true;
        invalidate();
    }


    public interface ClueSelectionListener {
        void onClueSelected(int box, String axis, String answer);
    }

    private ClueSelectionListener clueSelectionListener;

    public void setClueSelectionListener(ClueSelectionListener clueSelectionListener) {
        this.clueSelectionListener = clueSelectionListener;
    }

    private ValueAnimator activeAnimator;
    private final String activeKey = "ACTIVE_INIT_BOX";
    private int activeInit;

    public void showActiveBoxes() {
        // Cancelling before setting values restarts the trail from step 9 even if it was already
        // running.
        activeAnimator.cancel();
        activeAnimator.setValues(
                PropertyValuesHolder.ofInt(activeKey, 9, 28)
        );
        activeAnimator.start();
        showActiveIndicator = true;
        invalidate();
    }

    // Maps a step of the active-box animation to a cell index on the board's outer ring
    private int toCell(int x) {
        // Steps past 28 wrap back onto the ring's start. For example, 29 becomes 1 and then 9, and
        // 32 becomes 12; this covers the trail head at activeInit + 4.
        if (x > 28) {
            x = x % 28;
            if (x < 9) {
                x += 8;
            }
        }
        // Steps 9 to 28 trace the ring through rows and columns 1 to 6 clockwise. 9 to 14 are
        // cells 9 to 14 along row 1. 15 to 19 go down column 6 from 22 to 54. 20 to 24 go back
        // along row 6 from 53 to 49. 25 to 28 go up column 1 from 41 to 17.
        if (x >= 25) {
            return ((30 - x) * 8 + 1);
        } else if (x >= 20) {
            return (53 - (x - 20));
        } else if (x >= 15) {
            return (((x - 15) + 3) * 8) - 2;
        }
        return x;
    }

    /**
     * displayTill is left as it is until the reveal's first frame sets it to 0. The reveal's end
     * listener then starts the label flip.
     */
    public void startReveal(int[] board, List<Answer> primaryAnswers, List<Answer> alternates) {
        this.board = board;
        this.answers = primaryAnswers;
        this.alternates = alternates;
        this.hasBoard = true;
        revealAnim.start();
    }

    private ValueAnimator whiteAnimator;
    private final String whiteKey = "SHOW_BOX_WHITE";
    private int whiteIndex = 255;

    /**
     * Sets the snap, then fades the lit uncoloured cells from black to white over 2.4 s. Old
     * listeners are removed first so only this call's done runs, posted after the end callback.
     */
    public void snapAndFinish(long ts, SnapDoneListener done) {
        setViewSnap(ts);
        whiteAnimator.cancel();
        whiteAnimator.removeAllListeners();
        whiteAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                whiteIndex = 255;
                invalidate();
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.onSnapDone();
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                whiteIndex = 0;
            }
        });
        whiteAnimator.start();
    }

    private ValueAnimator circleAnimator;

    private ValueAnimator flashAnimator;

    private ValueAnimator alphaAnimator;

    private boolean showActiveIndicator;

    /**
     * Fades the dim in to alpha 224 while the dots pulse. The circle end listener puts whiteIndex
     * back to 255 when the dots are cancelled.
     */
    public void startCircles() {
        alphaAnimator.cancel();
        // Drops a finished hide's listener, so it does not end the circles or run its done again.
        alphaAnimator.removeAllListeners();
        alphaAnimator.setValues(
                PropertyValuesHolder.ofInt("CALPHA", 0, 224)
        );
        circleAnimator.cancel();
        circleAnimator.removeAllListeners();
        circleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                whiteIndex = 255;
                invalidate();
            }
        });
        showAnimeCircle = true;
        circleAnimator.start();
        alphaAnimator.start();
    }

    public interface SnapDoneListener {
        void onSnapDone();
    }

    private int calpha;

    private boolean showAnimeCircle;

    /**
     * Full-size radii until the circle animator's first frame.
     */
    private float[] radials = new float[]{1, 1, 1};

    private int bgAlpha;

    public interface CellSelectListener {
        void onCellSelected(int step);
    }

    private CellSelectListener answerAnimStepListener;

    public void setAnswerAnimStepListener(CellSelectListener answerAnimStepListener) {
        this.answerAnimStepListener = answerAnimStepListener;
    }

    /**
     * Until this is called, onTouchEvent ignores taps.
     */
    public void enableSelection() {
        ready = true;
        selectable = true;
        invalidate();
    }

    /**
     * Replaces only the board and alternates. The primary answers stay as they were, and all
     * coloured cells show at once.
     */
    public void showAltBoard(int[] board, List<Answer> alternates) {
        this.board = board;
        this.alternates = alternates;
        this.hasBoard = true;
        displayTill = 64;
        invalidate();
    }

    /**
     * Stops the pulse, fades the dim from 224 to 0, then hides the dots and posts done after the
     * fade's end callback.
     */
    public void hideCircles(Runnable done) {
        circleAnimator.cancel();
        alphaAnimator.cancel();
        alphaAnimator.removeAllListeners();
        alphaAnimator.setValues(
                PropertyValuesHolder.ofInt("CALPHA", 224, 0)
        );
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bgAlpha = 0;
                showAnimeCircle = false;
                invalidate();
                Handler handler = new Handler();
                handler.post(done);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Cell indices of the current run in board order, filled by handleTouch.
     */
    private ArrayList<Integer> selected = new ArrayList<>();

    public void hideActiveBoxes() {
        // Cancelling stops the trail at its current step; the flag keeps it from being drawn until
        // showActiveBoxes runs again.
        activeAnimator.cancel();
        showActiveIndicator = false;
        invalidate();
    }

    public void clearSelection() {
        selected.clear();
        invalidate();
    }

    // The repeating animators stop with the view; the reveal's end listener goes first, so the
    // cancelled reveal does not start the flip.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        revealAnim.removeAllListeners();
        revealAnim.cancel();
        flipAnim.cancel();
        activeAnimator.cancel();
        circleAnimator.cancel();
    }

}
