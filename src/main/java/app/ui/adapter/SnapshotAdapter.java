/*
 * Lists review documents from Firestore as large previews, converting each to a PuzzleReview on
 * bind. The first digit of the review's stamp chooses the title text and which extra buttons
 * appear. The details button always reports the review and its document id to the
 * SnapshotListener. The preview side is fixed when the holder is created, from the screen width
 * less a margin on each side.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.talmelio.v2.widget.CrossSnapPreview;

import app.res.ids.ViewIds;
import app.res.ids.StringRes;
import app.res.ids.LayoutIds;

import app.puzzle.PuzzleReview;
import app.puzzle.util.CommonUtils;

import listener.SnapshotListener;

import java.util.List;

public class SnapshotAdapter
        extends RecyclerView.Adapter<SnapshotAdapter.PreviewViewHolder> {

    private List<DocumentSnapshot> items;
    private SnapshotListener listener;

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CrossSnapPreview preview;
        TextView titleText;
        View retryButton;
        View infoButton;
        View detailsButton;

        /**
         * size is the square side in pixels worked out in onCreateViewHolder; it is truncated to
         * an int.
         */
        PreviewViewHolder(View cardView, float size) {
            super(cardView);
            rootView = cardView;
            preview = (CrossSnapPreview) rootView.findViewById(ViewIds.crossSnapPreview);
            preview.getLayoutParams().width = (int) size;
            preview.getLayoutParams().height = (int) size;
            titleText = (TextView) rootView.findViewById(ViewIds.reviewStatusText);
            retryButton = rootView.findViewById(ViewIds.reviewRetryButton);
            infoButton = rootView.findViewById(ViewIds.reviewInfoButton);
            detailsButton = rootView.findViewById(ViewIds.reviewDetailsButton);
        }
    }

    public SnapshotAdapter(List<DocumentSnapshot> items, SnapshotListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void bindPreview(final PreviewViewHolder holder, final int position) {
        final DocumentSnapshot snapshot = items.get(position);
        final PuzzleReview review = snapshot.toObject(PuzzleReview.class);
        // The snapshot string is split on the letter X, and the parts are passed as the preview
        // cells.
        holder.preview.setPreviewCells(review.getSnapshot().split("X"));
        holder.preview.setViewSnap(snapshot.getLong("viewStamp"));
        // The first digit of the stamp selects the status shown
        int code = Integer.valueOf(String.valueOf(review.getStamp()).substring(0, 1));
        // Both optional buttons are hidden first because holders are reused; only codes 3 and 5
        // show one again.
        holder.retryButton.setVisibility(View.GONE);
        holder.infoButton.setVisibility(View.GONE);
        holder.detailsButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                listener.onReviewDetails(review, snapshot.getId());
            }
        });
        Context context = holder.rootView.getContext();
        // Codes 1 and 4 share the default title; a first digit outside 1 to 5 sets no title here.
        switch (code) {
            case 1: {
                holder.titleText.setText(StringRes.reviewStatusDefault);
            }
            break;
            case 2: {
                holder.titleText.setText(StringRes.reviewStatusAlternate);
            }
            break;
            case 3: {
                // Stays empty if the cell text cannot be built, so the title then ends in an empty
                // second line.
                String bonusTxt = "";
                holder.infoButton.setVisibility(View.VISIBLE);
                holder.infoButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // The bonus is read when the button is tapped, not at bind time.
                        String bonus = context.getString(StringRes.bonusLabel) + " : " + CommonUtils.getInstance().localizeLong(review.getBravo(), context);
                        Toast.makeText(context, bonus, Toast.LENGTH_SHORT).show();
                    }
                });
                try {
                    // chap holds a zero-based row and column joined by X; for 4X7 the text shows
                    // row 5 and column 8, each localized.
                    int row = Integer.valueOf(review.getChap().split("X")[0]) + 1;
                    int col = Integer.valueOf(review.getChap().split("X")[1]) + 1;
                    String rowText = CommonUtils.getInstance().localizeInt(row, context);
                    String colText = CommonUtils.getInstance().localizeInt(col, context);
                    bonusTxt = "(" + context.getString(StringRes.rowLabel) + " - " + rowText + " " + context.getString(StringRes.columnLabel) + " - " + colText + ")";
                } catch (Exception e) {
                    // A malformed chap, such as one without X or with non-digits, is reported to
                    // Crashlytics instead of failing the bind.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                holder.titleText.setText(context.getString(StringRes.reviewStatusWithCell) + "\n" + bonusTxt);
            }
            break;
            case 4: {
                holder.titleText.setText(StringRes.reviewStatusDefault);
            }
            break;
            case 5: {
                holder.titleText.setText(StringRes.reviewStatusRetry);
                // Retry shows only for code 5 and forwards to onRetry with no item data.
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onRetry();
                    }
                });
            }
            break;
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.itemSnapshotPreview, parent, false);
        // The 16 dp margin is subtracted once for each side; with a 48-pixel margin on a
        // 1080-pixel screen the preview side is 984 pixels.
        float margin = CommonUtils.dpToPx(parent.getResources(), 16);
        float size = parent.getResources().getDisplayMetrics().widthPixels - margin * 2;
        return new PreviewViewHolder(cardView, size);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        bindPreview(holder, position);
    }
}
