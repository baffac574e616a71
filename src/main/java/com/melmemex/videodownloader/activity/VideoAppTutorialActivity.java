/*
 * Tutorial screen that plays a video through the YouTube Android Player API and, when Done is
 * tapped, opens the intro on first run before closing itself. setupViews starts player
 * initialization with an API key from resources. On success the video is cued rather than
 * auto-played, unless the player state was restored. On a recoverable failure the library's error
 * dialog is shown with request code 1, and onActivityResult retries initialization when a result
 * with that code comes back.
 */
package com.melmemex.videodownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.intro.IntroActivity;
import com.melmemex.videodownloader.widget.CustomButton;

public class VideoAppTutorialActivity extends YouTubeBaseActivity implements View.OnClickListener, YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView youTubePlayerView;
    private CustomButton doneButton;

    private void setupViews() {

        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubePlayerView.initialize(getString(R.string.youtube_api_key), this);

        doneButton = (CustomButton)findViewById(R.id.btndone);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorResult) {
        if (errorResult.isUserRecoverableError()) {
            // Request code 1 ties this dialog to the retry in onActivityResult.
            errorResult.getErrorDialog(this, 1).show();
        } else {
            // Errors the user cannot fix only show a long toast, and no retry follows.
            Toast.makeText(this, getString(R.string.youtube_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video, so cueing again is skipped.
        if (!wasRestored) {
            player.cueVideo(getString(R.string.video_url));
        }
    }

    /**
     * Returns the same view that setupViews initialized, so the retry reuses it.
     */
    protected YouTubePlayer.Provider getPlayerProvider() {
        return youTubePlayerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry initialization after the user returns from the recovery dialog
        if (requestCode == 1)
            getPlayerProvider().initialize(getString(R.string.youtube_api_key), this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btndone:
                // This screen never changes "isfirsttime", so the intro opens on every Done tap
                // for as long as the flag stays true (it defaults to true).
                if(AppInsta.getInstance().getPreferences().get("isfirsttime",true))
                    startActivity(new Intent(this,IntroActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_tutorial);
        setupViews();
    }
}
