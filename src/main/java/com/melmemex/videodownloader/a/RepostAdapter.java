/*
 * Shows each saved post as a row with its picture, loaded by Picasso from imageUrl, and its title
 * as the credit. A tap parcels the item into the intent that starts RepostDetailActivity.
 */
package com.melmemex.videodownloader.a;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.activity.RepostDetailActivity;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.util.ArrayList;

/**
 * Rows of saved posts with their picture and credit; a tap opens the repost screen.
 */
public class RepostAdapter extends RecyclerView.Adapter<RepostAdapter.PostHolder> {

    private final Context context;
    /**
     * Owned by the adapter: setItems copies the given elements in, so later changes to the
     * caller's list don't show here.
     */
    private final ArrayList<DownloadItem> items = new ArrayList<>();

    public RepostAdapter(Context context, int type) {
        this.context = context;
    }

    public void setItems(ArrayList<DownloadItem> items) {
        // Appends rather than replaces, so swapping the contents takes clearItems first. Neither
        // method notifies the adapter, so the caller must do that afterwards.
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repost, parent, false));
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        final DownloadItem item = items.get(position);
        // Picasso loads off the main thread and drops an earlier pending load into the same view,
        // so a recycled row doesn't show an old picture late.
        Picasso.with(context).load(item.getImageUrl()).into(holder.pictureView);
        holder.creditView.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RepostDetailActivity.class);
                // The detail screen gets a parcelled copy under "instaModel", so changes it makes
                // to the item don't reach this list.
                intent.putExtra("instaModel", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        CustomTextview creditView;

        PostHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.ivpostpicture);
            creditView = (CustomTextview) itemView.findViewById(R.id.tvpostcredit);
        }
    }
}
