package cn.teldero.livesdk.studio.view.floatingeditor;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorCallback;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorHolder;

public class FloatEditorPopup {
    private final Activity activity;
    private final EditorCallback callback;
    private final EditorHolder holder;
    private PopupWindow popup;
    private EditText editText;
    private boolean closing;

    public FloatEditorPopup(Activity activity, EditorCallback callback, EditorHolder holder) {
        this.activity = activity;
        this.callback = callback;
        this.holder = holder;
    }

    public void show(Activity host) {
        Activity act;
        Activity activity = act = host != null ? host : this.activity;
        if (act == null || this.popup != null && this.popup.isShowing()) {
            return;
        }
        View content = LayoutInflater.from(act).inflate(this.holder.layoutId, null);
        this.editText = (EditText)content.findViewById(this.holder.editTextId);
        Object submit = content.findViewById(this.holder.submitId);
        Object inputLayout = content.findViewById(this.holder.inputLayoutId);
        this.popup = new PopupWindow(content, -1, -2, true);
        this.popup.setBackgroundDrawable(new ColorDrawable(0));
        this.popup.setOutsideTouchable(true);
        this.popup.setInputMethodMode(1);
        this.popup.setSoftInputMode(21);
        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                if (!FloatEditorPopup.this.closing) {
                    FloatEditorPopup.this.closing = true;
                    LiveHomePage.exits.set(false);
                    if (FloatEditorPopup.this.callback != null) {
                        FloatEditorPopup.this.callback.onCancel();
                    }
                }
            }
        });
        if (submit != null) {
            ((View)submit).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    FloatEditorPopup.this.submit();
                }
            });
        }
        if (this.editText != null) {
            this.editText.setImeOptions(4);
            this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == 4) {
                        FloatEditorPopup.this.submit();
                        return true;
                    }
                    return false;
                }
            });
        }
        this.closing = false;
        this.popup.showAtLocation(act.getWindow().getDecorView(), 80, 0, 0);
        if (this.editText != null) {
            this.editText.requestFocus();
            this.editText.post(new Runnable(){

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)act.getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(FloatEditorPopup.this.editText, 1);
                    }
                }
            });
        }
        if (this.callback != null && inputLayout instanceof ViewGroup) {
            this.callback.onAttached((ViewGroup)inputLayout);
        }
    }

    public void close() {
        InputMethodManager imm;
        this.closing = true;
        LiveHomePage.exits.set(false);
        if (this.editText != null && this.activity != null && (imm = (InputMethodManager)this.activity.getSystemService("input_method")) != null) {
            imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    private void submit() {
        if (this.callback != null && this.editText != null) {
            this.callback.onSubmit(this.editText.getText().toString());
        }
    }
}
