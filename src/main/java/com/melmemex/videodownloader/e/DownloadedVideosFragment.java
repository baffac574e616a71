/*
 * Lists downloaded videos from the database in a three-column grid and deletes the ones the user
 * selects, both their database rows and their files, after a confirmation dialog. onCreateView
 * inflates the layout and initViews wires the views and the adapter, which reports taps back
 * through onItemClick and onItemLongClick. The flow for a delete runs onClick, then
 * showDeleteConfirmation, then deleteSelected, and ends in reloadVideos. reloadVideos leaves
 * selection mode, hides the options bar, re-reads the database and sets the empty-state view, and
 * it runs on every resume and whenever the fragment is shown again.
 */
package com.melmemex.videodownloader.e;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.activity.PlayerActivity;
import com.melmemex.videodownloader.activity.VideoAppTutorialActivity;
import com.melmemex.videodownloader.a.VideoAdapter;
import com.melmemex.videodownloader.f.ItemActionListener;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ItemActionListener so the adapter can hand taps and long presses on grid cells back
 * to this fragment.
 */
public class DownloadedVideosFragment extends Fragment implements View.OnClickListener, ItemActionListener {

    private RecyclerView recyclerView;
    /**
     * The fragment's own list of rows; reloadVideos clears and refills it and then passes it to
     * the adapter again.
     */
    private ArrayList<DownloadItem> videos;
    private VideoAdapter adapter;
    /**
     * Bar with the delete-all and cancel buttons, kept visible only while items are being
     * selected.
     */
    private RelativeLayout optionsLayout;
    private ImageView deleteAllButton, cancelButton;
    private RelativeLayout noVideosLayout;
    private CustomButton tutorialButton;

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.video_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void initViews()
    {
        optionsLayout = (RelativeLayout) rootView.findViewById(R.id.rloptions);
        deleteAllButton = (ImageView) rootView.findViewById(R.id.ivdeleteall);
        cancelButton = (ImageView) rootView.findViewById(R.id.ivcancel);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The application context is used for the grid, which has three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(AppInsta.getInstance(), 3));
        videos = new ArrayList<>();
        // First load only; the empty-state view is not set here, because reloadVideos sets it and
        // onResume calls it right after.
        videos.addAll(AppInsta.getInstance().getDatabase().getVideos());
        // This fragment is passed as the listener, so item taps reach onItemClick and
        // onItemLongClick.
        adapter = new VideoAdapter(AppInsta.getInstance(),0,this);
        adapter.setItems(videos);
        noVideosLayout = (RelativeLayout) rootView.findViewById(R.id.rlnovideodownloaded);
        tutorialButton = (CustomButton) rootView.findViewById(R.id.btnwatchtutorial);

        tutorialButton.setOnClickListener(this);

        // Makes the options bar visibility match the adapter's selection mode at the moment the
        // view is built.
        if(adapter.isSelectionMode())
        {
            setOptionsVisible(View.VISIBLE);
        }
        else{
            setOptionsVisible(View.GONE);
        }
        recyclerView.setAdapter(adapter);

        deleteAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showDeleteConfirmation()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation,null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The title bar is removed before the dialog is shown, which is the point where its window
        // content gets set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // Starts from the window's current attributes so that setting them back changes only
            // the width and height.
            wmlp.copyFrom(window.getAttributes());
        }
        // Full screen width, with height set by the confirmation layout.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null) {
            window.setAttributes(wmlp);
        }
        // A transparent window background leaves only the inflated layout's own background on
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        CustomTextview tvYes = (CustomTextview) layout.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview tvNo = (CustomTextview) layout.findViewById(R.id.dialog_warning_tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed first, and then the delete and list reload run.
                dialog.dismiss();
                deleteSelected();

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteSelected()
    {
        // Goes through the adapter's items and acts only on those marked selected; items that are
        // not selected are left alone.
        ArrayList<DownloadItem> selecteditems = adapter.getItems();
        if (selecteditems != null)
        {
            for (DownloadItem item : selecteditems)
            {
                if (item.isSelected())
                {
                    // The row is removed before the file is touched, so if deleting the file fails
                    // the row is already gone and the error is only logged.
                    AppInsta.getInstance().getDatabase().deleteVideo(item);
                    try{
                        File file = new File(item.getFilePath());
                        // The result of delete() is not checked, and a missing file is skipped
                        // without any error.
                        if (file.exists())
                            file.delete();
                    }
                    catch (Exception e)
                    {
                        Log.e("Delete",e.toString());
                    }

                }
            }
        }
        // Runs even when nothing was selected, so confirming with no selection still ends
        // selection mode and re-reads the list.
        reloadVideos();
    }


    @Override
    public void onItemClick(DownloadItem item) {

        // Outside selection mode a tap hides the bar and opens the player with the item under the
        // extra "instaModel"; in selection mode it only keeps the bar showing.
        if(!adapter.isSelectionMode())
        {
            setOptionsVisible(View.GONE);
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("instaModel", item);
            startActivity(intent);
        }
        else{
            setOptionsVisible(View.VISIBLE);
        }

    }

    @Override
    public void onItemLongClick(DownloadItem item) {
        // A long press always shows the options bar, whatever the selection state.
        setOptionsVisible(View.VISIBLE);
    }

    /**
     * Steps run in this order: leave selection mode, hide the bar, refill the list from the
     * database, show the empty state when the list has no rows, then reset and refresh the
     * adapter. Any exception is swallowed, which leaves the screen as it was when the error
     * happened.
     */
    public void reloadVideos()
    {
        try{
            adapter.setSelectionMode(false);
            setOptionsVisible(View.GONE);
            videos.clear();
            videos.addAll(AppInsta.getInstance().getDatabase().getVideos());
            if(videos.size() > 0)
            {
                noVideosLayout.setVisibility(View.GONE);
            }
            else{
                noVideosLayout.setVisibility(View.VISIBLE);
            }
            adapter.clearItems();
            adapter.setItems(videos);
            adapter.refresh();
        }
        catch(Exception e)
        {

        }

    }



    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the tutorial case comes last, so it needs no break.
        switch (v.getId())
        {
            case R.id.ivdeleteall:
                showDeleteConfirmation();
                break;
            case R.id.ivcancel:
                // Cancel does not just clear the selection: it goes through a full reload, which
                // also re-reads the database.
                reloadVideos();
                break;
            case R.id.btnwatchtutorial:
                Intent intent = new Intent(getContext(), VideoAppTutorialActivity.class);
                startActivity(intent);
        }
    }

    void setOptionsVisible(int visibility)
    {
        optionsLayout.setVisibility(visibility);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment with a hide/show transaction does not call onResume, so the list is
        // refreshed here when it becomes visible.
        if(!hidden)
            reloadVideos();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up downloads and deletions made on other screens; any
        // failure in the analytics screen-view hit below is ignored.
        reloadVideos();
        try {
            AppInsta.getInstance().getTracker().setScreenName("Gallery Screen");
            AppInsta.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        }
        catch (Exception e)
        {

        }
    }
}
