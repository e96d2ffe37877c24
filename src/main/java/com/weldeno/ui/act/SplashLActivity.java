/*
 * Shows a splash screen that plays a stored video, or a fallback image, while SDK setup runs, and
 * closes only after both parts are done. onCreate binds the views, scans the clipboard for invite
 * codes, starts the video, and then either shows the protocol dialog or goes straight to
 * startLoad. startLoad creates InitMgr and PermissionHelper, and permissionRequestFinish runs
 * InitMgr.execute once the permission requests end. The videoFinish and initFinish flags are set
 * by finishByVideo and finishByInit, and whichever call comes second finishes the activity. The
 * static lauch method starts this activity under a container class name.
 */
package com.weldeno.ui.act;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.weldeno.base.BaseActivity;
import com.weldeno.external.PluginApplication;
import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.moduel.init.InitMgr;
import com.weldeno.moduel.init.RegProtocolDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;
import com.qihoo360.replugin.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Keep stops shrinkers from removing or renaming the class, which matters because lauch refers to
 * it by a string class name.
 */
@Keep
public class SplashLActivity extends BaseActivity implements PermissionHelper.CallBack {

    private static final String TAG = "SplashLActivity";

    /**
     * Covers the video area until the player reports its first info event.
     */
    View placeHolderView;
    VideoView videoView;
    /**
     * Fallback image layout, shown whenever no video can be played.
     */
    View layoutImg;

    /**
     * Used both as a path under getFilesDir and with openFileOutput, which writes to the same
     * directory, so the reader and the copier agree on one file.
     */
    private static final String VIDEO_SAVE_NAME = "video.mp4";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(RR.layout.ch_plugin_activity_splash);
        ViewUtil.displayCutout(this.getWindow());
        placeHolderView = findViewById(RR.id.get("ch_place_holder"));
        videoView = (VideoView) findViewById(RR.id.get("ch_splash_video"));
        layoutImg = findViewById(RR.id.get("layout_img"));
        // The order matters: the clipboard read is posted, so it runs after onCreate returns,
        // while the video and dialog start at once.
        setClipboard();//处理剪切板内容
        playVideo();//播放视频
        showRegDialog();
    }


    /**
     * 获取剪切板内容
     */
    private void setClipboard() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip == null || clip.getItemCount() == 0) {
                        LogUtil.e(TAG, "剪切板为空");
                        return;
                    }
                    // The first item matching either prefix wins and stops the scan. The checks
                    // never overlap, because "ch_invite_wz_code" differs from "ch_invite_code" at
                    // the character after "ch_invite_".
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        CharSequence itemStr = clip.getItemAt(i).getText();
                        if (itemStr != null) {
                            String item = itemStr.toString();
                            LogUtil.d("剪切板内容", item);
                            if (!TextUtils.isEmpty(item) && item.startsWith("ch_invite_code")) {
                                SdkParams.getInstance().saveClipData(item);
                                // Replaces the clipboard with an empty plain-text clip, so the
                                // same code is not saved again on the next launch.
                                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                                return;
                            } else if (!TextUtils.isEmpty(item) && item.startsWith("ch_invite_wz_code")) {
                                SdkParams.getInstance().saveClipDataRedPacket(item);
                                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                                return;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 播放视频
     */
    private void playVideo() {
        //判断本地有没有视频文件
        if (getFilesDir() == null) {
            LogUtil.e(TAG, "playVideo getFilesDir null");
            playVideoError();
            return;
        }

        final String videoPath = getFilesDir() + File.separator + VIDEO_SAVE_NAME;
        File f = new File(videoPath);
        // On a first run no file exists yet. Assets are copied on a background thread and the
        // fallback image is shown at once, so the copied video only plays on a later launch, since
        // playVideo is not called again.
        if (!f.exists()) {//视频文件不存在，加载assets中的视频文件
            LogUtil.d(TAG, "playVideo:file not exists", videoPath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doCopyAssets(PluginApplication.getContext());
                }
            }).start();

            playVideoError();
            return;
        }
        LogUtil.d(TAG, "playVideo:file exists", videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.d(TAG, "onPrepared");
            }
        });
        // setOnInfoListener needs API 17, so on older devices the placeholder is never hidden by
        // this listener.
        if (Build.VERSION.SDK_INT >= 17)
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LogUtil.d(TAG, "onInfo", what);
                    // Any info event, whatever its code, hides the placeholder.
                    placeHolderView.setVisibility(View.GONE);
                    return true;
                }
            });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.d(TAG, "onCompletion");
                finishByVideo();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //出错了，加载背景图
                LogUtil.e(TAG, "onError", what, extra);
                // The image is shown and the file is deleted, so the next launch finds no file and
                // copies a fresh one from assets.
                playVideoError();
                deleteFile();
                return true;
            }
        });
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    private void deleteFile() {
        try {
            final String videoPath = getFilesDir() + File.separator + VIDEO_SAVE_NAME;
            File f = new File(videoPath);
            boolean deleted = f.delete();
            LogUtil.d(TAG, "deleteFile", deleted);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "delete");
        }
    }

    /**
     * Counts the video part as done even though no video played. The image stays visible until
     * initialization also finishes.
     */
    private void playVideoError() {
        layoutImg.setVisibility(View.VISIBLE);
        finishByVideo();
    }


    private static void doCopyAssets(Context context) {
        LogUtil.d(TAG, "doCopyAssets");
        // The asset is chosen by the orientation at copy time, and the copied file keeps that
        // choice for every later launch until it is deleted.
        String assetsName = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? "IxdeVelSDK/ch_splash_video_p.mp4" : "IxdeVelSDK/ch_splash_video_l.mp4";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetsName);

        } catch (Exception e) {
            LogUtil.e(e, TAG, "doCopyAssets 1");
        }

        // If the asset could not be opened, nothing is written, so the next launch tries the copy
        // again.
        if (is != null) {
            try {
                fos = context.openFileOutput(VIDEO_SAVE_NAME, Context.MODE_PRIVATE);
                int oneByte;
                // Copies one byte per read call until read returns -1 at the end of the stream.
                while ((oneByte = is.read()) != -1) {
                    fos.write(oneByte);
                }

            } catch (Exception e) {
                LogUtil.e(e, TAG, "doCopyAssets 2");
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    is.close();

                } catch (Exception e) {
                    LogUtil.e(e, TAG, "doCopyAssets 3");
                }

            }
        }
        LogUtil.d(TAG, "doCopyAssets finish");
    }


    /**
     * Set by finishByVideo; finish needs both this flag and initFinish.
     */
    boolean videoFinish;

    /**
     * Example: if the video ends first, videoFinish becomes true but initFinish is false, so
     * nothing happens. A later finishByInit sees videoFinish and finishes. The isFinishing check
     * keeps finish from running twice.
     */
    public void finishByVideo() {
        LogUtil.d(TAG, "finishByVideo", initFinish);
        this.videoFinish = true;
        if (!this.isFinishing() && initFinish) {
            finish();
        }
    }

    boolean initFinish;

    public void finishByInit() {
        LogUtil.d(TAG, "finishByInit", videoFinish);
        this.initFinish = true;
        if (!this.isFinishing() && videoFinish) {
            finish();
        }
    }

    /**
     * 反射读取 CHPrivacyCtrl.CH_SDK_NOT_SHOW_PRIVACY，为 1 时不显示协议弹窗
     */
    private boolean isCHMWShowDialog() {
        // Defaults to 0, so when the class or field is missing the result is false and the dialog
        // path runs.
        int notShowPrivacy = 0;
        try {
            Class clazz = Class.forName("com.ixdevel.mwsdk.CHPrivacyCtrl");
            Field field = clazz.getField("CH_SDK_NOT_SHOW_PRIVACY");
            // For a static field the object argument of getInt is ignored, so passing the Class
            // works.
            notShowPrivacy = field.getInt(clazz);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "isCHMWShowDialog");
        }
        return notShowPrivacy == 1;
    }

    private void showRegDialog() {
        // Stores 1000 so the saved version is no longer -1, then loads without a dialog.
        if (isCHMWShowDialog()) {//mainproject处理
            SpUtil.putInt(this, "reg_protocol_version", 1000);
            startLoad();
        } else {
            int version = SpUtil.getInt(this, "reg_protocol_version", -1);
            // -1 means no version has been saved. The dialog runs startLoad through its Runnable,
            // and if creating or showing it throws, loading still starts.
            if (version == -1) {
                try {
                    RegProtocolDialog dialog = new RegProtocolDialog(this, new Runnable() {
                        @Override
                        public void run() {
                            startLoad();
                        }
                    }, 2, 0);
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.e(e, TAG);
                    startLoad();
                }
            } else {
                startLoad();
            }
        }
    }

    private InitMgr initMgr;
    private PermissionHelper permissionHelper;

    /**
     * loadWithoutPermission runs at once. The permission flow starts 200 ms later on UIHandler and
     * calls back into permissionRequestFinish.
     */
    private void startLoad() {
        initMgr = new InitMgr(this);
        initMgr.loadWithoutPermission();
        permissionHelper = new PermissionHelper(this, this);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                permissionHelper.start();
            }
        }, 200L);
    }


    @Override
    public void permissionRequestFinish() {
        // Clearing the helper reroutes later permission results in onRequestPermissionsResult to
        // initMgr.smsPermissionFinished.
        if (permissionHelper != null) {
            permissionHelper = null;
        }
        if (initMgr != null) {
            initMgr.execute();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from any request closes the splash, whatever the request code.
        if (resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Back is ignored until both video and initialization are done, so the user cannot leave
        // the splash early.
        if (initFinish && videoFinish) {
            finish();
        }
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish");
        super.finish();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy: isFinishing_" + isFinishing());
        try {
            if (videoView != null) {
                // Stops and releases the player so that no playback callbacks run after the
                // activity is gone.
                videoView.suspend();
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Screen parameters are read again on every focus change, once the window has real
        // dimensions.
        ScreenParams.init(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // While the helper is active it receives all results. After permissionRequestFinish,
        // results go to InitMgr instead.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (initMgr != null) {
            initMgr.smsPermissionFinished();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        LogUtil.d(TAG, "shouldShowRequestPermissionRationale" + ":" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }


    /**
     * Builds an intent aimed at the container class LandscapeActivity in the calling app's
     * package, tagged so that the real target is this activity's class.
     */
    public static void lauch(Activity activity) {
        final String className = "com.weldeno.activiy.LandscapeActivity";
        final String trueClassName = "com.weldeno.ui.act.SplashLActivity";
        RepluginHelper.createIntent(trueClassName);
        Intent intent = new Intent();
        intent.setComponent(f.a(intent, "com.weldeno.plugin", trueClassName, Integer.MIN_VALUE));
        String assignedClassName = intent.getComponent().getClassName();
        // Swaps the "container:" category from the class name set on the component by f.a to the
        // container name, to match the component set on the next line.
        intent.removeCategory("container:" + assignedClassName);
        intent.addCategory("container:" + className);
        intent.setClassName(activity.getPackageName(), className);
        activity.startActivity(intent);
    }
}
