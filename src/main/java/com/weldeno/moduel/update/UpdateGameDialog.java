/*
 * The game-update prompt, which shows the update notes as HTML with clickable links. Its update
 * button checks free space and write permission and then either opens the download dialog or goes
 * straight to the install prompt. Its cancel button exits the game for a forced update and
 * otherwise reports the dialog as closed through GameUpdateManager.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;

public class UpdateGameDialog extends BaseAlertDialog implements android.view.View.OnClickListener {
    private TextView tvContent;
    private Button ch_dialog_update_btn;
    private Button btnCancel;

    private UpdateInfo updateInfo;

    public UpdateGameDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity);
        this.updateInfo = updateInfo;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_update;
    }

    @Override
    protected void initDialog() {
        tvContent = (TextView) findViewById(RR.id.ch_dialog_update_content);

        ch_dialog_update_btn = (Button) findViewById(RR.id.ch_dialog_update_btn);
        ch_dialog_update_btn.setOnClickListener(this);
        
        btnCancel = (Button) findViewById(RR.id.ch_dialog_update_cancel);
        btnCancel.setOnClickListener(this);
        
        // A forced update offers only exiting the game as the alternative, and cancell follows the
        // same split.
        if(updateInfo.forceUpdate()){
        	btnCancel.setText("退出游戏");
        }else{
        	btnCancel.setText("稍后更新");
        }

        Spanned spanned;
        // From API 24 the flags make div separators one line break and use compact HTML mode;
        // older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(updateInfo.updateContent, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(updateInfo.updateContent);
        }

        tvContent.setText(spanned);
        // LinkMovementMethod makes links inside the HTML notes clickable.
        tvContent.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void onClick(View v) {
        if (v == ch_dialog_update_btn) {
            ok();
        } else if(v == btnCancel){
        	dismiss();
        	cancell();
        }
    }

    private void ok() {

        // Both checks keep the dialog open, so the user can free space or grant permission and
        // press update again.
        if (!checkAvailSpace()) {
            CHToast.show(activity, "手机存储空间不足, 请确保有足够的空间");
            return;
        }

        if (!HostDeviceUtil.hasSdcardWritePermission(activity)) {
            PermissionHelper.showSetPermissionDialog(activity);
            return;
        }

        // needDownload may delete an outdated APK, after which the download dialog is shown; a
        // current file goes straight to the install prompt.
        dismiss();
        
        if(GameUpdateManager.getInstance().needDownload()){
        	DownLoadDialog updateProgress = new DownLoadDialog(activity, updateInfo);
        	updateProgress.show();
        }else{
        	GameUpdateManager.getInstance().showInstallTipDialog(activity);
        }
    }
    
    private void cancell(){
    	if(updateInfo.forceUpdate()){
    		GameUpdateManager.getInstance().onExit();
    	}else{
    		GameUpdateManager.getInstance().onDialogCloseCallBack();
    	}
    }

    private boolean checkAvailSpace() {

        String filePath = GameUpdateManager.getInstance().getUpdateFilePath();
        // Free space is measured on the folder that will hold the APK, not on general storage.
        long availableSize = FileUtil.getAvailableSize(new File(filePath).getParent());

        String avialableFormat = Formatter.formatFileSize(activity, availableSize);
        LogUtil.d("checkAvailSpace:" + filePath + ", avialable space:" + availableSize + "," + avialableFormat);

        // 可用空间另加100MB余量
        if (availableSize + 100 * 1024 * 1024 >= updateInfo.size) {
            return true;
        }
        return false;
    }
}
