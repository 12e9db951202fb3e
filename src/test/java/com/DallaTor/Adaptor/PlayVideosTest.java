package com.DallaTor.Adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** PlayVideos plays content_url through the VideoPlayer view, which reports to its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideosTest {

    @Test
    public void playsTheVideoReportsPlayAndPauseAndIgnoresBack() throws Exception {
        JobSupport.setUpDevice();
        PlayVideos p = Robolectric.buildActivity(PlayVideos.class, new Intent(RuntimeEnvironment.getApplication(),
                PlayVideos.class).putExtra("url", String.valueOf(R.string.content_url))).setup().get();
        VideoView view = (VideoView) p.findViewById(R.id.videoPlayer);
        assertEquals(p.getString(R.string.content_url), shadowOf(view).getVideoPath());
        HttpURLConnection clip = (HttpURLConnection) new URL(shadowOf(view).getVideoPath()).openConnection();
        assertEquals(200, clip.getResponseCode());
        assertEquals("video/mp4", clip.getContentType());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        List<String> events = new ArrayList<>();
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
        assertEquals("[pause, resume]", events.toString());

        p.onBackPressed();
        assertFalse(p.isFinishing());
    }
}
