package com.melmemex.videodownloader.e;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.a.RepostAdapter;
import com.melmemex.videodownloader.c.BaseFragment;
import com.melmemex.videodownloader.g.DownloadItem;

import java.util.ArrayList;

/**
 * Lists stored posts from the app database. When there are none, the list is swapped for an
 * empty-state layout.
 */
public class RepostListFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private ArrayList<DownloadItem> items;
    private RepostAdapter adapter;
    private RelativeLayout emptyLayout;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    /**
     * Needs recyclerView and emptyLayout, so it may only run after setupViews has looked them up.
     */
    private void initViews()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(k()));
        items = new ArrayList<>();
        items.addAll(AppInsta.getInstance().getDbHelper().getPosts());
        adapter = new RepostAdapter(i(), 0);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        // Exactly one of the list and the empty-state layout is visible.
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
     * Repeats initViews' reload and visibility logic. On an exception, the trace is printed and
     * the views keep their previous visibility.
     */
    void loadItems()
    {

        try
        {
            items.clear();
            items.addAll(AppInsta.getInstance().getDbHelper().getPosts());
            adapter.clearItems();
            adapter.setItems(items);
            adapter.e();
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
        recyclerView = (RecyclerView) findView(R.id.rvpostlist, rootView);
        emptyLayout = (RelativeLayout) findView(R.id.rlnopostdownloades, rootView);
        initViews();
    }

    @Override
    public void c(boolean hidden)
    {
        super.c(hidden);
        // The reload depends on q(), not on the hidden argument.
        if (!q())
            loadItems();
    }

    @Override
    public void t()
    {
        super.t();
        // Reloads on every call. Analytics failures are ignored.
        loadItems();

        try
        {
            AppInsta.getInstance().getTracker().a("Repost Screen");
            AppInsta.getInstance().getTracker().a(new com.google.android.gms.analytics.e.c_2().a());
        }
        catch (Exception e)
        {

        }
    }
}
