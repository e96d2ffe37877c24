/*
 * Shows the anchor's fan contribution ranking in a dialog whose views are all built in code.
 * instantiate puts the anchor, the ranking and an account name into the fragment's arguments;
 * onCreateDialog reads them back through buildContent and lays out a title, a scrolling list of
 * rows and a close button. However the dialog closes, onDismiss sets LiveHomePage.exits to false
 * and then calls any listener set through setOnDismissListener.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.teldero.livesdk.common.callback.PopDismissListenerAdapter;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.FansRankings;
import java.util.List;

/**
 * A dialog listing the anchor's fan contribution ranking, built in code. Closing it frees the
 * shared LiveHomePage.exits flag and tells the dismiss listener.
 */
public class StudioRankingsFragment extends DialogFragment {
    private static final String ARG_ANCHOR = "anchor";
    private static final String ARG_RANKINGS = "rankings";
    private static final String ARG_ACCOUNT = "account";
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int HIGHLIGHT_COLOR = 0xFFFAB353;
    private PopDismissListenerAdapter onDismissListener;

    /**
     * Keeps the values in the arguments Bundle, which the framework restores when it re-creates
     * the fragment with its no-argument constructor.
     */
    public static StudioRankingsFragment instantiate(AnchorInfo anchor, FansRankings rankings, String account) {
        StudioRankingsFragment fragment = new StudioRankingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ANCHOR, anchor);
        // FansRankings goes in as Serializable, while AnchorInfo goes in as Parcelable.
        args.putSerializable(ARG_RANKINGS, rankings);
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained straight after instantiate.
     */
    public StudioRankingsFragment setOnDismissListener(PopDismissListenerAdapter listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(buildContent(getActivity()));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets only the rounded white card show, not the theme's square
            // background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from the close button or from the dialog being closed
        // in any other way.
        super.onDismiss(dialog);
        LiveHomePage.exits.set(false);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /** A white rounded card: the title, the scrolling list of fans and a close button. */
    private View buildContent(Context context) {
        // Without arguments every lookup gives null, so the dialog shows the generic title and the
        // empty-list row.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AnchorInfo anchor = args.getParcelable(ARG_ANCHOR);
        FansRankings rankings = (FansRankings) args.getSerializable(ARG_RANKINGS);
        // Falls back to the account when the anchor has no nickname.
        String anchorName = anchor != null ? StringUtils.value(anchor.getNickname()) : "";
        if (TextUtils.isEmpty(anchorName)) {
            anchorName = StringUtils.value(args.getString(ARG_ACCOUNT));
        }
        // This one value sets the card's padding, its corner radius and the list's top and bottom
        // margins.
        int pad = (int) ScreenUtil.fromDip(context, 12.0f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad);
        root.setBackground(bg);
        root.setMinimumWidth((int) ScreenUtil.fromDip(context, 260.0f));
        TextView title = new TextView(context);
        // With no name, neither a nickname nor an account, the title is the generic ranking text
        // without a name.
        title.setText(TextUtils.isEmpty(anchorName) ? "粉丝贡献榜" : anchorName + " 的粉丝贡献榜");
        title.setTextColor(TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        List<FansRankings.Fan> fans = rankings != null ? rankings.getItems() : null;
        // A null or empty list shows one placeholder row, whose right column is left empty.
        if (fans == null || fans.isEmpty()) {
            rows.addView(row(context, "还没有人给主播送过礼物", ""));
        } else {
            for (int i = 0; i < fans.size(); ++i) {
                FansRankings.Fan fan = fans.get(i);
                // Null entries are skipped but still use up their rank number.
                if (fan == null) {
                    continue;
                }
                // The rank is the list position plus one: for [A, null, C] the rows read "1.  A"
                // and "3.  C".
                rows.addView(row(context, String.format("%s.  %s", i + 1, StringUtils.value(fan.getNickname())), String.valueOf(fan.getContribution())));
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        // Zero height with weight 1 makes the list the part that gives way when space runs short,
        // so a long ranking scrolls while the title and close button stay in view.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        scrollParams.topMargin = pad;
        scrollParams.bottomMargin = pad;
        root.addView(scroll, scrollParams);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing from here also runs onDismiss, which clears the flag and calls the
                // listener.
                dismiss();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** One line of the list: left text filling the width, right text in the highlight colour. */
    private static View row(Context context, String left, String right) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) ScreenUtil.fromDip(context, 6.0f);
        row.setPadding(0, pad, 0, pad);
        TextView name = new TextView(context);
        name.setText(left);
        name.setTextColor(TEXT_COLOR);
        name.setSingleLine(true);
        // Zero width with weight 1 gives the name all the width the value does not take, and
        // single-line mode keeps every row the same height.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView value = new TextView(context);
        value.setText(right);
        value.setTextColor(HIGHLIGHT_COLOR);
        row.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
