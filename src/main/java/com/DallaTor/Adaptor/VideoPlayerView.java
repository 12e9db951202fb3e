/*
 * Wraps VideoView so listeners learn of playback through a list of PlayerCallback objects. The
 * constructor forwards completion and error events to every callback, while play and pause notify
 * them directly after starting or pausing the video. The paused flag links the two calls: play
 * reports onResume after a pause and onPlay otherwise.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A VideoView that plays the path given to setVideoPath and reports to its PlayerCallbacks.
 */
public class VideoPlayerView extends VideoView implements VideoPlayer {

    /**
     * Callbacks run in insertion order. Adding one twice makes it fire twice, and remove drops
     * only the first match.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>();
    private boolean paused;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (PlayerCallback callback : callbacks) {
                    callback.onCompleted();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (PlayerCallback callback : callbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so VideoView does not inform the user
                // of the error itself.
                return true;
            }
        });
    }

    @Override
    public void enablePlaybackControls() {
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(this);
        setMediaController(controller);
    }

    @Override
    public void disablePlaybackControls() {
        setMediaController(null);
    }

    @Override
    public void play() {
        start();
        for (PlayerCallback callback : callbacks) {
            // paused still holds the state from before this call and is cleared only after the
            // loop. For example, play, pause, play yields onPlay, onPause, onResume, while two
            // plays in a row yield onPlay twice.
            if (paused) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
        paused = false;
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        for (PlayerCallback callback : callbacks) {
            callback.onPause();
        }
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }
}
