/*
 * Inspects the first child of the activity's window content to tell which game engine hosts the
 * SDK, stores a numeric code in SdkState.runtimeEnv, and later uses that code to hand input focus
 * back to the engine's view. detectHostEnvironment has to run first, since retrocedeHostViewFocus
 * only acts on the stored codes; the logging switch pairs each code with its engine name.
 */
package cn.teldero.livesdk.common.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.teldero.livesdk.config.SdkState;

public class HostViewHelper {

	public static void detectHostEnvironment(@NonNull Activity activity) {
		ViewGroup contentView = (ViewGroup) ViewUtils.findWindowContent(activity);
		if (contentView == null) {
			return;
		}
		View target = contentView.getChildAt(0);
		if (target == null) {
			return;
		}

		// Stays 0 when the root view is neither Unity's player nor a FrameLayout.
		int runtimeEnv = 0;
		// Matching is on the exact class name, so a subclass of the player would not match.
		if ("com.unity3d.player.UnityPlayer".equals(target.getClass().getName())) {
			// is Unity3D Game Engine
			runtimeEnv = 969;
		} else if (target instanceof FrameLayout) {
			// Cocos2d-x 周边游戏环境

			boolean cocos2d3x = false;
			try {
				// Loading this class by name is the probe: its absence sets code 69, logged as
				// ENV_COCOS2D_2X.
				Class.forName("org.cocos2dx.lib.Cocos2dxLocalStorage");
				cocos2d3x = true;
			} catch (ClassNotFoundException e) {
				runtimeEnv = 69;
				e.printStackTrace();
			}

			if (cocos2d3x) {
				// Cocos View
				FrameLayout gameView = (FrameLayout) target;
				boolean cocosEditboxLegacy = false;
				// A Cocos2dxEditText among the root's children selects 231, logged as the 3.x
				// legacy mode; otherwise 574 is used.
				for (int i = 0; i < gameView.getChildCount(); i ++) {
					View child = gameView.getChildAt(i);
					String childClazzName = child.getClass().getName();
					// Cocos2dx-3 兼容模式
					if ("org.cocos2dx.lib.Cocos2dxEditText".equals(childClazzName)) {
						cocosEditboxLegacy = true;
						break;
					}
				}
				if (cocosEditboxLegacy) {
					runtimeEnv = 231;
				} else {
					runtimeEnv = 574;
				}
			}
		}
		SdkState.instance().runtimeEnv = runtimeEnv;


		String envLog = "";
		// Code 0 matches no case and logs an empty name.
		switch (runtimeEnv) {
			case 69:
				envLog = "ENV_COCOS2D_2X";
				break;

			case 231:
				envLog = "ENV_COCOS2D_3X_LEGACY";
				break;

			case 574:
				envLog = "ENV_COCOS2D_3X";
				break;

			case 969:
				envLog = "ENV_UNITY3D";
				break;
		}

		Logger.i("Current Game Env:: " + envLog);
	}


	public static void retrocedeHostViewFocus(@NonNull Activity activity) {
		ViewGroup contentView = (ViewGroup) ViewUtils.findWindowContent(activity);
		if (contentView == null) {
			return;
		}
		View target = contentView.getChildAt(0);
		if (target == null) {
			return;
		}
		// Reads the code written by detectHostEnvironment; with 0 no case matches and focus is not
		// moved.
		int rtEnv = SdkState.instance().runtimeEnv;
		switch (rtEnv) {
			case 969:
				// Return view focus to UnityPlayer
				Logger.d("Return the view focus to UnityPlayer");
				target.requestFocus();
				break;

			case 69:
			case 231:
			case 574:
				Logger.d("Returns Cocos2dx content view focus");
				// The cast holds because the Cocos codes are only set when the root was a
				// FrameLayout.
				FrameLayout gameview = (FrameLayout) target;
				gameview.requestFocus();

				View cocosView = null;
				View defaultView = null;
				// Only code 231 searches for a Cocos2dxEditText child; the other Cocos codes go
				// straight to the GLSurfaceView fallback.
				boolean cocosEditboxLegacy = (rtEnv == 231);
				for (int i = 0; i < gameview.getChildCount(); i ++) {
					View child = gameview.getChildAt(i);
					String childClazzName = child.getClass().getName();
					// The last GLSurfaceView child becomes the fallback, while the first matching
					// edit text is kept.
					if (child instanceof GLSurfaceView) {
						defaultView = child;
						Logger.d("Find the view focus fallback => " + childClazzName);
						continue;
					}
					if (null != cocosView) {
						continue;
					}
					if (cocosEditboxLegacy
							&& TextUtils.equals("org.cocos2dx.lib.Cocos2dxEditText", childClazzName)) {
						// 传输焦点给 org.cocos2dx.lib.Cocos2dxEditText
						cocosView = child;
						Logger.d("Find the view focus target => Cocos2dxEditText");
					}
				}
				// Focus goes to the edit text if found, else the GL view; with neither, only the
				// FrameLayout keeps the focus requested above.
				final View focusTarget = (cocosView == null ? defaultView : cocosView);
				if (null != focusTarget) {
					Logger.d("Returns the view focus target => " + focusTarget.getClass().getSimpleName());
					focusTarget.requestFocus();
				}
				break;

		}
	}

}
