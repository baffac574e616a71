/*
 * Lists the downloads stored in the app database in a vertical RecyclerView and shows an empty
 * layout instead when there are none. setupViews finds the two views and then builds the adapter.
 * loadItems later refills the same list on resume and whenever the fragment is shown.
 */
package com.melmemex.videodownloader.e;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.a.RepostAdapter;
import com.melmemex.videodownloader.c.BaseFragment;
import com.melmemex.videodownloader.model.DownloadItem;

import java.util.ArrayList;

public class RepostListFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private ArrayList<DownloadItem> items;
    private RepostAdapter adapter;
    private RelativeLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    /**
     * Depends on setupViews having assigned recyclerView and emptyLayout, and is called only from
     * there.
     */
    private void initViews()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        items = new ArrayList<>();
        items.addAll(AppInsta.getInstance().getDatabase().getDownloads());
        adapter = new RepostAdapter(getActivity(), 0);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        // Exactly one of the list and the empty layout is visible.
        if (items.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills items in place, resets the adapter and reapplies the visibility rule. Failures are
     * printed and otherwise ignored; a call before setupViews, with items still null, fails at the
     * first step.
     */
    void loadItems()
    {

        try
        {
            items.clear();
            items.addAll(AppInsta.getInstance().getDatabase().getDownloads());
            adapter.clearItems();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            if (items.size() > 0)
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews(View rootView)
    {
        // Both lookups must come before initViews, which uses them.
        recyclerView = (RecyclerView) findView(R.id.rvpostlist, rootView);
        emptyLayout = (RelativeLayout) findView(R.id.rlnopostdownloades, rootView);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The reload depends on isHidden(), not on the hidden argument.
        if (!isHidden())
            loadItems();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so the list matches the database each time the screen returns.
        loadItems();

        try
        {
            AppInsta.getInstance().getTracker().setScreenName("Repost Screen");
            AppInsta.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {

        }
    }
}
