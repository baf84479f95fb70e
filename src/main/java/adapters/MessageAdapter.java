/*
 * Binds GameNotification entries to item_message rows and forwards both taps to the
 * MessageListener. A row tap passes the message's type and extra; a delete tap passes its key and
 * current adapter position. The adapter never changes the list, so removing a row is up to the
 * listener. Every entry must be a GameNotification, or the cast fails at bind time.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.bongcrossword.R;

import java.util.List;

import callbacks.MessageListener;
import model.GameNotification;

/**
 * The inbox rows: each message's title and text. A tap opens the message's game, the delete
 * button removes it; both go to the listener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private final List messages;
    private final MessageListener listener;

    public MessageAdapter(List messages, MessageListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title, body;
        final View delete;

        MessageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.messageTitle);
            body = view.findViewById(R.id.messageBody);
            delete = view.findViewById(R.id.messageDelete);
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        // Final so the click listeners capture the entry bound now; a rebind replaces both
        // listeners.
        final GameNotification message = (GameNotification) messages.get(position);
        holder.title.setText(message.getTitle());
        holder.body.setText(message.getBody());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageOpened(message.getType(), message.getExtra());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at click time so it matches the list after earlier removals.
                listener.onMessageDeleted(message.getKey(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
