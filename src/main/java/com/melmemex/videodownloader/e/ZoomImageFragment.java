package com.melmemex.videodownloader.e;

import android.os.Bundle;
import android.support.v4.app.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.r;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.g.DownloadItem;
import com.melmemex.videodownloader.util.TouchImageView;

import java.io.File;

/**
 * Shows one item's image in a zoomable view. setItem must be called before the view is created, or
 * nothing is loaded.
 */
public class ZoomImageFragment extends i {

    private TouchImageView zoomView;
    DownloadItem item;
    View rootView;

    public void setItem(DownloadItem model)
    {
        this.item = model;

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_zoom_imageview, container, false);
        loadImage();
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    /**
     * Prefers the local file when it exists and falls back to the item's image URL. Any error
     * leaves the view empty.
     */
    private void loadImage()
    {
        zoomView = (TouchImageView) rootView.findViewById(R.id.ivZoom);
        try{
            if(item != null)
            {
                File file = new File(item.getFilePath());
                if(file.exists())
                    r.a(AppInsta.getInstance()).a(file).a(zoomView);
                else
                    r.a(AppInsta.getInstance()).a(item.getImageUrl()).a(zoomView);

            }
        }
        catch (Exception e)
        {

        }

    }

}
