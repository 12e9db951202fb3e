/*
 * Declares a video player's operations (source path, play, pause, seek, stop, control toggling)
 * and a nested callback interface that registered listeners implement to receive play, pause,
 * resume, error and completion events.
 */
package com.DallaTor.Adaptor;

public interface VideoPlayer {

    void enablePlaybackControls();

    void disablePlaybackControls();

    void play();

    void pause();

    void setVideoPath(String url);

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    void stopPlayback();

    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);

    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }
}
