/*
 * Plays one video full screen in a VideoView built in code, with the standard play, pause and seek
 * controller, starting at once. The path is read from the launching intent only in onCreate.
 */
package com.quanorix.medical.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the extra video_url.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
        videoView.start();
    }
}
