/*
 * Drives the update of the whole game APK. Update info comes either from a server JSON object
 * (checkUpdateJson, which also persists it) or from storage (checkOffline), and needUpdate
 * compares its versionCode with the running version. showUpdateTipDialog opens UpdateGameDialog,
 * which calls back into needDownload, download, showInstallTipDialog and install to fetch and
 * install the APK. The InitCallBack passed to showUpdateTipDialog is kept in a field and later
 * gets either updateDialogClosed or exit. The single lazily built instance is registered for
 * disposal on SDK exit, and dispose clears it.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IActivityResult;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.moduel.download.DownloadListener;
import com.weldeno.moduel.download.FileDownloader;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class GameUpdateManager implements IDispose{
	private static final String TAG = "GameUpdateManager";
	/**
	 * Lazily created by getInstance and reset to null by dispose, so the next getInstance builds a
	 * fresh manager and registers it for disposal again.
	 */
	private static GameUpdateManager instance;
	
	Context context;
	/**
	 * The current update target; it is replaced only by info whose isValid() is true, and stays
	 * null until one of the check methods succeeds.
	 */
	UpdateInfo updateInfo;
	/**
	 * Cached APK path, filled on the first getUpdateFilePath call; install reads this field
	 * directly, so getUpdateFilePath must have run before install.
	 */
	String updateFilePath;
	FileDownloader downloader;
	/**
	 * Request code for the unknown-sources settings screen; the result handler in
	 * goToSetInstallPermission ignores any other code.
	 */
	public static final int REQUEST_CODE = 1234;
	/**
	 * Held between showUpdateTipDialog and either onDialogCloseCallBack, which clears it after
	 * notifying, or onExit.
	 */
	InitCallBack initCallBack;


	private GameUpdateManager() {
		SdkLifeCycle.getInstance().addExitDispose(this);
		context = PluginApplication.getContext();
	}

	public static GameUpdateManager getInstance() {
		if (instance == null) {
			instance = new GameUpdateManager();
		}
		return instance;
	}

	public void checkUpdateJson(JSONObject jsobj){
		// Only a valid parse replaces the current info and is persisted; an invalid response
		// leaves earlier online or offline info in place.
		UpdateInfo updateInfo = parseUpdateInfo(jsobj);
		if(updateInfo.isValid()){
			this.updateInfo = updateInfo;
			saveUpdateInfo(updateInfo);
		}
	}

	/**
	 * Restores the info last saved by checkUpdateJson, so needUpdate can still answer without a
	 * fresh server response.
	 */
	public void checkOffline(){
		UpdateInfo offlineInfo = getOfflineUpdateInfo();
		if(offlineInfo.isValid()){
			this.updateInfo = offlineInfo;
		}
	}
    
    public boolean needUpdate(){
    	if(updateInfo==null){
    		return false;
    	}
    	// Float.compare orders the values numerically, so running 1.0 against server 1.1 gives a
    	// negative result and needUpdate returns true; equal or newer running versions return
    	// false.
    	float lastVersion = SdkParams.getInstance().getVersionCode();
        if(Float.compare(lastVersion, updateInfo.versionCode)<0){
        	return true;
        }
        return false;
    }

    public void showUpdateTipDialog(InitCallBack initCallBack){
    	Activity activity = SdkLifeCycle.getInstance().getGameActivity();
    	// Stored before the check, so onDialogCloseCallBack below also reaches it.
    	setInitCallBack(initCallBack);
    	if(activity!=null){
    		// Without a game activity no dialog can be shown, so the callback is told at once that
    		// the dialog closed and the caller can continue.
    		UpdateGameDialog upgradeUtil = new UpdateGameDialog(activity, updateInfo);
    		upgradeUtil.show();
    	} else {
			onDialogCloseCallBack();
		}
    }

    public String getUpdateFilePath(){
		if(updateFilePath == null){
			updateFilePath = FileUtil.getUpdateApkPath(context);
			File file = new File(updateFilePath);
			// Creates the parent directory once, so both the free-space check and the downloader
			// can use the path directly.
			if(!file.getParentFile().exists()){
            	file.getParentFile().mkdirs();
           }
		}
		return updateFilePath;
    }

    /**
     * Requires updateInfo to be set. It returns true when no file is present, or when the file's
     * version is older than the target (target 3.0, file 2.0 gives a positive compare, so the file
     * is deleted); an equal or newer file is kept for install.
     */
    public boolean needDownload(){
    	String path = getUpdateFilePath();
		File file = new File(path);
		if(!file.exists()){
			return true;
		}
       	float fileVersion = ApkUtil.getSourceInfoVersion(path);
        if(Float.compare(updateInfo.versionCode, fileVersion)>0){
        	//文件已有完整的包,但是版本不对(最新游戏版本比已下载版本新)
        	new File(getUpdateFilePath()).delete();
        	return true;
        }
    	return false;
    }
   
   public void cancelDownload() {
		if(downloader!=null){
			downloader.cancel();
			downloader = null;
		}
	}

	public void download(final DownloadListener listener){
		// The path is captured here, so complete reports this path to the caller rather than the
		// path the downloader passes in.
		final String filePath = getInstance().getUpdateFilePath();
		downloader = new FileDownloader(filePath);
 		// Each callback is re-posted through UIHandler, so the caller's listener, which can touch
 		// dialogs, runs on the UI thread; start is not forwarded.
 		downloader.setListener(new DownloadListener() {
			
			@Override
			public void start(long totalSize) {
			}
			
			@Override
			public void loading(final long progress) {
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							listener.loading(progress);
						}
					}
				});
			}
			
			@Override
			public void failed(final String message) {
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							listener.failed(message);
						}
					}
				});
			}
			
			@Override
			public void complete(String path) {
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							listener.complete(filePath);
						}
					}
				});
			}
		});
		downloader.download(updateInfo.updateUrl);
    }

	public void install(Activity activity){
		// Marks the file executable before handing it to the system installer.
		FileUtil.chmodExe(updateFilePath);
		ApkUtil.installApk(activity, updateFilePath);
	}

	public void showInstallTipDialog(final Activity activity){
		final CHAlertDialog tipDialog = new CHAlertDialog(activity);
		// The dialog is shown before its text and buttons are set, the same order used in
		// showInstallPermissionDialog.
		tipDialog.show();
		tipDialog.setContent("安装包已经下载完成, 请立即更新应用");		
		tipDialog.setCancelButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				// Cancelling a forced update ends the game through onExit; otherwise the init
				// callback is told the dialog closed so startup goes on.
				if(updateInfo.forceUpdate()){
					GameUpdateManager.getInstance().onExit();
				}else{
					GameUpdateManager.getInstance().onDialogCloseCallBack();
				}
			}
		});
		tipDialog.setOkButton("更新", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The OK button does not dismiss this dialog, so it stays up while the installer
				// or the permission dialog is opened.
				if (GameUpdateManager.getInstance().hasInstallPermisson(activity)) {
                    GameUpdateManager.getInstance().install(activity);
                } else {
                    showInstallPermissionDialog(activity);
                }
			}
		});
	}
	
	public void showInstallPermissionDialog(final Activity activity) {
        final CHAlertDialog installPermissionDialog = new CHAlertDialog(activity);
        installPermissionDialog.show();
        installPermissionDialog.setContent("安装应用需要打开未知来源权限，请去设置中开启权限");
        installPermissionDialog.setCancelButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installPermissionDialog.dismiss();
			}
		});
        installPermissionDialog.setOkButton("设置", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installPermissionDialog.dismiss();
				GameUpdateManager.getInstance().goToSetInstallPermission(activity);
			}
		});
    }

    public boolean hasInstallPermisson(Activity activity) {
        boolean haveInstallPermission = true;
        // canRequestPackageInstalls exists only from API 26; earlier versions have no per-app
        // install permission, so true is returned.
        if (Build.VERSION.SDK_INT >= 26) {
            //获取未知来源安装权限
            haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
        }
        return haveInstallPermission;
    }

    public void goToSetInstallPermission(final Activity activity) {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The outcome arrives through SdkLifeCycle's activity-result dispatch, so the handler
        // registered next installs once the user returns with RESULT_OK.
        activity.startActivityForResult(intent, REQUEST_CODE);
        
        SdkLifeCycle.getInstance().addOnActivityResult(new IActivityResult() {
			
			@Override
			public boolean activityResult(Activity activity, Intent intent, int requestCode, int resultCode) {
				if (REQUEST_CODE != requestCode) {
                    return false;
                }
                if (resultCode == Activity.RESULT_OK) {
                    GameUpdateManager.getInstance().install(activity);
                } else {
                    CHToast.show(activity, "未开启安装权限");
                }
                // Returning true marks this REQUEST_CODE result as handled; false leaves other
                // codes to other handlers.
                return true;
			}
		});
    }

    public void onExit(){
    	// Read before onDestroy, which may dispose this manager and clear the field.
    	InitCallBack callBack = initCallBack;
    	SdkLifeCycle.getInstance().onDestroy();
    	if(callBack!=null){
    		callBack.exit();
    	}
    	SdkLifeCycle.stopProgress();
    }
    
    public void onDialogCloseCallBack(){
    	// Clearing after the call means updateDialogClosed fires at most once for each callback
    	// stored by showUpdateTipDialog.
    	if(initCallBack!=null){
    		initCallBack.updateDialogClosed();
    		initCallBack = null;
    	}
    }

	private void setInitCallBack(InitCallBack cb){
		this.initCallBack = cb;
	}

    //解析gameInfo
	private UpdateInfo parseUpdateInfo(JSONObject reponse){
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.updateUrl = reponse.optString("apk_url", "");
		// Missing keys fall back to optInt and optLong defaults of 0 and to empty strings;
		// versionCode is set only when the key is present, otherwise it keeps UpdateInfo's own
		// value.
		updateInfo.forceUpdate = reponse.optInt("force_update");
		updateInfo.updateContent = reponse.optString("version_state", "");
		if(reponse.has("version_code")){
			updateInfo.versionCode = (float)reponse.optDouble("version_code");
		}
		updateInfo.size = reponse.optLong("file_size");
		return updateInfo;
	}
	
	/**
	 * size is not saved, so info rebuilt by getOfflineUpdateInfo leaves size at UpdateInfo's unset
	 * value.
	 */
	private void saveUpdateInfo(UpdateInfo updateInfo){
		DataStorage.saveUpdateContent(context, updateInfo.updateContent);
		DataStorage.saveUpdateUrl(context, updateInfo.updateUrl);
		DataStorage.saveUpdateVersion(context, updateInfo.versionCode);
		DataStorage.saveUpdateForce(context, updateInfo.forceUpdate);
	}

	// 获取离线版本信息
	private UpdateInfo getOfflineUpdateInfo(){
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.forceUpdate = DataStorage.getUpdateForce(context);
		updateInfo.versionCode = DataStorage.getUpdateVersion(context);
		updateInfo.updateContent = DataStorage.getUpdateContent(context);
		updateInfo.updateUrl = DataStorage.getUpdateUrl(context);

		return updateInfo;
	}

	private void runOnUI(Runnable action){
		UIHandler.post(action);
	}

	@Override
	public void dispose() {
		context = null;
		initCallBack = null;
		instance = null;
	}
}
