/*
 * Runs when the retry confirmation is accepted, and resubmits the captured round and retry token
 * through the fragment, using the context of the fragment's root view.
 */
package com.talmelio.bongcrossword.fragments;

import android.content.Context;
import android.content.DialogInterface;

class ConfirmRetryListener implements DialogInterface.OnClickListener {
	final SubmitRetryClickListener listener;

	ConfirmRetryListener(SubmitRetryClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Context ctx = listener.fragment.rootView.getContext();
		listener.fragment.submitAnswersWithToken(ctx, listener.answers, listener.token);
	}
}
