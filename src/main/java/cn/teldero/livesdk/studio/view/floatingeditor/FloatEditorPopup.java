/*
 * A one-line text editor that floats at the bottom of the host Activity with the soft keyboard up.
 * Its layout and views come from an EditorHolder. The submit button (or the keyboard's send key)
 * hands the text to EditorCallback.onSubmit, leaving the closing to the callback; a tap outside or
 * Back cancels it through onCancel. The editor is opened while the studio holds the shared
 * LiveHomePage.exits navigation flag, so it frees that flag when it closes.
 */
package cn.teldero.livesdk.studio.view.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teldero.livesdk.home.LiveHomePage;

/**
 * popup and editText are replaced on every successful show(), so close() and submit() always act
 * on the most recently shown editor.
 */
public class FloatEditorPopup {

    private final Activity activity;
    private final EditorCallback callback;
    private final EditorHolder holder;
    private PopupWindow popup;
    private EditText editText;
    /** Set once the editor is closing, so its own dismissal does not report a cancel. */
    private boolean closing;

    public FloatEditorPopup(Activity activity, EditorCallback callback, EditorHolder holder) {
        this.activity = activity;
        this.callback = callback;
        this.holder = holder;
    }

    /**
     * The host passed here wins over the constructor's activity. A second call while the popup is
     * still showing returns at once instead of stacking another popup. close() hides the keyboard
     * through the constructor's activity, not through this host.
     */
    public void show(Activity host) {
        final Activity act = host != null ? host : activity;
        if (act == null || (popup != null && popup.isShowing())) {
            return;
        }
        View content = LayoutInflater.from(act).inflate(holder.layoutId, null);
        editText = (EditText) content.findViewById(holder.editTextId);
        View submit = content.findViewById(holder.submitId);
        View inputLayout = content.findViewById(holder.inputLayoutId);

        // The last argument makes the popup focusable, which lets the EditText receive keyboard
        // input and lets Back or an outside touch dismiss the popup.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // This runs for every dismissal. When close() started it, closing is already true and
        // nothing is reported. An outside tap or Back instead frees the exits flag and reports
        // onCancel, and setting closing first keeps that to once.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!closing) {
                    closing = true;
                    LiveHomePage.exits.set(false);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        });

        if (submit != null) {
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }
        if (editText != null) {
            // The keyboard shows a send key. Pressing it goes through the same submit() as the
            // button, and returning true consumes the action; any other action falls through to
            // the default handling.
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });
        }

        // closing is reset before showing, so that this popup's later dismissal counts as a cancel
        // unless close() runs first.
        closing = false;
        popup.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        if (editText != null) {
            editText.requestFocus();
            // Asking for the keyboard is posted rather than done at once, so it runs after the
            // popup window is attached and the field has focus.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
        // onAttached fires only after showing, and only when the input layout id resolves to a
        // ViewGroup.
        if (callback != null && inputLayout instanceof ViewGroup) {
            callback.onAttached((ViewGroup) inputLayout);
        }
    }

    /**
     * closing is set before dismiss() so the dismiss listener skips onCancel. Calling this with
     * nothing shown still clears the exits flag.
     */
    public void close() {
        closing = true;
        LiveHomePage.exits.set(false);
        if (editText != null && activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Submitting does not close the editor and does not check the text, so an empty string can
     * reach onSubmit; the callback decides whether to call close().
     */
    private void submit() {
        if (callback != null && editText != null) {
            callback.onSubmit(editText.getText().toString());
        }
    }
}
