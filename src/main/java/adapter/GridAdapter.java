/*
 * Prebuilds one inflated, square cell view per grid position, with no header row, and serves them
 * to a list-style grid view. Cells on a clue's path are enabled and all others stay disabled, and
 * the later methods act only on enabled cells. applyAnswers fills the enabled cells and keeps its
 * list as the expected answers. scoreAnswers, checkAnswers and revealAnswers compare a
 * RoundResult's played answers against that list index by index. revealAnswers staggers per-cell
 * updates through a Handler and reports each cell's score and the end of the reveal to the
 * GridListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.v2.widget.CrossCellTextView;

import app.res.ids.CellDrawables;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import app.puzzle.util.AppSettings;
import bangla.text.BanglaTextHelper;
import game.model.Answer;
import game.model.Clue;
import game.model.RoundResult;
import listener.GridListener;
import puzzle.GridSize;
import puzzle.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter implements AnswerSource {
    private GridSize gridSize;
    private Context context;
    private Puzzle puzzle;
    private int cols;
    private int rows;
    private int cellCount;
    /**
     * Indexed row-major as cols * y + x, using clue coordinates directly; isEnabled marks the
     * cells that belong to a clue.
     */
    private View[] cells;
    /**
     * Expected answers from applyAnswers, held by reference; the scoring and reveal methods do
     * nothing until it is set and non-empty.
     */
    private List answers;
    /**
     * updateCell does nothing while this is null, and revealAnswers schedules onRevealFinished
     * only when it is set.
     */
    private GridListener listener;
    private int cellSize;

    public GridAdapter(Context context, Puzzle puzzle, GridSize gridSize, int cellSize) {
        this.context = context;
        this.puzzle = puzzle;
        this.cellSize=cellSize;
        this.gridSize = gridSize;
        createCells();
    }


    /**
     * Inflates a fresh view per cell with no parent, sizes it cellSize pixels square, picks the
     * day or night background once and disables it. applyClues then enables the clue cells, so it
     * must run last.
     */
    private void createCells() {
        cols = gridSize.getCols();
        rows = gridSize.getRows();
        cellCount = cols * rows;
        cells = new View[cellCount];

        boolean isNight=AppSettings.getInstance().isNightMode(context);
        for (int i = 0; i < cellCount; i++) {
            cells[i] = LayoutInflater.from(context).inflate(LayoutIds.gridCell, null);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            lp.height = lp.width = cellSize;

            cells[i].setLayoutParams(lp);
            cells[i].setBackgroundResource(isNight?CellDrawables.nightCell:CellDrawables.dayCell);
            cells[i].setEnabled(false);
        }

        applyClues();
    }

    /**
     * Reveals one cell by comparing the played answer with the expected one at offset, then
     * reports a score of 1 or 0 with the view through onCellScored. Each reveal background must be
     * a TransitionDrawable, because getBackground is cast right after setBackgroundResource.
     * Nothing happens without a listener.
     */
    private void updateCell(final Answer answer, final int offset, boolean safe) {

        if (listener != null) {

            final View v= cells[offset];

            final CrossCellTextView textView= (CrossCellTextView) v.findViewById(ViewIds.cellText);
            final Answer ans=(Answer) answers.get(offset);

            final String hintText=ans.getValue();
            final String playText=answer.getValue();

            // a correct cell always scores, an empty or wrong one only when protected
            float score=1f;

            // An empty play shows the expected text instead, coloured according to whether the
            // cell is protected.
            if (TextUtils.isEmpty(playText)) {
                int noPlayColor=safe?-14606047:Color.WHITE;
                textView.setTextWithColor(noPlayColor,hintText);
                textView.setProtectionOn(safe);
                v.setBackgroundResource(CellDrawables.revealEmpty);
                 TransitionDrawable cellDrawable=(TransitionDrawable) v.getBackground();
                cellDrawable.startTransition(150);
                if(!safe) score=0f;
            }
            else if(BanglaTextHelper.matchesRule(playText, ans)) {
                v.setBackgroundResource(CellDrawables.revealCorrect);
                 TransitionDrawable cellDrawable=(TransitionDrawable) v.getBackground();
                cellDrawable.startTransition(150);
                // The played text is set later through the view's message queue, after the
                // background transition has started.
                v.post(new Runnable() {
                    @Override
                     public void run() {
                    if(textView!=null){
                        textView.setTextWithColor(Color.WHITE, answer.getValue());
                    }
                    }
                });
            }

            else {

                // Logs the played and expected text, joined by "X", as a MISMATCH event.
                try {
                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle b=new Bundle();
                    b.putString("MIS_VAL",playText+"X"+hintText);
                    mFirebaseAnalytics.logEvent("MISMATCH",b);
                } catch (Exception e) {
                    // analytics failures do not affect the reveal
                }

                if(!safe) score=0f;

                // The flipper gets the played and expected texts as two new children, then loses
                // its child at index 0, so it flips between the remaining children every 3000 ms.
                ViewFlipper vf=(ViewFlipper)v.findViewById(ViewIds.cellFlipper);
                vf.setFlipInterval(3000);

                CrossCellTextView playedView=new CrossCellTextView(context);
                playedView.setProtectionOn(safe);
                playedView.setTextWithColor(-2937041, answer.getValue());
                vf.addView(playedView);

                CrossCellTextView expectedView=new CrossCellTextView(context);
                 expectedView.setProtectionOn(safe);
                expectedView.setTextWithColor(-16755712, hintText);
                vf.addView(expectedView);

                 vf.removeViewAt(0);

                 v.setBackgroundResource(CellDrawables.revealWrong);
                TransitionDrawable cellDrawable=(TransitionDrawable) v.getBackground();
                cellDrawable.startTransition(200);


                vf.setAutoStart(true);
                vf.startFlipping();

            }
            // Reached in all three branches, so each revealed cell reports exactly one score.
            listener.onCellScored(score, v, offset);
        }
    }


    /**
     * Makes cellCount blank answers, one per grid position including disabled cells, so the list
     * is indexed the same way as the cell array.
     */
    @Override
    public RoundResult createAnswers() {
        RoundResult result=new RoundResult();
        List<Answer> creatorList=new ArrayList<>();
         for(int i=0;i<cellCount;i++){
            Answer answer=new Answer();
            answer.setValue("");
            creatorList.add(answer);
         }
        result.setAnswers(creatorList);
        return result;
    }

    /**
     * A null or empty list leaves the stored answers unchanged and returns 0. Otherwise the list
     * is stored, and each enabled cell i shows answer i in one of two colours chosen by the
     * coloured-text setting. Protection is on when protectedCells holds String.valueOf(i). The
     * return value counts the enabled cells, and entries for disabled cells are kept but not
     * shown.
     */
    @Override
    public int applyAnswers(List answerTexts, List protectedCells) {
         int valid=0;
        if(answerTexts!=null&& !answerTexts.isEmpty()){
            int color= AppSettings.getInstance().isColoredText(context) ? -16689253 : -14606047;
            this.answers = answerTexts;
            for(int i=0;i<answerTexts.size();i++){
                if(cells[i].isEnabled()) {
                    Answer answer= (Answer) answerTexts.get(i);
                    boolean safe=protectedCells!=null&& protectedCells.contains(String.valueOf(i));
                    CrossCellTextView ctv=(CrossCellTextView)cells[i].findViewById(ViewIds.cellText);
                    ctv.setProtectionOn(safe);
                    ctv.setTextWithColor(color,answer.getValue());
                    valid++;
                }
            }
        }
        return valid;
    }

    /**
     * Walks each clue from (getX, getY), right for fill "x" in any case and down otherwise,
     * enabling each covered cell; a cell shared by two clues is simply enabled twice.
     */
    public void applyClues() {


     for(Clue clue:puzzle.getClues()){


            int clueX=clue.getX();
            int clueY=clue.getY();

            int count=clue.getCount();

            for (int i = 0; i < count; i++) {
                int textOffset = cols*clueY + clueX;

                cells[textOffset].setEnabled(true);


                if ("x".equalsIgnoreCase(clue.getFill())) {
                    clueX++;

                } else {
                    clueY++;

                }
            }
        }
    }

    /**
     * Returns {right, total} over enabled cells. A protected cell counts as right whatever was
     * played, and an empty play never matches. Example: 10 enabled cells, 6 matching and 2 more
     * protected gives {8, 10}. Both values stay 0 when either list is missing or empty or the
     * sizes differ.
     */
    public float[] scoreAnswers(RoundResult result){
        List<Answer> myAnswers=result.getAnswers();
        float[] res = { 0f, 0f };
        float totalCells=0f;
        float rightCells=0f;
        if(answers != null && !answers.isEmpty() && myAnswers!=null&&myAnswers.size()==answers.size()) {
            for(int i = 0; i < cells.length; i++) {
                if(cells[i].isEnabled()) {
                    totalCells++;
                    Answer userAnswer=myAnswers.get(i);
                    Answer actualAnswer=(Answer) answers.get(i);

                    boolean safe=(result.getSafeCells()!=null && result.getSafeCells().contains(String.valueOf(i)));

                    if(safe||(!TextUtils.isEmpty(userAnswer.getValue())&&BanglaTextHelper.matchesRule(userAnswer.getValue(), actualAnswer)))
                        rightCells++;

                }
            }
        }
        res[0]=rightCells;
        res[1]=totalCells;
        return res;
    }

    @Override
    public int getCount() {
        return cellCount;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }


    /**
     * convertView is ignored; each position always returns its own prebuilt view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cells[position];
    }

    /**
     * Returns {correct, wrong, missed} counts and restyles each enabled cell. All counts stay zero
     * when result is null or the list sizes differ.
     */
    public int[] checkAnswers(RoundResult result) {
        int[] array = new int[3];
        int totalAns= answers !=null ? answers.size() :0;
        if(result==null)
            return  array;
        List<Answer> myAnswers=result.getAnswers();
        if(answers != null && !answers.isEmpty() && (myAnswers!=null&& totalAns==myAnswers.size())) {

            for(int i = 0; i < myAnswers.size(); i++) {
                Answer userAnswer=myAnswers.get(i);
                View v= cells[i];


                if(v.isEnabled()){
                    final CrossCellTextView textView= (CrossCellTextView) v.findViewById(ViewIds.cellText);
                    Answer ans=(Answer) answers.get(i);

                    String hintText=ans.getValue();
                    String playText=userAnswer.getValue();

                    // Protection is not consulted here, unlike in scoreAnswers; a missed cell
                    // shows the expected text.
                    if(TextUtils.isEmpty(playText)){
                        textView.setTextWithColor(Color.WHITE,hintText);
                        v.setBackgroundResource(CellDrawables.resultMissed);

                        array[2]++;
                    }else if(BanglaTextHelper.matchesRule(playText, ans)) {
                        textView.setTextWithColor(Color.WHITE,userAnswer.getValue());
                        v.setBackgroundResource(CellDrawables.resultCorrect);
                        array[0]++;
                    }else {
                        ViewFlipper vf=(ViewFlipper)v.findViewById(ViewIds.cellFlipper);
                        vf.setFlipInterval(3000);

                        CrossCellTextView playedView=new CrossCellTextView(context);
                        playedView.setTextWithColor(-2937041, userAnswer.getValue());
                        vf.addView(playedView);

                        CrossCellTextView expectedView=new CrossCellTextView(context);
                        expectedView.setTextWithColor(-16755712, hintText);
                        vf.addView(expectedView);
                        vf.removeViewAt(0);

                        v.setBackgroundResource(CellDrawables.resultWrong);
                        array[1]++;

                        vf.setAutoStart(true);
                        vf.startFlipping();
                    }
                }
            }
        }

        return array;


    }

    /**
     * answer must not be null. Schedules updateCell for each enabled cell i at i * 200 ms, so
     * delays follow grid position and disabled cells leave gaps in the timing. onRevealFinished is
     * posted at cells.length * 200 ms, one step after the last possible cell, for example 5000 ms
     * on a 5 by 5 grid. When no answers are stored or the sizes differ, nothing is scheduled, not
     * even onRevealFinished.
     */
    public void revealAnswers(RoundResult answer) {
        Handler handler = new Handler();
        List<String> safeCells=answer.getSafeCells();
        List<Answer> playAnswers=answer.getAnswers();


        if(answers != null && !answers.isEmpty() && playAnswers!=null&& playAnswers.size()==answers.size()) {
            for(int i = 0; i < cells.length; i++) {
                if(cells[i].isEnabled()) {

                    boolean safe=(safeCells!=null && safeCells.contains(String.valueOf(i)));

                    final Answer userAnswer=playAnswers.get(i);

                    final int finalI = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           updateCell(userAnswer,finalI, safe);
                        }
                    }, i * 200);
            }

           // This check sits inside the loop, so it runs at the final index whether or not that
           // cell is enabled, and the listener is checked again when the runnable fires.
           if(i==cells.length-1){
             if(listener!=null){
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         if(listener!=null)
                          listener.onRevealFinished();
                     }
                 }, (i+1)*200);
             }

           }
            }
        }
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }
}
