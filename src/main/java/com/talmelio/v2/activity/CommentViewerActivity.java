/*
 * Shows up to 100 of a game's newest comments in a vertical list. onCreate reads the game id and a
 * yesterday flag from the launching intent, and closes the screen at once when the id is empty.
 * Otherwise loadComments queries that game's comments subcollection in Firestore, newest first. On
 * success, showComments hands the documents and the flag to a UserAdapter. The progress indicator
 * is dismissed whether or not the query succeeded.
 */
package com.talmelio.v2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.ui.adapter.UserAdapter;
import com.talmelio.bongcrossword.BaseActivity;
import listener.ItemClickListener;
import app.puzzle.UserProfile;
import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import java.util.List;

public class CommentViewerActivity extends BaseActivity implements ItemClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Caps the documents fetched. Because the query sorts by time descending, these are the 100
     * most recent comments, and older ones cannot be reached from this screen.
     */
    private final int commentLimit = 100;

    @Override
    public void onItemClick(UserProfile user, View view) {
        // for now there is no need to be bothered abstract function
    }

    @Override
    public void onBillingChecked(boolean isBtnBold) {
        // do nothing
    }

    @Override
    protected void onAdsEnabledChanged(boolean showBold) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.commentViewer);

        setTitle(StringRes.commentsTitle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        overridePendingTransition(AttrIds.enter, AttrIds.exit);

        recyclerView = (RecyclerView) findViewById(ViewIds.commentList);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final String gameId = getIntent().getStringExtra(getString(StringRes.gameIdKey));
        // A missing extra reads as false.
        boolean isYesterday = getIntent().getBooleanExtra(getString(StringRes.yesterdayKey), false);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string. The return is
        // needed because finish() does not stop the rest of onCreate from running.
        if (TextUtils.isEmpty(gameId)) {
            finish();
            return;
        }

        loadComments(gameId, isYesterday);
    }

    private void loadComments(final String gameId, final boolean isYesterday) {

        showLoading();

        FirebaseAuth.getInstance().getCurrentUser().getUid();
        firestore.collection("usergames").document(gameId).collection("comments")
                .orderBy("time", Query.Direction.DESCENDING)
                .limit(commentLimit)
                .get().addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // On failure no adapter is set, so the list stays blank while the progress
                // indicator still goes away.
                if (task.isSuccessful()) {
                    showComments(task.getResult().getDocuments(), isYesterday);
                }
                dismissProgress();
            }
        });

    }

    /**
     * Builds a new adapter each time on the fetched documents, keeping the query's newest-first
     * order, and replaces any earlier one.
     */
    private void showComments(List<DocumentSnapshot> docs, boolean isYesterday) {

        // specify an adapter
        RecyclerView.Adapter adapter = new UserAdapter(docs, isYesterday, this);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home: {

                finish();
                // Same animation pair as on entry, applied after finish() so it covers the return
                // to the previous screen.
                overridePendingTransition(AttrIds.enter, AttrIds.exit);

                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

}
