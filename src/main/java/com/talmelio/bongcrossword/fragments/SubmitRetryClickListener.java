/*
 * Opens a confirm dialog when the retry panel's submit control is tapped. It keeps the fragment,
 * the panel, the saved round and the retry token that were captured when the panel was wired.
 */
package com.talmelio.bongcrossword.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import game.model.RoundResult;

import app.res.ids.StringRes;

class SubmitRetryClickListener implements View.OnClickListener {
	final FragmentTodayPuzzle fragment;
	final View view;
	final RoundResult answers;
	final long token;

	SubmitRetryClickListener(final FragmentTodayPuzzle fragmentTodayPuzzle, View retryContainer, RoundResult answers, long token) {
		this.fragment = fragmentTodayPuzzle;
		this.view = retryContainer;
		this.answers = answers;
		this.token = token;
	}

	@Override
	public void onClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		ConfirmRetryListener retry = new ConfirmRetryListener(this);
		// Only the confirm button resubmits, through ConfirmRetryListener. Cancel has no listener
		// and just closes the dialog.
		builder.setMessage(StringRes.retryConfirmMessage).setNegativeButton(StringRes.cancel, null).setPositiveButton(StringRes.confirm, retry);
		Dialog dialog = builder.create();
		dialog.show();
	}
}
