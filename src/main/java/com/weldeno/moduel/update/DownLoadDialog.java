/*
 * Update download dialog that starts a download through GameUpdateManager as soon as it is built,
 * and receives progress, completion and failure as its DownloadListener. A failure shows a retry
 * button, which checks the network before downloading again. The close icon and back both open a
 * cancel confirmation; confirming cancels the download, then either exits for a forced update or
 * calls the dialog-close callback. Completion dismisses this dialog and any open confirmation,
 * then asks GameUpdateManager to show the install prompt.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.moduel.download.DownloadListener;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.NetworkUtils;

/**
 * 下载弹窗
 */

public class DownLoadDialog extends BaseAlertDialog implements DownloadListener{

    private ImageView imgClose;
    private TextView tvMsg;
    private TextView tvDes;
    private ProgressBar pgb;
    private TextView tvProgress;
    private Button btnTry;
    private View layoutBtn;

    private UpdateInfo updateInfo;
    /**
     * Non-null while the cancel confirmation is open, so repeated close or back requests do not
     * stack dialogs.
     */
    private CHAlertDialog chAlertDialog;

    public DownLoadDialog(Activity activity, UpdateInfo updateInfo){
        super(activity);
        this.updateInfo = updateInfo;
        setCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_download;
    }

    @Override
    protected void initDialog() {
        layoutBtn = findViewById(RR.id.ch_dialog_btn_layout);
        tvMsg = (TextView) findViewById(RR.id.ch_dialog_download_msg);
        tvDes = (TextView) findViewById(RR.id.ch_dialog_download_des);
        imgClose = (ImageView) findViewById(RR.id.ch_dialog_download_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitLoad();
            }
        });
        tvProgress = (TextView) findViewById(RR.id.ch_dialog_download_tv_process);
        pgb = (ProgressBar) findViewById(RR.id.ch_dialog_download_sb_process);
        btnTry = (Button) findViewById(RR.id.ch_dialog_download_try);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the retry is refused with a toast and the button row stays
                // visible.
                if(!NetworkUtils.isNetworkConnected(activity)){
                    CHToast.show(activity, "下载错误,请检查当前网络");
                    return;
                }
                tvDes.setText("正在玩命更新中, 请稍等");
                tvMsg.setText("新版本下载中");
                layoutBtn.setVisibility(View.GONE);
                startDownload();
            }
        });
        // The first download starts as soon as the views are bound.
        startDownload();
    }

    private void confirmQuitLoad(){
        // A new confirmation is built only when none is open; both of its buttons clear the field
        // so the next request builds a fresh one.
        if(chAlertDialog == null){
            chAlertDialog = new CHAlertDialog(activity);
            chAlertDialog.show();
            chAlertDialog.setContent("确认要取消下载吗?");
            chAlertDialog.setCancelButton("继续下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chAlertDialog.dismiss();
                    chAlertDialog  = null;
                }
            });
            chAlertDialog.setOkButton("取消下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chAlertDialog.dismiss();
                    chAlertDialog  = null;
                    dismiss();
                    GameUpdateManager.getInstance().cancelDownload();
                    // A forced update cannot continue without the new version, so cancelling it
                    // exits; otherwise the close callback runs.
                    if(updateInfo.forceUpdate()){//强更退出
                        GameUpdateManager.getInstance().onExit();
                    }else{//不强更，弹sdk
                        GameUpdateManager.getInstance().onDialogCloseCallBack();
                    }
                }
            });
        }
    }

    public void downloadFailed(String msg){
        tvDes.setText("发生了意想不到的事情");
        tvMsg.setText("下载失败");
        // Shows the retry button row again so the user can restart.
        layoutBtn.setVisibility(View.VISIBLE);
        CHToast.show(activity, msg);
    }

    public void startDownload(){
        GameUpdateManager.getInstance().download(this);
    }

    public void setProgress(int progress){
        pgb.setProgress(progress);
        // The value is shown as a percentage, so the progress bar is expected to run from 0 to
        // 100.
        tvProgress.setText(progress+"%");
    }

    @Override
    public void start(long max) {

    }

    @Override
    public void loading(long progress) {
        // Progress arrives as a long and is truncated to int for the bar and label.
        setProgress((int) progress);
    }

    @Override
    public void complete(String path) {
        dismiss();
        // Closes a confirmation left open when the download finishes.
        if(chAlertDialog != null){
            chAlertDialog.dismiss();
        }
        //下载完成提示安装
        GameUpdateManager.getInstance().showInstallTipDialog(activity);
    }

    @Override
    public void failed(String message) {
        downloadFailed(message);
    }

    @Override
    protected void handleBackAction() {
        // Back goes through the same cancel confirmation as the close icon.
        confirmQuitLoad();
    }
}
