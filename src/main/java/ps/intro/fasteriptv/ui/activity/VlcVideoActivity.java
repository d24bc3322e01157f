/*
 * Plays the stream from the MOVIE_URL extra in a full-window VideoView built in code, and titles
 * the window with VIDEO_TITLE; playback starts at once.
 */
package ps.intro.fasteriptv.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays MOVIE_URL, titled VIDEO_TITLE, in the framework's VideoView. */
public class VlcVideoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getIntent().getStringExtra("VIDEO_TITLE"));

        VideoView videoView = new VideoView(this);
        this.setContentView(videoView);
        // The URI is set before start, and the VideoView begins playing once the stream is
        // prepared.
        videoView.setVideoURI(Uri.parse(this.getIntent().getStringExtra("MOVIE_URL")));
        videoView.start();
    }
}
