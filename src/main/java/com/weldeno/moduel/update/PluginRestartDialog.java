/*
 * A dialog shown after a forced plugin update has been installed; its single button dismisses it
 * and stops the SDK progress state.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class PluginRestartDialog extends BaseAlertDialog {

    public PluginRestartDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_plugin_restart");
    }

    @Override
    protected void initDialog() {
        Button btnLeft = (Button) findViewById(RR.id.get("ch_dialog_auth_ok"));
        // Dismissing first and then calling SdkLifeCycle.stopProgress ends the restart prompt.
        btnLeft.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
                SdkLifeCycle.stopProgress();
            }
        });
    }

    /**
     * Can be called from any thread, since dialog creation is posted to the UI handler; with no
     * game activity nothing is shown and the case is only logged.
     */
    public static void showDialog(){
    	final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
    	if(activity!=null){
    		UIHandler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				PluginRestartDialog dialog = new PluginRestartDialog(activity);
    				dialog.show();
    			}
    		});
    	} else {
			LogUtil.e("plugin restart activity null");
		}
    }
}
