/*
 * Binds a list of help entries to the platform two-line row. A Map entry fills the title and text
 * from its "title" and "text" keys; any other entry is shown as its string form with an empty
 * second line. A null list counts as empty.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * The help entries of the help file, each an object with a "title" and a "text", shown one under
 * the other.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpHolder> {

    private final List items;

    public HelpAdapter(List items) {
        this.items = items;
    }

    static class HelpHolder extends RecyclerView.ViewHolder {
        final TextView title, text;

        HelpHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            text = view.findViewById(android.R.id.text2);
        }
    }

    @Override
    public HelpHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Map) {
            // String.valueOf turns a missing key into the text "null".
            holder.title.setText(String.valueOf(((Map) item).get("title")));
            holder.text.setText(String.valueOf(((Map) item).get("text")));
        } else {
            holder.title.setText(String.valueOf(item));
            // Cleared so a recycled holder does not keep an earlier entry's text.
            holder.text.setText(null);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
