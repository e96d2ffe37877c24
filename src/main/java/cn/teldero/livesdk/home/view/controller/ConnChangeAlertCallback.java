package cn.teldero.livesdk.home.view.controller;

public interface ConnChangeAlertCallback {
    public void onKeepPlaying();

    public void onStopPlayVideo();
}
