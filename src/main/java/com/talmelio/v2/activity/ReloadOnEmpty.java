/*
 * Snackbar retry action for an empty first page: reruns reloadMerits with the original insertAds
 * flag.
 */
package com.talmelio.v2.activity;

class ReloadOnEmpty implements Runnable {
    final LoadCallback callback;

    ReloadOnEmpty(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MeritListActivity.reloadFromCallback(this.callback.activity, this.callback.reload);
    }
}
