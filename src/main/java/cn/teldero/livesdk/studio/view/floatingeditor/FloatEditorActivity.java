package cn.teldero.livesdk.studio.view.floatingeditor;

import android.app.Activity;

public class FloatEditorActivity
extends Activity {
}
