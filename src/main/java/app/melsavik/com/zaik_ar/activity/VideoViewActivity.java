package app.melsavik.com.zaik_ar.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import app.melsavik.com.zaik_ar.R;

/**
 * Plays a post's video. The extra VIDEO_URL is the bare file name; the file lies in the posts'
 * uploads folder, the same place PostAdapter loads post files from.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse("https://posts-host.example/android/uploads/" + getIntent().getStringExtra("VIDEO_URL")));
        videoView.start();
    }
}
