/*
 * Runs a splash screen that plays a cached video while SDK initialization proceeds, and closes
 * only after both sides have reported done. onCreate scans the clipboard for an invite code. It
 * then starts the video, or shows a static image while the video asset is copied into private
 * storage for later launches. Next it either shows the registration protocol dialog or goes
 * straight to startLoad. startLoad builds the InitMgr and starts permission requests, and
 * initMgr.execute runs once they finish. The flags videoFinish and initFinish are the shared
 * state: finishByVideo and finishByInit each set their own flag and finish only when the other is
 * already set.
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
import com.weldeno.external.HostConfig;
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

@Keep
public class SplashActivity extends BaseActivity implements PermissionHelper.CallBack {
    private static final String TAG = "SplashActivity";
    /**
     * This name is resolved under getFilesDir() by playVideo and deleteFile, and openFileOutput in
     * doCopyAssets writes to that same directory, so all three touch one file.
     */
    private static final String VIDEO_SAVE_NAME = "video.mp4";
    View placeHolderView;
    VideoView videoView;
    View layoutImg;

    private InitMgr initMgr;
    private PermissionHelper permissionHelper;
    /**
     * Both flags only ever change from false to true, and finish() runs on whichever call sets the
     * second one.
     */
    boolean videoFinish;
    boolean initFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(RR.layout.ch_plugin_activity_splash);
        ViewUtil.displayCutout(getWindow());

        placeHolderView = findViewById(RR.id.get("ch_place_holder"));
        videoView = findViewById(RR.id.get("ch_splash_video"));
        layoutImg = findViewById(RR.id.get("layout_img"));

        // The clipboard read is posted to the decor view, so it runs on the UI thread after
        // onCreate returns rather than inside it.
        setClipboard();

        playVideo();

        showRegDialog();
    }

    private void setClipboard() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData == null || clipData.getItemCount() == 0) {
                        LogUtil.e(TAG, "剪切板为空");
                        return;
                    }
                    // Items are checked in order and at most one is consumed, because of the
                    // break. The two prefixes differ right after "ch_invite_", so their order in
                    // the checks does not matter.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        CharSequence charSequence = item.getText();
                        if (charSequence != null) {
                            String result = charSequence.toString();
                            LogUtil.d("剪切板内容", result);
                            if (!TextUtils.isEmpty(result) && result.startsWith("ch_invite_code")) {
                                SdkParams.getInstance().saveClipData(result);
                                // The clipboard is replaced with empty text so the same code is
                                // not saved again on a later launch.
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
                                break;
                            } else if (!TextUtils.isEmpty(result) && result.startsWith("ch_invite_wz_code")) {
                                SdkParams.getInstance().saveClipDataRedPacket(result);
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void playVideo() {
        if (getFilesDir() == null) {
            LogUtil.e(TAG, "playVideo getFilesDir null");
            playVideoError();
            return;
        }
        final String videoPath = getFilesDir() + File.separator + VIDEO_SAVE_NAME;
        final File videoFile = new File(videoPath);
        // On the first launch there is no cached file, so the image is shown and no video plays.
        // The copy runs off the UI thread, and only later launches play the video.
        if (!videoFile.exists()) {
            LogUtil.d(TAG, "playVideo:file not exists", videoPath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doCopyAssets(PluginApplication.getContext());
                }
            }).start();
            // The video side is marked finished right away. It does not wait for the copy thread,
            // which keeps running on its own.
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
        // VideoView.setOnInfoListener exists only from API 17. Below that the placeholder is never
        // hidden here.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LogUtil.d(TAG, "onInfo", what);
                    // Any info event hides the placeholder, not just one specific event code.
                    placeHolderView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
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
                LogUtil.e(TAG, "onError", what, extra);
                playVideoError();
                // The cached file is removed after a playback error, so the next launch copies the
                // asset again. This also clears a file left partly written by a failed copy.
                deleteFile();
                return true;
            }
        });
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    /**
     * Failures are only logged, because the result is not needed to close the screen.
     */
    private void deleteFile() {
        try {
            String videoPath = getFilesDir() + File.separator + VIDEO_SAVE_NAME;
            File videoFile = new File(videoPath);
            boolean result = videoFile.delete();
            LogUtil.d(TAG, "deleteFile", result);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "delete");
        }
    }

    /**
     * Shared by the missing-file path and the playback-error path. Both show the image and count
     * the video as done.
     */
    private void playVideoError() {
        layoutImg.setVisibility(View.VISIBLE);
        finishByVideo();
    }

    /**
     * The asset is chosen by the orientation at copy time: portrait picks the "_p" file, and
     * landscape or undefined picks "_l". That one file is then reused on every later launch,
     * whatever the orientation. The method is static, so it holds no reference to this activity.
     */
    private static void doCopyAssets(final Context context) {
        LogUtil.d(TAG, "doCopyAssets");

        String fileName;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fileName = "IxdeVelSDK/ch_splash_video_p.mp4";
        } else {
            fileName = "IxdeVelSDK/ch_splash_video_l.mp4";
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "doCopyAssets 1");
        }
        // If the asset cannot be opened, nothing is written and no file is created, so the next
        // launch tries the copy again.
        if (is != null) {
            FileOutputStream fos = null;
            try {
                // 读取流，写入私有目录下
                fos = context.openFileOutput(VIDEO_SAVE_NAME, Context.MODE_PRIVATE);

                int oneByte;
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
                    // is is closed here even if opening the output stream failed, since it was
                    // already opened.
                    is.close();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, "doCopyAssets 3");
                }
            }
        }
        LogUtil.d(TAG, "doCopyAssets finish");
    }

    public void finishByVideo() {
        LogUtil.d(TAG, "finishByVideo", initFinish);
        videoFinish = true;
        if (!isFinishing() && initFinish) {
            finish();
        }
    }

    public void finishByInit() {
        LogUtil.d(TAG, "finishByInit", videoFinish);
        initFinish = true;
        if (!isFinishing() && videoFinish) {
            finish();
        }
    }

    /**
     * Reads a static int from an optional class by reflection. If the class or field is missing,
     * notShowPrivacy stays 0 and the result is false. getInt ignores its argument for a static
     * field.
     */
    private boolean isCHMWShowDialog() {
        int notShowPrivacy = 0;
        try {
            Class clazz = Class.forName("com.ixdevel.mwsdk.CHPrivacyCtrl");
            Field field = clazz.getField("CH_SDK_NOT_SHOW_PRIVACY");
            notShowPrivacy = field.getInt(clazz);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "isCHMWShowDialog");
        }
        return notShowPrivacy == 1;
    }

    private void showRegDialog() {
        if (isCHMWShowDialog()) {
            // Storing 1000 means later launches find a stored value and skip the dialog as well.
            SpUtil.putInt(this, "reg_protocol_version", 1000);
            startLoad();
        } else {
            int protocolCode = SpUtil.getInt(this, "reg_protocol_version", -1);
            // -1 is the default for a key that was never written, so the dialog appears only until
            // some version has been stored.
            if (protocolCode == -1) {
                try {
                    RegProtocolDialog dialog = new RegProtocolDialog(this,
                            new Runnable() {
                                @Override
                                public void run() {
                                    startLoad();
                                }
                            }, 2, 0);
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.e(e, TAG);
                    // If the dialog cannot be shown, loading still starts, so the splash cannot
                    // get stuck waiting for it.
                    startLoad();
                }
            } else {
                startLoad();
            }
        }
    }

    private void startLoad() {
        initMgr = new InitMgr(this);
        // Work that needs no permissions starts at once. The permission prompts begin 200 ms later
        // through UIHandler.
        initMgr.loadWithoutPermission();

        permissionHelper = new PermissionHelper(this, this);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                permissionHelper.start();
            }
        }, 200);
    }

    @Override
    public void permissionRequestFinish() {
        if (permissionHelper != null) {
            // Clearing the helper also changes where later permission results go in
            // onRequestPermissionsResult: they are sent to initMgr.smsPermissionFinished.
            permissionHelper = null;
        }
        if (initMgr != null) {
            initMgr.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 closes the splash straight away, without checking videoFinish or
        // initFinish.
        if (resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Back is ignored until both flags are set, which is the same condition that closes the
        // screen on its own.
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
        // Playback is released here because the completion or error callbacks may not have fired
        // yet when the activity is destroyed.
        try {
            if (videoView != null) {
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
        // Screen parameters are reloaded on every focus change, since window size and cutout are
        // known only after layout.
        ScreenParams.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (initMgr != null) {
            initMgr.smsPermissionFinished();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        LogUtil.d(TAG, "shouldShowRequestPermissionRationale:" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    public static void lauch(Activity act) {
        String pluginKey = "com.weldeno.plugin";
        String splash = "com.weldeno.ui.act.SplashActivity";
        String aliasSplash = "com.weldeno.activiy.PortraitActivity";
        // When the host version is at or above this threshold, the intent built by f.a for the
        // plugin splash is redirected. Its container category is moved from the returned class
        // name to the alias, and it targets the alias class in the host package. Older hosts go
        // through RepluginHelper instead.
        if (HostConfig.HOST_VERSION >= 5007006) {
            Intent intent = new Intent();
            intent.setComponent(f.a(intent, pluginKey, splash, Integer.MIN_VALUE));
            String assignedClassName = intent.getComponent().getClassName();
            intent.removeCategory("container:" + assignedClassName);
            intent.addCategory("container:" + aliasSplash);
            intent.setClassName(act.getPackageName(), aliasSplash);
            act.startActivity(intent);
        } else {
            RepluginHelper.startActivity(act, splash);
        }
    }

}
