/*
 * Binds saved media to grid cells and keeps a selection over them. A tap in selection mode flips
 * the cell's flag, and every tap and long press is also reported to the listener, which decides
 * what to do with the item. After each change the adapter rebinds all cells, so the check marks
 * match the items' selected flags.
 */
package com.melmemex.videodownloader.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.f.ItemActionListener;
import com.melmemex.videodownloader.model.DownloadItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of saved media, each with its picture: a picture's file, or the display picture of a
 * video. A long press starts selection mode; in it a tap toggles the cell.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MediaHolder> {

    private final Context context;
    private final ItemActionListener listener;
    /**
     * Owned by the adapter. setItems appends the given elements, so replacing the contents takes
     * clearItems, then setItems, then refresh.
     */
    private final ArrayList<DownloadItem> items = new ArrayList<>();
    /**
     * Only a long press or setSelectionMode turns this on; setSelectionMode(true) selects no cell
     * by itself.
     */
    private boolean selectionMode = false;

    public VideoAdapter(Context context, int type, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<DownloadItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the list itself, not a copy. The caller sees the selected flags, and its own changes
     * reach the grid after a refresh.
     */
    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode unselects every cell.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            for (DownloadItem item : items)
                item.setSelected(false);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        final DownloadItem item = items.get(position);
        File file = new File(item.getFilePath());
        // The file is shown only for a picture saved on disk. The type check is exact, so "Image",
        // a video or a missing file all fall back to imageUrl.
        if (item.getFileType().equals("image") && file.exists())
            Picasso.with(context).load(file).into(holder.pictureView);
        else
            Picasso.with(context).load(item.getImageUrl()).into(holder.pictureView);
        holder.selectedView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                }
                // Called both in and out of selection mode, after the toggle, so the listener sees
                // the new selected flag.
                listener.onItemClick(item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Also runs when already in the mode: the pressed cell is selected, not toggled.
                // Returning true keeps a tap from following the long press.
                selectionMode = true;
                item.setSelected(true);
                notifyDataSetChanged();
                listener.onItemLongClick(item);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        ImageView selectedView;

        MediaHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.ivmedia);
            selectedView = (ImageView) itemView.findViewById(R.id.ivselected);
        }
    }
}
