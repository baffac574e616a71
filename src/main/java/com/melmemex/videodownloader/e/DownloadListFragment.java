/*
 * Shows the pending downloads stored in the app database as a list. A tap starts one download, and
 * a background task starts all of them; DownloadService broadcasts then update each row's status.
 * refreshList reloads items in place from getPending, overlays any live status DownloadManager
 * holds for the same URL, and redraws; it runs when the activity is created, on each resume and
 * whenever the fragment is shown. The download-all button's own text records whether it currently
 * starts or pauses. The receiver is registered in onResume, removed in onPause, and relies on
 * broadcast positions matching indexes into items.
 */
package com.melmemex.videodownloader.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.a.DownloadListAdapter;
import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.f.ItemClickListener;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.service.DownloadService;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends Fragment implements View.OnClickListener, ItemClickListener<DownloadItem>
{
    RecyclerView recyclerView;

    DownloadProgressReceiver receiver;

    /**
     * Created in onActivityCreated and handed to the adapter. refreshList refills it in place, and
     * the receiver indexes it by broadcast position.
     */
    private List<DownloadItem> items;
    private DownloadListAdapter adapter;
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00");

    private CustomTextview emptyView;
    private CustomButton downloadAllButton;


    /**
     * Starts one item through DownloadService. onItemClick passes the adapter index and uses the
     * download URL as the tag.
     */
    private void startDownload(int index, String tag, DownloadItem downloadItem)
    {
        DownloadService.download(getContext(), index, tag, downloadItem);
    }

    /**
     * Needs onActivityCreated to have run, since items and adapter are null until then.
     */
    private void refreshList()
    {
        items.clear();
        items.addAll(AppInsta.getInstance().getDatabase().getPending());

        for(DownloadItem item : items){
            // Live state from DownloadManager wins over the stored status. Items it does not know
            // keep the status read from the database.
            DownloadInfo existing = DownloadManager.getInstance().getDownloadInfo(item.getDownloadUrl());
            if(existing != null){
                item.setStatus(existing.getStatus());
            }
        }
        // Exactly one of the download-all button and the empty text is visible; zero rows show
        // only the empty text.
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

        adapter.notifyDataSetChanged();
    }


    private void registerReceiver()
    {
        // A new receiver is made on every resume, and the field then points at the one onPause
        // will unregister.
        receiver = new DownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD_BROAD_CAST);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver()
    {
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.download_fragment, container, false);

        // Only views are looked up here. The adapter and list are created in onActivityCreated,
        // which runs after this method.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        downloadAllButton = (CustomButton) rootView.findViewById(R.id.btndownloadall);
        emptyView = (CustomTextview) rootView.findViewById(R.id.tvnodownloadedpending);

        downloadAllButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, final int index, DownloadItem item)
    {
        // The index becomes the row position the receiver later reads, and the download URL serves
        // as the tag.
        startDownload(index, item.getDownloadUrl(), item);
    }

    /**
     * Applies the same visibility rule as refreshList to the current items without reloading them.
     */
    @Override
    public void onClearSelection()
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
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Reloads only on becoming visible; hiding leaves the list as it is.
        if (!hidden)
            refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // recyclerView was found in onCreateView, which runs before this callback. items must
        // exist before refreshList below touches it.
        adapter = new DownloadListAdapter();
        adapter.setOnItemClickListener(this);
        items = new ArrayList<>();
        adapter.setItems(items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshList();

    }


    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.btndownloadall:

                // The button text is the toggle state. Text matching download_all, ignoring case,
                // starts every pending row and flips the button to pause_all. Text matching
                // pause_all pauses everything and flips it back. Any other text does nothing.
                if (downloadAllButton.getText().toString().equalsIgnoreCase(getString(R.string.download_all)))
                {
                    new DownloadAllTask().execute();
                    downloadAllButton.setText(getString(R.string.pause_all));
                    downloadAllButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_button_pause_all));
                }
                else if (downloadAllButton.getText().toString().equalsIgnoreCase(getString(R.string.pause_all)))
                {
                    DownloadService.pauseAll(AppInsta.getInstance());
                    downloadAllButton.setText(getString(R.string.download_all));
                    downloadAllButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_button_download_all));
                }
                break;
        }


    }

    /**
     * Queues a download for each copied row in list order from a background thread, passing the
     * row's index as its position.
     */
    class DownloadAllTask extends AsyncTask<Void, Void, Void>
    {
        // Taken on the main thread, since refreshList clears and refills items while the loop runs.
        private final List<DownloadItem> rows = new ArrayList<>(items);

        @Override
        protected Void doInBackground(Void... voids)
        {
            // An exception from any call ends the loop, so later rows are not started, and the
            // catch below discards it.
            try
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    DownloadItem item = rows.get(i);
                    // i + 1 is integer addition done before the concatenation. Row 0 named "clip"
                    // gets the id "1clip" and row 4 gets "5clip". i itself is the position later
                    // echoed back as extra_position.
                    DownloadService.download(getContext(), i, i + 1 + item.getTitle(), item);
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
    public void onResume()
    {
        super.onResume();

        // Broadcasts reach this fragment only between this registration and the unregister in onPause().
        registerReceiver();
        // Reloads on every resume, so status changes made while paused are read again from the
        // database and DownloadManager.
        refreshList();

        try
        {
            // Screen-tracking errors are caught and dropped, so they never interrupt the resume.
            AppInsta.getInstance().getTracker().setScreenName("Download Screen");
            AppInsta.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver();
    }

    /**
     * Copies the status from each download broadcast onto the row at its position and redraws the
     * whole list.
     */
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
                    case DownloadService.ACTION_DOWNLOAD_BROAD_CAST:
                        // -1 is the default when extra_position is absent. Such broadcasts are
                        // dropped, and so are ones without an item.
                        int position = intent.getIntExtra("extra_position", -1);
                        final DownloadItem item = intent.getParcelableExtra("extra_app_info");
                        if (item == null)
                            return;
                        if (position == -1)
                            return;
                        // position is used directly as an index into items, and a position outside
                        // the list throws so the catch below drops the broadcast. For example,
                        // position 3 while items holds three rows (0 to 2) is ignored.
                        final DownloadItem model = items.get(position);
                        // Only the status is copied; the row's other fields stay as refreshList
                        // loaded them.
                        model.setStatus(item.getStatus());
                        adapter.notifyDataSetChanged();
                        break;
                }

            }
            catch (Exception e)
            {

            }

        }
    }
}
