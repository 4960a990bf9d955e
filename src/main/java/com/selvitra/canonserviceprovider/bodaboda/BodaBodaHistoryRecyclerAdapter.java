/*
 * Fills the history RecyclerView. onCreateViewHolder inflates bodaboda_history_list_item, and the
 * ViewHolder finds the rideId, time and destination TextViews once. onBindViewHolder writes the
 * item at each position into them whenever a row is shown or reused. The list is the caller's own,
 * not a copy, and getItemCount reads its current size, so the caller must notify the adapter after
 * changing it.
 */
package com.selvitra.canonserviceprovider.bodaboda;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitra.canonserviceprovider.R;

import java.util.List;

/**
 * One row a ride: its id, date and destination.
 */
public class BodaBodaHistoryRecyclerAdapter extends RecyclerView.Adapter<BodaBodaHistoryRecyclerAdapter.ViewHolder> {
    private List<BodaBodaHistoryListItem> listItems;
    private Context context;

    public BodaBodaHistoryRecyclerAdapter(List<BodaBodaHistoryListItem> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bodaboda_history_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BodaBodaHistoryListItem listItem = listItems.get(position);
        // Every field is set on each bind, because a recycled holder still carries the texts of
        // its previous row.
        holder.rideId.setText(listItem.getRideId());
        holder.time.setText(listItem.getTime());
        holder.destination.setText(listItem.getDestination());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rideId;
        public TextView time;
        public TextView destination;

        public ViewHolder(View itemView) {
            super(itemView);
            rideId = itemView.findViewById(R.id.rideId);
            time = itemView.findViewById(R.id.time);
            destination = itemView.findViewById(R.id.destination);
        }
    }
}
