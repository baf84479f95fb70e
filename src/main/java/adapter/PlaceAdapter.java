/*
 * Shows each place snapshot's "bng" and "eng" fields in the platform one-line row. A click reports
 * the holder's adapter position read at click time, not the position it was bound at, so the value
 * follows later inserts and removals without a rebind. The adapter never changes the list itself.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

/**
 * The places to pick from: each place document's Bengali and English name. A tap tells the
 * listener the place's position.
 */
public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceHolder> {

    public interface OnPlaceClickListener {
        void onPlaceClick(int position);
    }

    private final List<DocumentSnapshot> places;
    private final OnPlaceClickListener listener;

    public PlaceAdapter(List<DocumentSnapshot> places, OnPlaceClickListener listener) {
        this.places = places;
        this.listener = listener;
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView name;

        PlaceHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaceHolder holder, int position) {
        DocumentSnapshot place = places.get(position);
        // get returns an Object, so a missing field is concatenated as "null".
        holder.name.setText(place.get("bng") + " (" + place.get("eng") + ")");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the item is removed
                // but the layout is not yet updated; the listener receives that value as is.
                listener.onPlaceClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }
}
