/*
 * Lets the user spend a holding balance in fixed steps on either keys or score, and shows the
 * running totals. A caller sets the unit chart, holding and base holding, picks the mode with
 * setKeyAdd, and then calls bindViews. bindViews looks up the child views and wires the plus and
 * minus controls to changeKeys or changeScore. Each accepted step moves unitChart.getCost() out of
 * or back into holding, and unitChart.getUnit() into or out of the chosen total. updateViews then
 * redraws the texts and decides whether submit is enabled.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.res.ids.StringRes;

import app.res.ids.ViewIds;

import app.rate.UnitChart;

import app.puzzle.util.CommonUtils;

public class BrabeliaTransactionView extends RelativeLayout {

    private View keysPlusView;
    private View keysMinusView;
    private View scorePlusView;
    private View scoreMinusView;

    private TextView keysText;
    private TextView scoreText;

    private TextView holdingText;

    private View maskView;

    private AppCompatButton submitButton;

    /**
     * Balance left to spend; it starts as whatever setHolding supplied and changes by one cost per
     * accepted step.
     */
    private int holding = 0;
    /**
     * Reference balance for the submit gate: submit is enabled only once holding has dropped below
     * it.
     */
    private int baseHolding = 0;

    private int keys = 0;
    private int score = 0;

    private UnitChart unitChart;

    /**
     * True routes the plus and minus controls to keys, false to score; the method for the other
     * side returns at once.
     */
    private boolean keyAddMode = false;

    private void updateViews(){
        CommonUtils utils = CommonUtils.getInstance();
        String keyCount = utils.localizeInt(keys,getContext());
        String scoreCount = utils.localizeInt(score,getContext());
        keysText.setText(String.format(getContext().getString(StringRes.keys_format),keyCount));
        scoreText.setText(String.format(getContext().getString(StringRes.score_format),scoreCount));

        String btoCount = "\n"+utils.localizeInt(holding,getContext());
        holdingText.setText(String.format(getContext().getString(StringRes.holding_format),btoCount));
        // Example: base 30 and holding 30 leave the button disabled at 0.25 alpha; one step
        // costing 10 brings holding to 20 and makes it enabled and fully opaque.
        submitButton.setAlpha(holding<baseHolding?1.0f:0.25f);
        submitButton.setEnabled(holding<baseHolding);

    }


    /**
     * vec is +1 for plus and -1 for minus. With cost 10, unit 5 and holding 30, +1 gives holding
     * 20 and keys 5; -1 from there gives back 30 and 0. Every check runs before any field is
     * written, so a rejected step leaves all state untouched.
     */
    private void changeKeys(int vec){
        if(!keyAddMode){
            //we are selling, nothing to do
            return;
        }
        // This also covers a zero cost, where the next check alone would let an increase through.
        if(holding==0&&vec>0){
            //we don't have any bto left and we are trying to buy more keys
            return;
        }
        int newHolding = holding-(unitChart.getCost()*vec);
        if(newHolding<0){
            //the newHolding we calculated is negative, so it's cost exceeds holding
            return;
        }
        int newKeys = keys+(unitChart.getUnit()*vec);
        if(newKeys<0){
            //if newKeys are less than zero
            //well, we can't buy less
            return;
        }
        keys = newKeys;
        holding = newHolding;
        updateViews();
    }

    /**
     * Mirrors changeKeys for score, with the same arithmetic and the same order of refusals.
     */
    private void changeScore(int vec){
        if(keyAddMode){
            //we are buying, nothing to do
            return;
        }
        if(holding==0&&vec>0){
            //we don't have any bto left and we are trying to buy more score
            return;
        }
        int newHolding = holding-(unitChart.getCost()*vec);
        if(newHolding<0){
            //the newHolding we calculated is negative, so it's cost exceeds holding
            return;
        }
        int newScore = score+(unitChart.getUnit()*vec);
        if(newScore<0){
            //if newScore are less than zero
            //well, we can't buy less
            return;
        }
        score = newScore;
        holding = newHolding;
        updateViews();
    }

    /**
     * Does nothing unless unitChart is set and holding is nonzero, so setUnitChart and setHolding
     * must come first; otherwise the fields stay null and the controls stay unwired. The text
     * views are first filled by updateViews on the first accepted step.
     */
    public void bindViews(){
        if(unitChart==null||holding==0){
            return;
        }
        keysPlusView = findViewById(ViewIds.keys_plus);
        keysMinusView = findViewById(ViewIds.keys_minus);
        scorePlusView = findViewById(ViewIds.score_plus);
        scoreMinusView = findViewById(ViewIds.score_minus);

        keysText = (TextView)findViewById(ViewIds.keys_text);
        scoreText = (TextView)findViewById(ViewIds.score_text);
        holdingText = (TextView)findViewById(ViewIds.holding_text);

        maskView = findViewById(ViewIds.mask);
        submitButton = (AppCompatButton)findViewById(ViewIds.submit_button);

        // Returning true consumes every touch on the mask, so while it is visible the views
        // beneath it get none.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        keysPlusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeKeys(1);
            }
        });
        keysMinusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeKeys(-1);
            }
        });
        scorePlusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeScore(1);
            }
        });
        scoreMinusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeScore(-1);
            }
        });
    }

    public BrabeliaTransactionView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public int getHolding() {
        return holding;
    }

    public int getKeys() {
        return keys;
    }
    /**
     * Converts score back into what it cost: whole units of score times cost, with integer
     * division dropping any remainder. Example: score 15, unit 5 and cost 10 give 3 * 10 = 30.
     * Needs unitChart set and a nonzero unit.
     */
    public int getRequestedUnits(){
        return (score/unitChart.getUnit())*unitChart.getCost();
    }
    public int getScore() {
        return score;
    }


    public void setBaseHolding(int baseHolding) {
        this.baseHolding = baseHolding;
    }

    public void setHolding(int holding) {
        this.holding = holding;
    }

    /**
     * Only ever sets a panel to GONE, so a panel once hidden stays hidden.
     */
    public void setKeyAdd(boolean keyAdd){
        keyAddMode = keyAdd;
        if(keyAdd){
            findViewById(ViewIds.score_panel).setVisibility(View.GONE);
        }else {
            findViewById(ViewIds.keys_panel).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the mask itself if bindViews has not done so yet, giving it the same
     * touch-swallowing listener.
     */
    public void setMaskVisibility(int visibility){
        if(maskView==null){
            maskView = findViewById(ViewIds.mask);
            maskView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // Sized to 90% of this view's current height, e.g. 450 px for a 500 px view; before layout
        // getHeight() is 0.
        maskView.getLayoutParams().height = (int)(getHeight()*0.9f);
        maskView.setVisibility(visibility);
    }

    public void setUnitChart(UnitChart unitChart) {
        this.unitChart = unitChart;
    }
}
