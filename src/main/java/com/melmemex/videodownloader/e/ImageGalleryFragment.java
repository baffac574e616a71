/*
 * Shows downloaded images from the app database in a three-column grid and opens a tapped image in
 * PlayerActivity. A long press shows an options bar for deleting the items the adapter marks
 * selected, after a confirmation dialog. reloadItems is the single refresh path: it leaves
 * selection mode, rereads the images and redraws. It runs on resume, on becoming visible, on
 * cancel, after a delete, and from FilesListFragment's receiver.
 */
package com.melmemex.videodownloader.e;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.melmemex.videodownloader.a.GalleryAdapter;
import com.melmemex.videodownloader.activity.PlayerActivity;
import com.melmemex.videodownloader.activity.VideoAppTutorialActivity;
import com.melmemex.videodownloader.f.ItemActionListener;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryFragment extends Fragment implements View.OnClickListener, ItemActionListener
{
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private ArrayList<DownloadItem> items;
    private RelativeLayout optionsLayout;
    private ImageView deleteAllIcon;
    private ImageView cancelIcon;
    private RelativeLayout emptyLayout;
    private CustomButton tutorialButton;
    /**
     * Set in onCreateView before initViews, which finds every view through it.
     */
    private View rootView;


    private void initViews()
    {
        optionsLayout = (RelativeLayout) rootView.findViewById(R.id.rloptions);
        deleteAllIcon = (ImageView) rootView.findViewById(R.id.ivdeleteall);
        cancelIcon = (ImageView) rootView.findViewById(R.id.ivcancel);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rlnovideodownloaded);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Three columns; the layout manager is given the application context rather than the
        // activity.
        recyclerView.setLayoutManager(new GridLayoutManager(AppInsta.getInstance(), 3));
        tutorialButton = (CustomButton) rootView.findViewById(R.id.btnwatchtutorial);
        tutorialButton.setOnClickListener(this);
        items = new ArrayList<>();
        items.addAll(AppInsta.getInstance().getDatabase().getImages());
        // Passing this makes the fragment the ItemActionListener for taps and long presses.
        adapter = new GalleryAdapter(AppInsta.getInstance(), 0, this);
        adapter.setItems(items);

        // A newly built adapter decides the bar's initial visibility from its own selection mode.
        if (adapter.isSelectionMode())
        {
            setOptionsVisibility(View.VISIBLE);
        }
        else
        {
            setOptionsVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);

        deleteAllIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    /**
     * Builds an untitled dialog from a custom layout, at full width with a transparent background.
     * Yes dismisses it and deletes; No only dismisses.
     */
    private void showDeleteConfirmation()
    {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_delete_confirmation, null);
        alert.setView(view);
        final android.support.v7.app.AlertDialog dialog = alert.create();
        // Requested before show, since window features must be set before the dialog's content is
        // created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The current attributes are copied first, so only width and height change.
        if (window != null)
            lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null)
            window.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final CustomTextview yesView = (CustomTextview) view.findViewById(R.id.dialog_warning_tvYes);
        final CustomTextview noView = (CustomTextview) view.findViewById(R.id.dialog_warning_tvNo);
        yesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes before the delete and reload run.
                dialog.dismiss();
                deleteSelected();
            }
        });

        noView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)

            {
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Deletes each item the adapter marks selected, removing the database row first and then the
     * file on disk. A file error is logged and the loop goes on, and the row is gone either way.
     * Ends with reloadItems, which also leaves selection mode.
     */
    private void deleteSelected()
    {
        ArrayList<DownloadItem> list = adapter.getItems();
        // With a null list nothing is deleted, but the reload below still runs.
        if (list != null)
        {
            for (DownloadItem model : list)
            {
                if (model.isSelected())
                {
                    AppInsta.getInstance().getDatabase().deleteVideo(model);
                    try
                    {
                        File file = new File(model.getFilePath());
                        if (file.exists())
                            file.delete();
                    }
                    catch (Exception e)
                    {
                        Log.e("Delete", e.toString());
                    }
                }
            }
        }
        reloadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.image_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(DownloadItem item)
    {
        // Outside selection mode, a tap hides the bar and opens PlayerActivity with the item under
        // the extra key instaModel. Inside selection mode, the tap only keeps the bar shown.
        if (!adapter.isSelectionMode())
        {
            setOptionsVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("instaModel", item);
            startActivity(intent);
        }
        else
        {
            setOptionsVisibility(View.VISIBLE);
        }
    }


    /**
     * The steps run in order: leave selection mode, hide the bar, refill items from getImages, set
     * the empty layout, then reset the adapter. Any exception is dropped; for example, a call
     * before onCreateView finds adapter null and the whole reload is skipped.
     */
    public void reloadItems()
    {
        try
        {
            adapter.setSelectionMode(false);
            setOptionsVisibility(View.GONE);
            items.clear();
            items.addAll(AppInsta.getInstance().getDatabase().getImages());
            // Only the empty layout toggles; the grid itself stays visible even with zero images.
            if (items.size() > 0)
            {
                emptyLayout.setVisibility(View.GONE);
            }
            else
            {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            adapter.clearItems();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onItemLongClick(DownloadItem item)
    {
        // A long press only shows the bar; which items are selected is left to the adapter.
        setOptionsVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (!hidden)
            reloadItems();
    }

    void setOptionsVisibility(int visibility)
    {
        optionsLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View view)
    {
        // Delete asks for confirmation first. Cancel reuses reloadItems, which leaves selection
        // mode and hides the bar as part of refreshing.
        switch (view.getId())
        {
            case R.id.ivdeleteall:
                showDeleteConfirmation();
                break;
            case R.id.ivcancel:
                reloadItems();
                break;
            case R.id.btnwatchtutorial:
                startActivity(new Intent(getContext(), VideoAppTutorialActivity.class));
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so the grid matches the database each time the screen returns.
        reloadItems();

        try
        {
            AppInsta.getInstance().getTracker().setScreenName("Gallery Screen");
            AppInsta.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {

        }
    }
}
