/*
 * A progress dialog for plugin downloads whose bar and percentage text are updated through
 * setProgress.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;

public class PluginDownLoadDialog extends BaseAlertDialog {
    private TextView tvProgress;
    private ProgressBar pgb;
    
    public PluginDownLoadDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_plugin_download");
    }

    @Override
    protected void initDialog() {
        tvProgress = (TextView) findViewById(RR.id.ch_dialog_download_tv_process);
        pgb = (ProgressBar) findViewById(RR.id.ch_dialog_download_sb_process);
    }

    /**
     * Posts through the text view so it can be called from a download thread; initDialog must have
     * run so the views exist, and a value of 42 sets the bar to 42 and shows "42%".
     */
    public void setProgress(final int progress){
    	tvProgress.post(new Runnable() {
			
			@Override
			public void run() {
				pgb.setProgress(progress);
				tvProgress.setText(progress+"%");
			}
		});
    }
}
