/*
 * Dialog with two modes chosen by the constructor: rating a question by id with stars and an
 * optional comment, or asking only for a text comment that is handed to a callback. onCreate sets
 * up the layout and hides the star controls in callback mode. Submit checks the field that mode
 * needs and shakes it when empty. Otherwise it either sends the review through TalkService and
 * shows a thank-you view for 1.5 seconds before closing, or dismisses and passes the text to the
 * callback.
 */
package com.talmelio.bongcrossword;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talmelio.services.TalkService;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class RatingDialog extends Dialog {

    /**
     * Fixed by the constructor; questionId is set only in rating mode and callback only in
     * callback mode.
     */
    private boolean isCallbackMode;
    private View ratingLabel;
    private int questionId;
    private RatingBar ratingBar;
    private EditText commentInput;
    private AnswerActivity.InputCallback callback;


    public RatingDialog(Context context, int questionId) {
        super(context);
        this.questionId = questionId;
        isCallbackMode = false;
    }

    public RatingDialog(Context context, AnswerActivity.InputCallback cb) {
        super(context);
        isCallbackMode = true;
        this.callback = cb;
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        getWindow().getAttributes().windowAnimations = ColorIds.dialogAnimation;
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialogRating);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Applied after setContentView so the dialog spans the full width and wraps its height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ratingBar = (RatingBar) findViewById(ViewIds.ratingBar);
        commentInput = (EditText) findViewById(ViewIds.ratingComment);
        ratingLabel = findViewById(ViewIds.ratingLabel);

        // In callback mode only a text comment is asked for
        if (isCallbackMode) {
            findViewById(ViewIds.commentPrompt).setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
            ratingLabel.setVisibility(View.GONE);
        }

        findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(ViewIds.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    private void validateAndSubmit() {
        // A rating of 0 means no star was chosen; in rating mode the comment may stay empty.
        if (!isCallbackMode && ratingBar.getRating() == 0) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(ratingBar);
            return;
        }

        // TextUtils.isEmpty only checks length, so a comment of spaces passes.
        if (isCallbackMode && TextUtils.isEmpty(commentInput.getText().toString())) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(commentInput);
            return;
        }

        submitOrCallback();
    }

    private void submitOrCallback() {
        if (isCallbackMode) {
            // The dialog closes before the callback gets the text; a null callback just closes it.
            dismiss();
            if (callback != null) {
                callback.onInput(commentInput.getText().toString());
            }
        } else {
            submitRating();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        findViewById(ViewIds.ratingComment).clearFocus();
    }

    private void submitRating() {
        commentInput.clearFocus();
        // The int cast drops fractions, so 3.5 stars is sent as 3.
        TalkService.submitReview(getContext(), questionId, (int) ratingBar.getRating(), commentInput.getText().toString());
        findViewById(ViewIds.ratingForm).setVisibility(View.INVISIBLE);
        findViewById(ViewIds.ratingThanks).setVisibility(View.VISIBLE);
        // The Handler uses the looper of the calling thread, here the UI thread that handled the
        // click.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }
}
