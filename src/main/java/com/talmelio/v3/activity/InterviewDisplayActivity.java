/*
 * Shows one account's interview as a scrolling list of questions and answers under a header image.
 * onCreate sets up the toolbar and the RecyclerView. onStart checks three intent extras, finishing
 * the activity if any is empty, then sets the header and title and starts a Firestore query. The
 * query reads the account's "interview" subcollection in ascending "i" order, capped by a remote
 * config count, and hands the documents to InterviewAdapter. That adapter binds one question and
 * up to three answers per row, while an empty result or a failure shows a snackbar whose action
 * closes the screen.
 */
package com.talmelio.v3.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import bangla.text.AvatarGenerator;

import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import com.talmelio.bongcrossword.BaseActivity;

import java.util.List;

public class InterviewDisplayActivity extends BaseActivity {
    RecyclerView interviewList;
    Toolbar toolbar;

    /**
     * setSupportActionBar must run before getSupportActionBar, otherwise the latter has no toolbar
     * to return and the up-arrow call would throw on null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_INTERVIEW_DISPLAY);
        toolbar = findViewById(ViewIds.TOOLBAR);
        interviewList = findViewById(ViewIds.INTERVIEW_LIST);
        interviewList.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * onStart runs each time the activity becomes visible again, so the header, title and query
     * are redone and a fresh adapter replaces the old list. Each of the uid, first name and full
     * name extras must be non-empty, or the activity finishes before any view is touched.
     */
    @Override
    public void onStart() {
        super.onStart();
        String uid = getIntent().getStringExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_UID");
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        String fname = getIntent().getStringExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_FNAME");
        if (TextUtils.isEmpty(fname)) {
            finish();
            return;
        }
        String fullName = getIntent().getStringExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_FULLNAME");
        if (TextUtils.isEmpty(fullName)) {
            finish();
            return;
        }
        // The avatar letters and the toolbar title both come from the first name, not the full
        // name.
        showHeaderImage(fname);
        getSupportActionBar().setTitle(fname);
        applyToolbarTypeface(toolbar, this);
        loadInterviews(uid);
    }

    /**
     * Ad state changes are ignored on this screen.
     */
    @Override
    protected void onAdsEnabledChanged(boolean enabled) {

    }

    /**
     * Each call builds a new adapter over the snapshot list as given.
     */
    private void showInterviews(List<DocumentSnapshot> interviews) {
        InterviewAdapter adapter = new InterviewAdapter(interviews);
        interviewList.setAdapter(adapter);
    }

    private void showHeaderImage(String name) {
        ImageView headerImageView = findViewById(ViewIds.HEADER_IMAGE);
        String photoUrl = getIntent().getStringExtra("com.talmelio.v3.activity.EXTRA_INTERVIEW_IMG");
        final int size = 144;
        // The generated avatar stays in place if the photo cannot be loaded.
        Bitmap avatar = AvatarGenerator.createAvatar(name, this, size, 0xff424242);
        headerImageView.setImageBitmap(avatar);
        // The Glide request only starts with a non-empty URL. DiskCacheStrategy.ALL caches both
        // the downloaded data and the decoded image, so a later onStart can reuse it.
        if (!TextUtils.isEmpty(photoUrl)) {
            try {
                RequestManager manager = Glide.with(this);
                manager.load(photoUrl).
                        diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(headerImageView);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                headerImageView.setImageBitmap(avatar);
            }
        }
        headerImageView.setVisibility(View.VISIBLE);
    }

    private void loadInterviews(String uid) {
        showLoading();
        // With inter_q_count at 5, only documents whose "i" is below 5 are fetched, sorted by "i".
        // Firestore needs the inequality field to be the first orderBy field, which holds here.
        long maxQuestions = remoteConfig.getLong("inter_q_count");
        firestore.collection("accounts").document(uid).collection("interview")
                .orderBy("i")
                .whereLessThan("i", maxQuestions)
                .get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                dismissProgress();
                // A query that succeeds with no documents is handled like a failure.
                if (snapshot.isEmpty()) {
                    showRetrySnackbar(new Exception("Empty Results"));
                } else {
                    showInterviews(snapshot.getDocuments());
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showRetrySnackbar(e);
                dismissProgress();
            }
        });
    }

    /**
     * The snackbar stays until its action is pressed, and that action finishes the activity rather
     * than running the query again.
     */
    private void showRetrySnackbar(Exception e) {
        Snackbar.make(findViewById(ViewIds.HEADER_IMAGE), StringRes.RETRY_MESSAGE, Snackbar.LENGTH_INDEFINITE)
                .setAction(StringRes.RETRY_ACTION, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setActionTextColor(0xffffee58).
                show();
    }

    /**
     * Holds the snapshot list it is given; a null list shows zero rows.
     */
    public static class InterviewAdapter extends RecyclerView.Adapter<InterviewAdapter.ItemViewHolder> {

        List<DocumentSnapshot> items;

        public InterviewAdapter(List<DocumentSnapshot> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.ITEM_INTERVIEW, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * All three answer views are hidden first because holders are recycled. Without this, a
         * row whose document has only "a1" could still show the "a2" and "a3" text of an earlier
         * row. A missing field yields null, which TextUtils.isEmpty treats as empty, so that
         * answer stays hidden.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            holder.answer1View.setVisibility(View.GONE);
            holder.answer2View.setVisibility(View.GONE);
            holder.answer3View.setVisibility(View.GONE);
            holder.questionView.setText(items.get(position).getString("q"));
            String a1 = items.get(position).getString("a1");
            if (!TextUtils.isEmpty(a1)) {
                holder.answer1View.setText(a1);
                holder.answer1View.setVisibility(View.VISIBLE);
            }
            String a2 = items.get(position).getString("a2");
            if (!TextUtils.isEmpty(a2)) {
                holder.answer2View.setText(a2);
                holder.answer2View.setVisibility(View.VISIBLE);
            }
            String a3 = items.get(position).getString("a3");
            if (!TextUtils.isEmpty(a3)) {
                holder.answer3View.setText(a3);
                holder.answer3View.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up the four text views once per inflated row so that binding does not search the
         * view tree again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView questionView;
            TextView answer1View;
            TextView answer2View;
            TextView answer3View;

            public ItemViewHolder(View itemView) {
                super(itemView);
                questionView = itemView.findViewById(ViewIds.QUESTION_TEXT);
                answer1View = itemView.findViewById(ViewIds.ANSWER1);
                answer2View = itemView.findViewById(ViewIds.ANSWER2);
                answer3View = itemView.findViewById(ViewIds.ANSWER3);
            }
        }
    }
}
