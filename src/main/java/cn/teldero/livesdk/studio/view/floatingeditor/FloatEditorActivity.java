package cn.teldero.livesdk.studio.view.floatingeditor;

import android.app.Activity;

/**
 * An empty Activity that ToolsBottomPanel finishes when it hides the keyboard. The floating editor
 * itself is FloatEditorPopup.
 */
public class FloatEditorActivity extends Activity {
}
