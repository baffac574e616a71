package com.melmemex.videodownloader.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.a.DownloadListAdapter;
import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.f.ItemClickListener;
import com.melmemex.videodownloader.g.DownloadItem;
import com.melmemex.videodownloader.service.DownloadService;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists pending downloads. Each row's stored status is overridden by the live DownloadInfo
 * whenever DownloadManager knows its URL. Broadcast updates then change single rows.
 */
public class DownloadListFragment extends i implements View.OnClickListener, ItemClickListener<DownloadItem>
{
    RecyclerView recyclerView;

    DownloadProgressReceiver receiver;

    private List<DownloadItem> items;
    private DownloadListAdapter adapter;
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00");

    private CustomTextview emptyView;
    private CustomButton downloadAllButton;


    private void startDownload(int index, String appId, DownloadItem downloadItem)
    {
        DownloadService.download(k(), index, appId, downloadItem);
    }

    /**
     * The same list object is cleared and refilled rather than replaced, so every holder of items
     * sees the new rows.
     */
    private void refreshList()
    {
        items.clear();
        items.addAll(AppInsta.getInstance().getDbHelper().getDownloads());

        // Rows with no live download keep the status loaded from the database.
        for(DownloadItem item : items){
            DownloadInfo existing = DownloadManager.getInstance().getDownloadInfo(item.getUrl());
            if(existing != null){
                item.setStatus(existing.getStatus());
            }
        }
        // The download-all button shows only when there is at least one row. Otherwise the empty
        // view takes its place.
        if (items.size() > 0)
        {
            downloadAllButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            downloadAllButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The adapter is notified once, after all statuses are merged.
        adapter.e();
    }


    private void registerReceiver()
    {
        receiver = new DownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        // This must match the action checked in DownloadProgressReceiver and in
        // FilesListFragment's TabReceiver.
        filter.addAction("com.melmemex.multithreaddownload.demo:action_download_broad_cast");
        android.support.v4.content.c_2.a(i()).a(receiver, filter);
    }

    private void unregisterReceiver()
    {
        // receiver stays null until registerReceiver has run, so nothing is unregistered before
        // then.
        if (receiver != null)
            android.support.v4.content.c_2.a(i()).a(receiver);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.download_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        downloadAllButton = (CustomButton) rootView.findViewById(R.id.btndownloadall);
        emptyView = (CustomTextview) rootView.findViewById(R.id.tvnodownloadedpending);

        downloadAllButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, final int index, DownloadItem item)
    {
        startDownload(index, item.getUrl(), item);
    }

    @Override
    public void onItemsChanged()
    {
        if (items.size() > 0)
        {
            downloadAllButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            downloadAllButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void c(boolean hidden)
    {
        super.c(hidden);
        // Reloads only when hidden is false.
        if (!hidden)
            refreshList();
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        // items and adapter are created here, so refreshList must not run before this method.
        // recyclerView must already be set by the inflating method.
        super.d(savedInstanceState);

        adapter = new DownloadListAdapter();
        adapter.setOnItemClickListener(this);
        items = new ArrayList<>();
        adapter.setItems(items);

        recyclerView.setLayoutManager(new LinearLayoutManager(k()));
        recyclerView.setAdapter(adapter);

        refreshList();

    }


    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.btndownloadall:

                // The button's label doubles as its state. The download-all label starts every
                // row, and the pause-all label pauses everything. Any other label does nothing.
                if (downloadAllButton.getText().toString().equalsIgnoreCase(a(R.string.download_all)))
                {
                    // Downloads start on a background task. The label and background switch at
                    // once, before any download has begun.
                    new DownloadAllTask().execute();
                    downloadAllButton.setText(a(R.string.pause_all));
                    downloadAllButton.setBackground(android.support.v4.content.a_2.a(i(), R.drawable.drawable_button_pause_all));
                }
                else if (downloadAllButton.getText().toString().equalsIgnoreCase(a(R.string.pause_all)))
                {
                    DownloadService.pauseAll(AppInsta.getInstance());
                    downloadAllButton.setText(a(R.string.download_all));
                    downloadAllButton.setBackground(android.support.v4.content.a_2.a(i(), R.drawable.drawable_button_download_all));
                }
                break;
        }


    }

    class DownloadAllTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Any exception ends the loop silently, so later rows are not started.
                for (int i = 0; i < items.size(); i++)
                {
                    DownloadItem appInfo = items.get(i);
                    // i + +1 is integer addition done before the concatenation. Row 0 named "clip"
                    // gets the id "1clip" and row 4 gets "5clip". i itself is the position later
                    // echoed back as extra_position.
                    DownloadService.download(k(), i, i + +1 + appInfo.getName(), appInfo);
                    Log.e("index", "" + i);
                }
            }
            catch (Exception e)
            {

            }
            return null;
        }
    }


    @Override
    public void t()
    {
        super.t();

        // Broadcasts reach this fragment only between this registration and the unregister in u().
        registerReceiver();
        refreshList();

        try
        {
            // Analytics failures are swallowed so they cannot stop the screen from loading.
            AppInsta.getInstance().getTracker().a("Download Screen");
            AppInsta.getInstance().getTracker().a(new com.google.android.gms.analytics.e.c_2().a());
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void u()
    {
        super.u();
        unregisterReceiver();
    }

    class DownloadProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                final String action = intent.getAction();
                if (action == null)
                    return;
                switch (action)
                {
                    case "com.melmemex.multithreaddownload.demo:action_download_broad_cast":
                        // position indexes items, and -1 means the extra was missing. An
                        // out-of-range index throws and is swallowed by the catch below.
                        int position = intent.getIntExtra("extra_position", -1);
                        final DownloadItem appInfo = intent.getParcelableExtra("extra_app_info");
                        if (appInfo == null)
                            return;
                        if (position == -1)
                            return;
                        final DownloadItem model = items.get(position);
                        // Only the status is copied from the broadcast item. Every other field of
                        // the row keeps its loaded value.
                        model.setStatus(appInfo.getStatus());
                        adapter.e();
                        break;
                }

            }
            catch (Exception e)
            {

            }

        }
    }
}
