package cn.teldero.livesdk.studio.view.floatingeditor;

/**
 * The resource ids of a floating editor's layout and of its input area, submit button and text field.
 */
public class EditorHolder {
    public final int layoutId;
    public final int inputLayoutId;
    public final int submitId;
    public final int editTextId;

    public EditorHolder(int layoutId, int inputLayoutId, int submitId, int editTextId) {
        this.layoutId = layoutId;
        this.inputLayoutId = inputLayoutId;
        this.submitId = submitId;
        this.editTextId = editTextId;
    }
}
