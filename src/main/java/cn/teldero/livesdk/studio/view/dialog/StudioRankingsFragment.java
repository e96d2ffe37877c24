package cn.teldero.livesdk.studio.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

public class StudioRankingsFragment
extends DialogFragment {
    private static final String ARG_ANCHOR = "anchor";
    private static final String ARG_RANKINGS = "rankings";
    private static final String ARG_ACCOUNT = "account";
    private PopDismissListenerAdapter onDismissListener;

    public static StudioRankingsFragment instantiate(AnchorInfo anchor, FansRankings rankings, String account) {
        StudioRankingsFragment fragment = new StudioRankingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ANCHOR, anchor);
        args.putSerializable(ARG_RANKINGS, rankings);
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    public StudioRankingsFragment setOnDismissListener(PopDismissListenerAdapter listener) {
        this.onDismissListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), 16974132);
        dialog.setContentView(this.buildContent(this.getActivity()));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LiveHomePage.exits.set(false);
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }
    }

    private View buildContent(Context context) {
        List<FansRankings.Fan> fans;
        String anchorName;
        Bundle args = this.getArguments() != null ? this.getArguments() : new Bundle();
        AnchorInfo anchor = (AnchorInfo)args.getParcelable(ARG_ANCHOR);
        FansRankings rankings = (FansRankings)args.getSerializable(ARG_RANKINGS);
        String string2 = anchorName = anchor != null ? StringUtils.value(anchor.getNickname()) : "";
        if (TextUtils.isEmpty(anchorName)) {
            anchorName = StringUtils.value(args.getString(ARG_ACCOUNT));
        }
        int pad = (int)ScreenUtil.fromDip(context, 12.0f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(1);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-1);
        bg.setCornerRadius(pad);
        root.setBackground(bg);
        root.setMinimumWidth((int)ScreenUtil.fromDip(context, 260.0f));
        TextView title = new TextView(context);
        title.setText(TextUtils.isEmpty(anchorName) ? "粉丝贡献榜" : anchorName + " 的粉丝贡献榜");
        title.setTextColor(-13421773);
        title.setTextSize(2, 16.0f);
        title.setGravity(17);
        root.addView((View)title, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(1);
        List<FansRankings.Fan> list = fans = rankings != null ? rankings.getItems() : null;
        if (fans == null || fans.isEmpty()) {
            rows.addView(StudioRankingsFragment.row(context, "还没有人给主播送过礼物", ""));
        } else {
            for (int i = 0; i < fans.size(); ++i) {
                FansRankings.Fan fan = fans.get(i);
                if (fan == null) continue;
                rows.addView(StudioRankingsFragment.row(context, String.format("%s.  %s", i + 1, StringUtils.value(fan.getNickname())), String.valueOf(fan.getContribution())));
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        scrollParams.topMargin = pad;
        scrollParams.bottomMargin = pad;
        root.addView((View)scroll, scrollParams);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                StudioRankingsFragment.this.dismiss();
            }
        });
        root.addView((View)close, new LinearLayout.LayoutParams(-1, -2));
        return root;
    }

    private static View row(Context context, String left, String right) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        int pad = (int)ScreenUtil.fromDip(context, 6.0f);
        row.setPadding(0, pad, 0, pad);
        TextView name = new TextView(context);
        name.setText(left);
        name.setTextColor(-13421773);
        name.setSingleLine(true);
        row.addView((View)name, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView value = new TextView(context);
        value.setText(right);
        value.setTextColor(-347309);
        row.addView((View)value, new LinearLayout.LayoutParams(-2, -2));
        return row;
    }
}
