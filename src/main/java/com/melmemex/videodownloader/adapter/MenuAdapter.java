/*
 * Shows the drawer's fixed list of seven localized titles and calls the listener with the tapped
 * row's title.
 */
package com.melmemex.videodownloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.widget.CustomTextview;

/**
 * The drawer's rows. A tap hands the row's title to the listener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {

    /**
     * Rows are told apart only by their text, so an implementation compares the title with the
     * same string resources.
     */
    public interface MenuItemListener {
        void onMenuItemSelected(String title);
    }

    private final String[] titles;
    private final MenuItemListener listener;

    public MenuAdapter(Context context, MenuItemListener listener) {
        this.listener = listener;
        // This order is the order of the rows. Because the listener gets text rather than a
        // position, reordering rows doesn't break a handler that compares against these strings.
        // The strings are resolved once here, so a locale change shows only in a new adapter.
        titles = new String[]{context.getString(R.string.home), context.getString(R.string.reposts),
                context.getString(R.string.queued_downloads), context.getString(R.string.share_app),
                context.getString(R.string.Rate_us), context.getString(R.string.feedback),
                context.getString(R.string.terms_of_usage)};
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final String title = titles[position];
        holder.titleView.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the title captured at bind, which for this fixed array is always that
                // row's own.
                listener.onMenuItemSelected(title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        CustomTextview titleView;

        MenuHolder(View itemView) {
            super(itemView);
            titleView = (CustomTextview) itemView.findViewById(R.id.tvmenutitle);
        }
    }
}
