/*
 * Shows one DownloadItem's image in a zoomable view. Picasso loads the local file when it exists
 * and the item's image URL otherwise. setItem has to be called before the view is created; if item
 * is null, nothing is loaded.
 */
package com.melmemex.videodownloader.e;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.util.TouchImageView;

import java.io.File;

public class ZoomImageFragment extends Fragment {

    private TouchImageView zoomView;
    DownloadItem item;
    View rootView;

    /**
     * Only stores the reference, and the image is loaded later in onCreateView, so calling this
     * after the view exists has no visible effect.
     */
    public void setItem(DownloadItem model)
    {
        this.item = model;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_zoom_imageview, container, false);
        loadImage();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadImage()
    {
        zoomView = (TouchImageView) rootView.findViewById(R.id.ivZoom);
        try{
            if(item != null)
            {
                File file = new File(item.getFilePath());
                // For example, if the file at the item's file path was deleted, the remote image
                // URL is loaded instead.
                if(file.exists())
                    Picasso.with(AppInsta.getInstance()).load(file).into(zoomView);
                else
                    Picasso.with(AppInsta.getInstance()).load(item.getImageUrl()).into(zoomView);

            }
        }
        catch (Exception e)
        {

        }

    }

}
