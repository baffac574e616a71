/*
 * Binds each DownloadItem of the caller's list to a row showing its title and a status word, and
 * reports taps to the listener.
 */
package com.melmemex.videodownloader.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.f.ItemClickListener;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.util.List;

/**
 * Rows of queued items with their title and status. The list is the caller's own, so its changes
 * show after a notify.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadHolder> {

    /**
     * Indexed by the status: the stored 0 and 1, then DownloadInfo's.
     */
    private static final String[] statusNames = {"Pending", "Downloaded", "Connecting", "Downloading", "Paused", "Failed"};

    /**
     * Null until setItems is called; until then the adapter shows no rows.
     */
    private List<DownloadItem> items;
    private ItemClickListener<DownloadItem> listener;

    public void setItems(List<DownloadItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener<DownloadItem> listener) {
        this.listener = listener;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(final DownloadHolder holder, int position) {
        // Each bind replaces the click listener, so a tap always reports the item most recently
        // bound to that row.
        final DownloadItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The status picks its word by index; for example, 3 gives "Downloading". Only 0 to 5 have
        // words.
        holder.statusView.setText(statusNames[item.getStatus()]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it follows rows that have
                // moved since; RecyclerView gives -1 for a row already removed. A listener must be
                // set before the first tap.
                listener.onItemClick(v, holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class DownloadHolder extends RecyclerView.ViewHolder {
        CustomTextview titleView;
        CustomTextview statusView;

        DownloadHolder(View itemView) {
            super(itemView);
            titleView = (CustomTextview) itemView.findViewById(R.id.tvdownloadtitle);
            statusView = (CustomTextview) itemView.findViewById(R.id.tvdownloadstatus);
        }
    }
}
