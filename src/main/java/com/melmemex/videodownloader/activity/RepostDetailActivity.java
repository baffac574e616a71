/*
 * Shows one downloaded item passed in the launching Intent under "instaModel": its media preview,
 * title, tags and description, with buttons to share the media plus chosen text or to delete it.
 * onCreate reads the item and finishes at once when it is absent, so the other methods can read
 * instaModel without null checks. setupViews binds the views, loads a banner ad and picks the
 * preview source, falling back to the remote image URL when the local file is gone. Each share
 * button builds a text from the item and passes it to shareToInstagram, which copies non-empty
 * text to the clipboard and then sends the file through a FileProvider URI. Deletion goes through
 * a confirmation dialog that removes the database row and the local file.
 */
package com.melmemex.videodownloader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.io.File;

public class RepostDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivPost;
    private ImageView ivVideoIcon;
    private ImageView ivDelete;

    private CustomTextview creditLabel;
    private CustomTextview creditText;
    private CustomTextview textLabel;
    private CustomTextview text;
    private CustomTextview tagsLabel;
    private CustomTextview tagsText;

    private CustomButton btnImageTextTags;
    private CustomButton btnImageTags;
    private CustomButton btnImageText;
    private CustomButton btnImageOnly;

    private int index = 0;
    /**
     * The item shown by this screen, set once in onCreate from the Intent extra and non-null after
     * onCreate returns normally.
     */
    private DownloadItem instaModel = null;

    /**
     * Copies the text to the clipboard so it can be pasted as a caption, then sends the local file
     * with ACTION_SEND restricted to one app package. Any failure is only logged. This includes a
     * missing target app (ActivityNotFoundException) and a file outside the provider's configured
     * paths (IllegalArgumentException from getUriForFile).
     */
    private void shareToInstagram(String text) {
        try {
            Log.e("Text", text);
            // Empty text, as sent by the image-only button, leaves the clipboard unchanged.
            if (!text.equals("")) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                }
            }
            File file = new File(instaModel.getFilePath());
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", file);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The file type is compared ignoring case, and any value other than "video" is sent as
            // an image.
            shareIntent.setType(instaModel.getFileType().equalsIgnoreCase("video") ? "video/*" : "image/*");
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        } catch (Exception e) {
            Log.e("Report", e.toString());
        }
    }


    /**
     * ThumbnailUtils returns null when it cannot decode the file, which leaves ivPost empty.
     */
    private Bitmap getVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Must run after setContentView and after instaModel is set, because it looks views up by id
     * and its last three lines read the item outside any try.
     */
    private void setupViews() {

        final AdView adView = (AdView) findViewById(R.id.mAdView);
        MobileAds.initialize(getApplicationContext(),getResources().getString(R.string.appid));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only after an ad loads and is removed from the layout when
        // loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // findTypedView infers its return type from each field, so every id must match the
        // declared view class.
        ivPost = findTypedView(R.id.ivpost);
        ivVideoIcon = findTypedView(R.id.ivvideoicon);
        ivDelete = findTypedView(R.id.ivdelete);
        creditLabel = findTypedView(R.id.tvcredit_label);
        creditText = findTypedView(R.id.tvcredit_text);
        textLabel = findTypedView(R.id.tvtext_label);
        text = findTypedView(R.id.tvtext_text);
        tagsLabel = findTypedView(R.id.tvtags_label);
        tagsText = findTypedView(R.id.tvtags_text);

        btnImageTextTags = findTypedView(R.id.btnimagetexttags);
        btnImageTags = findTypedView(R.id.btnimagetags);
        btnImageText = findTypedView(R.id.btnimagetext);
        btnImageOnly = findTypedView(R.id.btnimageonly);

        btnImageTextTags.setOnClickListener(this);
        btnImageTags.setOnClickListener(this);
        btnImageText.setOnClickListener(this);
        btnImageOnly.setOnClickListener(this);
        // All four buttons and the delete icon share this activity's onClick, which dispatches on
        // the view id.
        ivDelete.setOnClickListener(this);
        // setting value to Views
        try {
            File file = new File(instaModel.getFilePath());
            // This comparison is case-sensitive, so any value other than exactly "image" takes the
            // video branch.
            if (instaModel.getFileType().equals("image")) {
                ivVideoIcon.setVisibility(View.GONE);
                if (file.exists())
                    Picasso.with(this).load(file).into(ivPost, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
                else {
                    // The local file is gone: reset the stored state and load from the remote URL
                    instaModel.setStatus(0);
                    // Writes the reset status back through the database before the remote image is
                    // requested.
                    AppInsta.getInstance().getDatabase().updateFilePath(instaModel);
                    Picasso.with(this).load(instaModel.getImageUrl()).into(ivPost, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } else {
                ivVideoIcon.setVisibility(View.VISIBLE);
                if (file.exists()) {
                    // The thumbnail is decoded on the UI thread before it is set on ivPost.
                    ivPost.setImageBitmap(getVideoThumbnail(file.getAbsolutePath()));
                } else {
                    instaModel.setStatus(0);
                    AppInsta.getInstance().getDatabase().updateFilePath(instaModel);
                    // For a video whose file is missing, the preview falls back to the item's
                    // image URL, giving a still image while ivVideoIcon stays visible.
                    Picasso.with(this).load(instaModel.getImageUrl()).into(ivPost, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        } catch (Exception e) {
        }


        // These lines sit outside the try, so the text fields are filled even when loading the
        // preview threw.
        creditText.setText(instaModel.getTitle());
        tagsText.setText(instaModel.getTags());
        text.setText(instaModel.getDescriptions());
    }

    /**
     * Builds a full-width confirmation dialog from a custom layout whose Yes and No views drive
     * the outcome. Because the dialog is cancelable, back dismisses it without deleting anything.
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_delete_confirmation, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Removing the title must happen before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The current window attributes are copied first, so only width and height are changed.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null)
            lp.copyFrom(window.getAttributes());

        // This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (window != null)
            window.setAttributes(lp);

        // Removes the default dialog background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        CustomTextview tvYes =
                (CustomTextview) dialogView.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview tvNo =
                (CustomTextview) dialogView.findViewById(R.id.dialog_warning_tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores a true "isDeleted" preference, then removes the item's database record.
                // The local file is deleted afterwards, and a missing file is simply skipped.
                AppInsta.getInstance().getPreferences().put("isDeleted", true);
                AppInsta.getInstance().getDatabase().deleteVideo(instaModel);
                try {
                    File file = new File(instaModel.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // Leaves the detail screen after deletion; if an exception is thrown first,
                    // the screen stays open and the error is logged.
                    onBackPressed();
                } catch (Exception e) {
                    Log.e("Delete", e.toString());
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
     * Unchecked generic cast: the caller's target type decides T, so an id of the wrong view type
     * throws ClassCastException at the assignment.
     */
    public <T extends View> T findTypedView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repost_detail);
        try {
            // Any exception while unparceling is ignored and treated the same as a missing extra.
            instaModel = getIntent().getParcelableExtra("instaModel");
        } catch (Exception e) {
        }
        if (instaModel == null) {
            // Without an item there is nothing to show, so the activity closes before setupViews
            // runs.
            finish();
            return;
        }

        setupViews();
    }

    @Override
    public void onClick(View view) {
        // Starts empty so btnimageonly shares the media without touching the clipboard.
        String shareText = "";
        switch (view.getId()) {
            case R.id.ivdelete:
                showDeleteDialog();
                break;
            case R.id.btnimagetags:
                shareText = instaModel.getTags();
                shareToInstagram(shareText);
                // The toast is shown right after the share attempt returns, whether or not the
                // copy or the share succeeded.
                Toast.makeText(this, R.string.tags_have_been_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnimagetexttags:
                // Description and tags are joined by a newline; for example "Nice day" and "#sun
                // #sea" become "Nice day\n#sun #sea".
                shareText = instaModel.getDescriptions() + "\n" + instaModel.getTags();
                shareToInstagram(shareText);
                Toast.makeText(this, R.string.tags_have_been_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnimagetext:
                shareText = instaModel.getDescriptions();
                shareToInstagram(shareText);
                Toast.makeText(this, R.string.tags_have_been_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnimageonly:
                shareToInstagram(shareText);
                break;
        }
    }
}
