/*
 * Binds a mixed list in which only DocumentSnapshot entries become ranked rows. Each row's score
 * and badge come from the one string field named by scoreKey, and keyIndexes is looked up with
 * that string. A row's rank is the number of snapshots up to and including its position, replaced
 * by badge + 1 when the key is in keyIndexes. getItemCount caps the list at maxRows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.talmelio.bongcrossword.R;

import java.util.List;
import java.util.Map;

import app.puzzle.util.CommonUtils;

/**
 * The weekly merit list: rank, name and weekly score of each account document, at most
 * maxRows rows. The three best scores (keyIndexes maps their score keys to 0, 1, 2) get a gold,
 * silver or bronze rank badge. Other entries (a loading null, an ad) show an empty row.
 */
public class MeritAdapter extends RecyclerView.Adapter<MeritAdapter.MeritHolder> {

    /**
     * Indexed by the values of keyIndexes, so those values must be 0, 1 or 2.
     */
    private static final int[] BADGES = {0xFFFFC107, 0xFFB0BEC5, 0xFFD7955B};

    private final List merits;
    private final Map keyIndexes;
    private final int maxRows;
    private final String scoreKey;

    public MeritAdapter(List merits, Map keyIndexes, int maxRows, String scoreKey) {
        this.merits = merits;
        this.keyIndexes = keyIndexes;
        this.maxRows = maxRows;
        this.scoreKey = scoreKey;
    }

    static class MeritHolder extends RecyclerView.ViewHolder {
        final TextView rank, name, score;

        MeritHolder(View view) {
            super(view);
            rank = view.findViewById(R.id.meritRank);
            name = view.findViewById(R.id.meritName);
            score = view.findViewById(R.id.meritScore);
        }
    }

    @Override
    public MeritHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeritHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merit, parent, false));
    }

    @Override
    public void onBindViewHolder(MeritHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Object item = merits.get(position);
        // Reset on every bind because holders are recycled; otherwise a row could keep a badge
        // color from an earlier item.
        holder.rank.setBackgroundColor(0);
        if (!(item instanceof DocumentSnapshot)) {
            holder.rank.setText(null);
            holder.name.setText(item == null ? "…" : null);
            holder.score.setText(null);
            return;
        }
        DocumentSnapshot account = (DocumentSnapshot) item;
        // The score key is the week code followed by the six-digit score.
        String key = account.getString(scoreKey);
        Integer badge = (Integer) keyIndexes.get(key);
        int rank = 0;
        // Scans from 0 on every bind. Example: for [snapshot, null, snapshot] at position 2 the
        // rank is 2, because the null is not counted.
        for (int i = 0; i <= position; i++) {
            if (merits.get(i) instanceof DocumentSnapshot) {
                rank++;
            }
        }
        if (badge != null) {
            holder.rank.setBackgroundColor(BADGES[badge]);
            rank = badge + 1;
        }
        holder.rank.setText(CommonUtils.getInstance().localizeInt(rank, context));
        holder.name.setText(account.getString("fName") + " " + account.getString("lName"));
        // Reads the last six characters as a number. Example: a key ending "004250" gives 4250; a
        // missing or shorter key gives 0.
        int score = key == null || key.length() < 6 ? 0 : Integer.parseInt(key.substring(key.length() - 6));
        holder.score.setText(CommonUtils.getInstance().localizeInt(score, context));
    }

    @Override
    public int getItemCount() {
        return Math.min(merits.size(), maxRows);
    }
}
