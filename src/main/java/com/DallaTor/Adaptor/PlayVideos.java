/*
 * Shows the playvideos layout and at once starts its VideoPlayer on the path from the content_url
 * string resource. Back presses are ignored on this screen.
 */
package com.DallaTor.Adaptor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.DallaTor.R;

public class PlayVideos extends ActionBarActivity {
    VideoPlayer mVideoPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playvideos);
        mVideoPlayer = (VideoPlayer)findViewById(R.id.videoPlayer);
        mVideoPlayer.setVideoPath(getString(R.string.content_url));
        mVideoPlayer.play();
    }


    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
