/*
 * Plays a video from the intent's "url" extra in a full-screen VideoView with a media controller,
 * and shows the loading indicator until the player is prepared. The close button finishes the
 * activity. Playback pauses in onPause and is stopped in onStop.
 */
package com.quanolio.weicai.guess.topic;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;

import qiu.niorgai.StatusBarCompat;

public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    private ImageView closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        StatusBarCompat.translucentStatusBar(this, true);
        // Must run before playVideo, because this is where videoView and the close button are
        // looked up and wired.
        initViews();
        showLoading();
        playVideo(getIntent().getStringExtra("url"));
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.ivClose);
        videoView = (VideoView) findViewById(R.id.videoView);
        closeButton.setOnClickListener(this);
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
    }

    public void playVideo(String url) {
        videoView.setVideoURI(Uri.parse(url));//设置播放的视频文件的路径
        videoView.start();//开始播放
        // The listener is attached after start(); once the player is prepared it hides the loading
        // indicator and starts the player.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                mp.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivClose: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopPlayback stops the player entirely, unlike the pause in onPause.
        videoView.stopPlayback();
    }
}
