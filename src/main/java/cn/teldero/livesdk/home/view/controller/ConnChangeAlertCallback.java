package cn.teldero.livesdk.home.view.controller;

/**
 * Answer to the mobile-data alert (NetAlertDialog): keep playing or stop the video.
 */
public interface ConnChangeAlertCallback {
    void onKeepPlaying();

    void onStopPlayVideo();
}
