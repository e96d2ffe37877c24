package cn.teldero.livesdk.studio.view.floatingeditor;

import android.view.ViewGroup;

public interface EditorCallback {
    public void onAttached(ViewGroup var1);

    public void onCancel();

    public void onSubmit(String var1);
}
