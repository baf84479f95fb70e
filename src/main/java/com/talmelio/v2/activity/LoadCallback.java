/*
 * Completes the first-page leaderboard query that MeritListActivity.reloadMerits starts: a failed
 * or empty result hides the progress and shows a retry snackbar, and a non-empty one goes to
 * onMeritsLoaded before the progress is hidden.
 */
package com.talmelio.v2.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

class LoadCallback implements OnCompleteListener {

    /**
     * The insertAds flag that reloadMerits was given; it is passed unchanged to onMeritsLoaded and
     * to the retry runnables.
     */
    final boolean reload;
    final MeritListActivity activity;

    LoadCallback(MeritListActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }


    @Override
    public void onComplete(Task task) {
        // Cleared on every outcome, so a failed or empty first load does not leave the scroll
        // listener blocked.
        MeritListActivity.setLoadingMore(activity, false);
        if (!task.isSuccessful()) {
            activity.dismissProgress();
            String msg = "\u09a6\u09c1\u0983\u0996\u09bf\u09a4, \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a6\u09c7\u0996\u09be\u09a8\u09cb \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf\u0964";
            MeritListActivity.showRetrySnackbar(activity, msg, new ReloadOnFailure(this));
            return;
        }

        List result = ((QuerySnapshot) task.getResult()).getDocuments();
        if (result.isEmpty()) {
            activity.dismissProgress();
            String msg = "\u09a6\u09c1\u0983\u0996\u09bf\u09a4, \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a6\u09c7\u0996\u09be\u09a8\u09cb \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf\u0964";
            MeritListActivity.showRetrySnackbar(activity, msg, new ReloadOnEmpty(this));
            return;
        }

        MeritListActivity.onMeritsLoadedFromCallback(activity, result, reload);
        activity.dismissProgress();
    }
}
