/*
 * Shows one saved item passed under the "instaModel" extra, either by playing a video or by paging
 * through images. For videos, the full video list comes from the database, and the media
 * controller's next and previous buttons step currentIndex through it and replace currentModel.
 * For images, every image gets its own zoom page and the pager opens on the one passed in. The
 * share, delete and repost buttons act on currentModel. onResume checks a shared "isDeleted"
 * preference, so a delete made on the repost screen also closes this player.
 */
package com.melmemex.videodownloader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.adapter.MediaPagerAdapter;
import com.melmemex.videodownloader.e.ZoomImageFragment;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.io.File;
import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoView videoView;
    private ProgressBar progressBar;
    private ImageView shareButton, deleteButton, repostButton;

    /**
     * Item the share, delete and repost buttons act on; it is set from the intent and moved only
     * by playNext and playPrevious.
     */
    private DownloadItem currentModel = null;

    private ArrayList<DownloadItem> mediaList;
    /**
     * Position of currentModel in mediaList; it stays 0 when the passed item's id is not found in
     * the list.
     */
    private int currentIndex = 0;
    private MediaController mc;
    private ViewPager viewPager;

    /**
     * Shares the file through a FileProvider content URI whose authority is the package name plus
     * ".fileprovider". If getUriForFile or the launch throws, only a log line results.
     */
    private void shareItem(DownloadItem model) {

        try {

            File file = new File(model.getFilePath());
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider",
                    file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " App : " + getString(R.string.rateUrl) + getPackageName());


            // Any fileType other than "video", compared ignoring case, is shared as an image.
            if (model.getFileType().equalsIgnoreCase("video")) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }

            startActivity(Intent.createChooser(intent, "Share"));

        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

    }

    /**
     * Builds a full-width confirmation dialog with a transparent background from
     * dialog_delete_confirmation; only its yes view deletes anything.
     */
    private void showDeleteDialog(final DownloadItem model) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PlayerActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete_confirmation, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        // The title feature is dropped while the dialog is still unshown, since window features
        // can only be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            wmlp.copyFrom(window.getAttributes());
        }
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null) {
            window.setAttributes(wmlp);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);


        CustomTextview tvYes = (CustomTextview) dialogView.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview tvNo = (CustomTextview) dialogView.findViewById(R.id.dialog_warning_tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The database record is removed before the file, and the player closes through
                // onBackPressed only after the file step finishes without an exception.
                AppInsta.getInstance().getDatabase().deleteVideo(model);
                try {
                    File file = new File(model.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    onBackPressed();
                } catch (Exception ex) {
                    Log.e("Delete", ex.toString());
                }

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


    /**
     * Unchecked generic cast: the type is inferred from the assignment, so a view of another class
     * fails with ClassCastException where the result is stored.
     */
    public <T extends View> T findView(int resId) {
        return ((T) findViewById(resId));
    }


    public void initViews() {

        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoView = findView(R.id.videoPlayer);
        viewPager = findView(R.id.viewpager);

        progressBar = findView(R.id.progress);
        shareButton = findView(R.id.ivshare);
        deleteButton = findView(R.id.ivdelete);
        repostButton = findView(R.id.ivrepost);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);

        // The controller is built only once; setPrevNextListeners takes the next listener first
        // and the previous listener second.
        if (mc == null) {
            mc = new MediaController(this);
            mc.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNext();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   playPrevious();
                }
            });
        }

        // With no item in the intent the activity finishes and returns before any list is loaded,
        // so mediaList stays null.
        currentModel = getIntent().getParcelableExtra("instaModel");

        if (currentModel == null) {
            finish();
            return;
        }


        if (currentModel.getFileType().equalsIgnoreCase("video")) {
            mediaList = AppInsta.getInstance().getDatabase().getVideos();

            // Finds the passed item's position by id equality in the fetched list; the first match
            // wins.
            for (int i = 0; i < mediaList.size(); i++) {

                if (mediaList.get(i).getId().equals(currentModel.getId())) {
                    currentIndex = i;
                    break;
                }
            }

            viewPager.setVisibility(View.GONE);

            try {

                videoView.setMediaController(mc);
                // The stored file path is parsed straight into a URI for playback. The spinner
                // stays visible until the prepared callback hides it and starts playing.
                videoView.setVideoURI(Uri.parse(currentModel.getFilePath()));
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressBar.setVisibility(View.GONE);
                        videoView.start();
                    }
                });

            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }

        } else {

            // Images need no preparation, so the spinner is hidden at once.
            progressBar.setVisibility(View.GONE);

            mediaList = AppInsta.getInstance().getDatabase().getImages();

            for (int i = 0; i < mediaList.size(); i++) {

                if (mediaList.get(i).getId().equals(currentModel.getId())) {
                    currentIndex = i;
                    break;
                }
            }

            videoView.setVisibility(View.GONE);

            MediaPagerAdapter zoomImageAdapter = new MediaPagerAdapter(
                    getSupportFragmentManager());

            // Adds one ZoomImageFragment per image, in list order, so pager page i shows mediaList
            // item i and currentIndex can serve as the page number.
            for (int i = 0; i < mediaList.size(); i++) {
                ZoomImageFragment zoomImageview = new ZoomImageFragment();
                zoomImageview.setItem(mediaList.get(i));
                zoomImageAdapter.addFragment(zoomImageview, "");
            }

            viewPager.setAdapter(zoomImageAdapter);

            try {
                viewPager.setCurrentItem(currentIndex);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Advances only while a next item exists: with 3 videos and currentIndex 2, the check 3 <= 2
     * fails and nothing changes. Otherwise the index moves first and the new file starts playing;
     * errors are ignored.
     */
    void playNext() {
        try {
            if (mediaList != null && mediaList.size() > 0 && currentIndex + 1 <= mediaList.size() - 1) {
                currentIndex++;
                currentModel = mediaList.get(currentIndex);
                videoView.setVideoURI(Uri.parse(currentModel.getFilePath()));
                videoView.start();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Steps back only when currentIndex is at least 1. From 0 the check -1 >= 0 fails; from 2 in a
     * list of 3 it plays item 1. Errors are ignored.
     */
    void playPrevious() {
        try {
            if (mediaList != null && mediaList.size() > 0 && currentIndex - 1 >= 0 && currentIndex - 1 <= mediaList.size() - 1) {
                currentIndex--;
                currentModel = mediaList.get(currentIndex);
                videoView.setVideoURI(Uri.parse(currentModel.getFilePath()));
                videoView.start();
            }
        } catch (Exception ex) {

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initViews();
    }

    /**
     * Pauses playback when the screen leaves the foreground; in image mode the hidden video view
     * is not playing, so nothing happens.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared when taken, so one delete on the repost screen closes this player
        // once and no later one.
        boolean isDeleted = AppInsta.getInstance().getPreferences().get("isDeleted", false);

        if (isDeleted) {
            AppInsta.getInstance().getPreferences().put("isDeleted", false);
            onBackPressed();
        }
    }

    /**
     * After next or previous, currentModel is the video playing now rather than the one first
     * passed in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivshare:
                shareItem(currentModel);
                break;

            case R.id.ivdelete:
                showDeleteDialog(currentModel);
                break;

            // The repost screen receives the item under the same "instaModel" key this activity
            // reads.
            case R.id.ivrepost:
                Intent intent = new Intent(PlayerActivity.this, RepostDetailActivity.class);
                intent.putExtra("instaModel", currentModel);
                startActivity(intent);
                break;
        }
    }
}
