/*
 * Shows a list of game sessions in a RecyclerView, pairing each SessionMeta in models with the
 * GameItem at the same index in states. Each bind first resets every view of the recycled holder.
 * It then shows a state-dependent snapshot for a fixed item, or the bonus status and a detail
 * button for an editable one. Clicks go back to the GameActionListener with the item's user id and
 * session data, and holder sizing is worked out once, when the holder is built.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.v2.widget.CrossSnapPreview;

import app.res.ids.ViewIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;

import app.puzzle.SessionMeta;
import app.puzzle.util.CommonUtils;

import java.util.List;

public class GameAdapter
        extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    /**
     * Must stay index-aligned with models and be at least as long, since bindItem reads both lists
     * at each position while the count comes only from models.
     */
    private List<GameItem> states;
    private List<SessionMeta> models;
    private GameActionListener callback;

    public GameAdapter(List<SessionMeta> models, List<GameItem> states, GameActionListener callback) {
        this.models = models;
        this.states = states;
        this.callback = callback;
    }

    /**
     * Listeners created here capture the bind-time position, so they read states at that index
     * when clicked.
     */
    public void bindItem(final GameViewHolder holder, final int position) {
        final SessionMeta meta = models.get(position);
        final Context context = holder.itemView.getContext();
        holder.titleText.setText(states.get(position).name);
        holder.snapshotView.setViewSnap(meta.getViewStamp());
        // Recycled holders keep the last binding's visibility, listeners and text, so everything
        // is reset before the branches below set only what applies.
        holder.leftCell.setVisibility(View.GONE);
        holder.rightCell.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.GONE);
        holder.rightCell.setOnClickListener(null);
        holder.statusText.setText(null);
        holder.hintText.setText("");
        holder.actionButton.setOnClickListener(null);
        holder.snapshotView.setOnClickListener(null);
        holder.snapshotView.setClickable(false);
        holder.snapshotView.setShowState(false);
        holder.itemView.setBackgroundColor(0);
        // Each state picks a different code for setGameState (1 gives 2000, 0 gives 2001, 2 gives
        // 2002); any other state leaves the state overlay hidden.
        if (!states.get(position).editable) {
            if    (states.get(position).state == 1) {
                holder.snapshotView.setGameState(2000);
                holder.snapshotView.setShowState(true);
            } else if (states.get(position).state == 0) {
                holder.snapshotView.setGameState(2001);
                holder.snapshotView.setShowState(true);
                holder.snapshotView.setClickable(true);
                holder.snapshotView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // canFetchNext is false only for the last row: with five items, position 4
                        // passes false and positions 0 to 3 pass true.
                        callback.onPlayClick(states.get(position).userId, meta, position < states.size() - 1);
                    }
                });
                holder.hintText.setText(CommonUtils.getInstance().formatSummary(context, meta));
            } else if (states.get(position).state == 2) {
                holder.snapshotView.setGameState(2002);
                holder.snapshotView.setShowState(true);
                holder.hintText.setText(CommonUtils.getInstance().formatSummary(context, meta));
            }
        }
        if (states.get(position).editable) {
            holder.leftCell.setVisibility(View.VISIBLE);
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.rightCell.setOnClickListener(null);
            holder.actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    callback.onDetailClick(states.get(position).userId, meta);
                }
            });
            String status = context.getString(StringRes.bonusTitle)
                    + " " + CommonUtils.getInstance().localizeInt(meta.getBns(), context);
            holder.statusText.setText(status);
        }
        // Requests a redraw of the snapshot after its game state and visibility may have changed.
        holder.snapshotView.postInvalidate();
        // Tint odd rows
        if (position % 2 != 0) {
            // Positions 1, 3, 5 and so on get this color; even rows keep the color 0 set in the
            // reset above.
            holder.itemView.setBackgroundColor(0x12212121);
        }
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView statusText;
        TextView hintText;
        CrossSnapPreview snapshotView;
        View rightCell;
        View leftCell;
        View bottomBar;
        View actionButton;


        public GameViewHolder(android.view.View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.gameTitleText);
            snapshotView = (CrossSnapPreview) itemView.findViewById(ViewIds.crossSnapPreview);
            statusText = (TextView) itemView.findViewById(ViewIds.gameStatusText);
            hintText = (TextView) itemView.findViewById(ViewIds.gameHintText);
            leftCell = itemView.findViewById(ViewIds.gameLeftCell);
            rightCell = itemView.findViewById(ViewIds.gameRightCell);
            bottomBar = itemView.findViewById(ViewIds.gameBottomBar);
            actionButton = itemView.findViewById(ViewIds.gameActionButton);
            // The square side for the snapshot and left cell is the screen width divided by 1.618;
            // on a 1080-pixel-wide screen that is 667 pixels after truncation.
            int width = (int) (itemView.getContext().getResources().getDisplayMetrics().widthPixels / 1.618f);
            snapshotView.getLayoutParams().width = width;
            snapshotView.getLayoutParams().height = width;
            leftCell.getLayoutParams().width = width;
            leftCell.getLayoutParams().height = width;
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = android.view.LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.itemGameSession, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null models list shows no rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface GameActionListener {
        void onPlayClick(String userId, SessionMeta meta, boolean canFetchNext);

        void onDetailClick(String userId, SessionMeta meta);
    }

    /**
     * Only state can change after construction; a new value shows once the row is bound again.
     */
    public static class GameItem {
        final String userId;
        final boolean editable;
        final String name;

        public GameItem(int state, String userId, String name, boolean editable) {
            this.state = state;
            this.userId = userId;
            this.name = name;
            this.editable = editable;
        }

        public int getState() {
            return state;
        }

        public void setState(int newState) {
            state = newState;
        }

        int state;
    }
}
