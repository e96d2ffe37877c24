package cn.teldero.livesdk.studio.view.floatingeditor;

import android.view.ViewGroup;

/**
 * Hears from the floating editor: its input layout shown, the editor cancelled, or text submitted.
 */
public interface EditorCallback {
    void onAttached(ViewGroup container);

    void onCancel();

    void onSubmit(String content);
}
