/*
 * Drives the Videos list inside a bare FragmentActivity and follows the intent it starts into
 * PlayVideos. The test then checks the video path, the HTTP response for that path, the player's
 * state changes and the callbacks they report. It also checks that the back key does not finish
 * the screen. Because a network request is made to the content URL, that address must be reachable
 * when the test runs.
 */
package com.DallaTor.Adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import com.DallaTor.JobSupport;
import com.DallaTor.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A Videos row opens PlayVideos, which plays content_url through the VideoPlayer view, which
 * reports to its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideosTest {

    @Test
    public void playsTheVideoReportsPlayAndPauseAndIgnoresBack() throws Exception {
        JobSupport.setUpDevice();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Videos videos = new Videos();
        host.getSupportFragmentManager().beginTransaction().add(videos, null).commitNow();
        videos.listView.performItemClick(null, 1, 1);
        // getNextStartedActivity removes and returns the next intent Robolectric recorded from the
        // host, so that intent is consumed here.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(host.getString(R.string.content_url), open.getStringExtra("url"));
        // The recorded intent is passed back in, so PlayVideos receives the same "url" extra.
        PlayVideos p = Robolectric.buildActivity(PlayVideos.class, open).setup().get();
        VideoView view = (VideoView) p.findViewById(R.id.videoPlayer);
        assertEquals(p.getString(R.string.content_url), shadowOf(view).getVideoPath());
        // Checks that the address itself answers 200 with an MP4 content type, not just that the
        // view was given it.
        HttpURLConnection clip = (HttpURLConnection) new URL(shadowOf(view).getVideoPath()).openConnection();
        assertEquals(200, clip.getResponseCode());
        assertEquals("video/mp4", clip.getContentType());
        // The player has already started after setup, before any callback is added, so no "play"
        // event is expected in the list below.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        List<String> events = new ArrayList<>();
        // The cast holds only because the layout's videoPlayer view is a VideoPlayer.
        VideoPlayer player = (VideoPlayer) view;
        player.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            public void onPlay() { events.add("play"); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onError() { events.add("error"); }
            public void onCompleted() { events.add("completed"); }
        });
        player.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        player.play();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // Only pause and resume are recorded: play() on a paused player reports onResume rather
        // than onPlay.
        assertEquals("[pause, resume]", events.toString());

        // The back key is swallowed, so the activity stays open.
        p.onBackPressed();
        assertFalse(p.isFinishing());
    }
}
