/*
 * Checks the server for a new plugin APK and installs it through RepluginHelper. checkUpdate posts
 * a request, parses the reply into an UpdateInfo and, when it is valid, calls doUpdate. doUpdate
 * first tries to install a file already marked as downloaded and otherwise starts a download whose
 * completion runs the same install path. Each install attempt runs checkFileAvailable, which
 * validates the file against the size and version in updateInfo and deletes it when a check fails.
 * The downloading flag, the last check time and the optional progress dialog are shared state
 * across these steps.
 */
package com.weldeno.moduel.update;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.external.RepluginHelper;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.moduel.download.DownloadListener;
import com.weldeno.moduel.download.FileDownloader;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class PluginUpdateManager implements IDispose{
	private static final String TAG = "PluginUpdateManager";
	private static PluginUpdateManager instance;
	
	Context context;
	UpdateInfo updateInfo;
	String filePath;
	FileDownloader downloader;

	/**
	 * Set only when a check succeeds; starting at 0 lets the first call through, and failed
	 * requests do not start the 10 minute window.
	 */
	long lastCheckTimestamp;

	PluginDownLoadDialog loadingDialog;

	/**
	 * True from startDownload until the listener reports failed or complete; checkUpdate returns
	 * early while it is set.
	 */
	boolean downloading;
	//游戏是否需要更新
	boolean gameNeedUpdate;

	private PluginUpdateManager() {
		SdkLifeCycle.getInstance().addExitDispose(this);
		context = PluginApplication.getContext();
	}

	public static PluginUpdateManager getInstance() {
		if (instance == null) {
			instance = new PluginUpdateManager();
		}
		return instance;
	}

	public void checkUpdate(boolean gameNeedUpdate){
		// Stored before the early returns, so the latest game-update state is kept even when the
		// check is skipped.
		this.gameNeedUpdate = gameNeedUpdate;
		//10分钟检测一次，避免频繁检测
		long now = System.currentTimeMillis();
		// 600000 ms is 10 minutes, e.g. a call 5 minutes after the last successful check is
		// skipped.
		if((now - lastCheckTimestamp) < 600000){
			LogUtil.e(TAG, "checkUpdate in 10min interval");
			return;
		}
		if(downloading){
			LogUtil.e(TAG, "downloading");
			return;
		}

		LogUtil.debug(TAG, "check");
		Params params = new Params();
		params.setPassportUrl("sdk/update");
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject data) {
				lastCheckTimestamp = System.currentTimeMillis();
				if(data!=null){
					UpdateInfo updateInfo = parsePluginUpdateInfo(data);
					if(updateInfo.isValid()){
						PluginUpdateManager.this.updateInfo = updateInfo;
						doUpdate();
					}
				}
			}

			@Override
			public void failed(int code, String message) {
				LogUtil.e(TAG, "checkUpdate", code, message);
			}
		});
	}

	private UpdateInfo parsePluginUpdateInfo(JSONObject reponse){
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.updateUrl = reponse.optString("apk_url", "");
		updateInfo.forceUpdate = reponse.optInt("force_update");
		updateInfo.updateContent = reponse.optString("update_desc", "");
		updateInfo.pluginVersionCode = reponse.optInt("v");
		updateInfo.size = reponse.optLong("apk_size");
		return updateInfo;
	}

	public void doUpdate(){
		setFilePath();
		boolean downloaded = DataStorage.isPluginDownloaded(context);
		LogUtil.d(TAG, "doUpdate PluginDownloaded", downloaded);
		// A file already marked as downloaded is installed without downloading again; if that
		// install fails the code falls through and downloads anew.
		if(downloaded &&  install()){
			return;
		}

		// The progress dialog is shown only for a forced plugin update while the game itself needs
		// no update.
		if(!gameNeedUpdate && updateInfo.forceUpdate()){
			showLoadingDialog();
		}
		startDownload();
	}

	private void startDownload(){
		LogUtil.debug(TAG, "start download");

		HostConfig.postStat("2001");
		// The finished flag is cleared before downloading, so an interrupted download is not later
		// treated as complete by doUpdate.
		DataStorage.setPluginDownloadFinished(context, false);
		downloading = true;
		getDownloader().download(updateInfo.updateUrl);
	}

	private boolean install(){
		//校验文件完整性
		if(checkFileAvailable()){
			// A non-null return from RepluginHelper.install is treated as success; on failure the
			// file is deleted so the next check downloads it again.
			if(RepluginHelper.install(filePath)!=null){
                HostConfig.postStat("3001");
				LogUtil.debug(TAG, "install success");
				if(updateInfo.forceUpdate()){
					PluginRestartDialog.showDialog();
				}
				return true;
			} else {
                HostConfig.postStat("3002");
				//如果安装失败
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
				LogUtil.error(TAG, "install failed");
			}
		}
		return false;
	}

	private void setFilePath(){
		if(TextUtils.isEmpty(filePath)){
			// The default path sits in the app's private files directory, and its parent folder is
			// created below.
			filePath = context.getFilesDir() + "/update/weldeno.apk";
		}
		File file = new File(filePath);
		if(!file.getParentFile().exists()){
        	file.getParentFile().mkdirs();
       }
	}

	/**
	 * The downloader is reused across calls, but a new listener is set on each call, so
	 * tmpProgress starts again at 0.
	 */
	private FileDownloader getDownloader() {
		if(downloader==null){
			downloader = new FileDownloader(filePath);
		}
 		downloader.setListener(new DownloadListener() {
 			int tmpProgress;

			@Override
			public void start(long totalSize) {
				LogUtil.d(TAG, "开始下载:" + totalSize);
			}
			
			@Override
			public void loading(final long progress) {
				int updateProgress = (int) progress;
				// Only rising values are passed on, e.g. 5, 5, 7 updates the dialog with 5 and 7;
				// progress is cast from long to int first.
				if (updateProgress > tmpProgress) {
					tmpProgress = updateProgress;
					LogUtil.d(TAG, "下载进度：" + tmpProgress);
					if (loadingDialog != null) {
						loadingDialog.setProgress(tmpProgress);
					}
				}
			}
			
			@Override
			public void failed(final String message) {
				downloading = false;
				dismissLoading();
                HostConfig.postStat("2003");
				LogUtil.debug(TAG, "failed", message);
			}

			@Override
			public void complete(String path) {
				downloading = false;
				dismissLoading();
                HostConfig.postStat("2002");
				LogUtil.d(TAG, "下载成功:" + path);
				// The downloaded flag is set before install, so a file that passes the checks can
				// be installed by a later doUpdate without a new download.
				DataStorage.setPluginDownloadFinished(context, true);
				install();
			}
		});
		return downloader;
	}
	
	/**
	 * Checks run in order: info present, file exists, length equals the expected size, APK
	 * versionCode equals pluginVersionCode, and the installed plugin is older. Any failed check
	 * after the existence check deletes the file; e.g. installed version 12 with file version 12
	 * deletes it and returns false.
	 */
	private boolean checkFileAvailable(){
		if(updateInfo==null){
			LogUtil.e(TAG, "checkFileAvailable updateInfo null");
			return false;
		}
		File file = new File(filePath);
		if(!file.exists()){
			LogUtil.e(TAG, "checkFileAvailable not exists");
			return false;
		}
		LogUtil.d(TAG, "size", file.length(), updateInfo.size);
		if(file.length()!=updateInfo.size){
			file.delete();
			LogUtil.e(TAG, "checkFileAvailable size illage");
			return false;
		}
		int versionCode = ApkUtil.getVersionCode(context, filePath);
		LogUtil.d(TAG, "updateInfo.versionCode", versionCode, updateInfo.pluginVersionCode);
		if(versionCode != updateInfo.pluginVersionCode){
			file.delete();
			LogUtil.e(TAG, "checkFileAvailable versionCode illage");
			return false;
		}
		int currentVersion = RepluginHelper.getPluginVersion();
		if(currentVersion >= versionCode){
			file.delete();
			LogUtil.e(TAG, "version small than current");
			return false;
		}
		return true;
	}

	private void showLoadingDialog(){
		// Dismisses any earlier dialog so at most one progress dialog is open; any error from
		// building or showing it is logged and the download still starts.
		dismissLoading();

		try {
			loadingDialog = new PluginDownLoadDialog(SdkLifeCycle.getInstance().getGameActivity());
        	loadingDialog.show();
		} catch (Exception e) {
			LogUtil.e(e, TAG, "showLoadingDialog");
		}
	}

	private void dismissLoading(){
		if(loadingDialog!=null){
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {	
				LogUtil.e(e, TAG, "dismissLoading");
			}
		}
	}

	@Override
	public void dispose() {
		context = null;
		dismissLoading();
		instance = null;
	}
}
