/*
 * Fills a RecyclerView with ChatListItem rows. onCreateViewHolder inflates chat_list_item, and the
 * ViewHolder looks up its three TextViews once. onBindViewHolder then copies the item at a
 * position into them whenever a row is shown or reused. The adapter keeps the caller's list
 * itself, not a copy, so whoever changes that list must notify the adapter.
 */
package com.selvitra.canonserviceprovider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One row a chat message: its text, sender and time.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ViewHolder> {
    private List<ChatListItem> listItems;
    private Context context;

    public ChatRecyclerAdapter(List<ChatListItem> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params apply, while
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatListItem listItem = listItems.get(position);
        // All three texts are set on every bind because a recycled holder still shows the row it
        // held before.
        holder.chatMessage.setText(listItem.getChatMessage());
        holder.chatMessageSender.setText(listItem.getChatMessageSender());
        holder.chatTime.setText(listItem.getChatTime());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView chatMessage;
        public TextView chatMessageSender;
        public TextView chatTime;

        public ViewHolder(View itemView) {
            super(itemView);
            chatMessage = itemView.findViewById(R.id.chatMessage);
            chatMessageSender = itemView.findViewById(R.id.chatMessageSender);
            chatTime = itemView.findViewById(R.id.chatTime);
        }
    }
}
