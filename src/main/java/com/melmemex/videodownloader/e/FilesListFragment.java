/*
 * Hosts two tabs, downloaded videos and pictures, in a ViewPager tied to a TabLayout, and reloads
 * one of them when DownloadService reports a download. setupViews, given the inflated root,
 * creates both child fragments and keeps references so the receiver can reach them. The receiver
 * is registered in onResume and unregistered in onPause. It chooses which tab to reload by the
 * broadcast item's file type.
 */
package com.melmemex.videodownloader.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.adapter.MediaPagerAdapter;
import com.melmemex.videodownloader.c.BaseFragment;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.service.DownloadService;

public class FilesListFragment extends BaseFragment
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageGalleryFragment galleryFragment;
    private DownloadedVideosFragment videosFragment;
    private TabReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fileslist_activity, container, false);
    }

    @Override
    public void setupViews(View rootView)
    {
        // These are the same instances TabReceiver later reloads, so replacing them here also
        // changes which fragments it reaches.
        galleryFragment = new ImageGalleryFragment();
        videosFragment = new DownloadedVideosFragment();
        viewPager = (ViewPager) findView(R.id.viewpager, rootView);
        tabLayout = (TabLayout) findView(R.id.tabs, rootView);
        tabLayout.setupWithViewPager(viewPager);
        // getChildFragmentManager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        MediaPagerAdapter adapter = new MediaPagerAdapter(getChildFragmentManager());
        adapter.addFragment(videosFragment, getString(R.string.videos));
        adapter.addFragment(galleryFragment, getString(R.string.pictures));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Only logs the new hidden state; unlike the sibling lists, no reload happens here.
        Log.e("onHiddenChanged", "" + hidden);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // TabReceiver receives broadcasts only between this call and the unregister in onPause().
        registerReceiver();

    }

    private void unregisterReceiver()
    {
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void registerReceiver()
    {
        // A fresh receiver is made on each resume, and the field then points at the one onPause
        // will unregister.
        receiver = new TabReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD_BROAD_CAST);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver();
    }

    /**
     * Routes each download broadcast to the tab that shows its file type.
     */
    class TabReceiver extends BroadcastReceiver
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
                        int position = intent.getIntExtra("extra_position", -1);
                        final DownloadItem item = intent.getParcelableExtra("extra_app_info");
                        if (item == null)
                            return;
                        // position is not otherwise used here, but a missing one still drops the
                        // broadcast, as in DownloadListFragment.
                        if (position == -1)
                            return;
                        // Only the exact, case-sensitive value "image" reloads the gallery, so
                        // "Image" or any other value reloads the videos tab. A null type throws
                        // and is dropped by the catch below.
                        if (item.getFileType().equals("image"))
                        {
                            // reloadItems catches its own errors, for example when the gallery's
                            // view has not been created yet.
                            galleryFragment.reloadItems();
                        }
                        else
                        {
                            videosFragment.reloadVideos();
                        }
                        break;
                }

            }
            catch (Exception e)
            {

            }

        }
    }


}
