/*
 * Snackbar retry action for a failed first-page query: reruns reloadMerits with the original
 * insertAds flag.
 */
package com.talmelio.v2.activity;

class ReloadOnFailure implements Runnable {

    final LoadCallback callback;


    ReloadOnFailure(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MeritListActivity.reloadFromCallback(callback.activity, callback.reload);
    }
}
