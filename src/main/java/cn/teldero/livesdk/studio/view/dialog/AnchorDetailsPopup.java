/*
 * Shows an anchor's avatar, nickname, follow count, fire points and description in a dialog, with
 * a report button and a close button. Callers configure it through Builder, which copies the
 * anchor, watch amount, auto-dismiss flag and listener into the dialog's P and DialogController
 * before show. initContentView looks up the views once, and onStart fills them from P each time
 * the dialog starts, so onStart depends on those lookups having run. Clicks go through onClick,
 * which passes a report operation to the listener and then dismisses.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.YZLiveDialog;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.home.view.controller.LengthLimitFilter;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.squareup.picasso.Picasso;

public class AnchorDetailsPopup extends YZLiveDialog implements View.OnClickListener{

	DialogController controller = new DialogController() ;
	AnchorDetailsPopup.P p = new AnchorDetailsPopup.P() ;

	private ImageView mAvatarImage ;
	private TextView mNicknameText ;
	private TextView mWatchNumText ;
	private TextView mFirePointsText ;
	private TextView mDescText ;
	private Button mReportBtn ;
	private ImageView mCloseButton ;
	/**
	 * Layouts, colors and dimensions are resolved through this plugin application context, not
	 * through the context given to the constructor or to initContentView.
	 */
	Context context = PluginApplication.getContext();

	/**
	 * The dialog is always created on the game activity from SdkLifeCycle; the context argument is
	 * not used.
	 */
	AnchorDetailsPopup(Context context) {
		super(SdkLifeCycle.getInstance().getGameActivity());
	}

	@Override
	protected int provideContentLayout() {
		if(Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
            return ResUtil.getLayoutId(context, "wml_studio_anchor_details_portrait");
        }else {
			return ResUtil.getLayoutId(context, "wml_studio_anchor_details_portrait");

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Values used when no anchor is bound: outside debug mode the name and description stay
		// null and the avatar falls back to the default drawable.
		String urlAvatar = null ;
		String name = null ;
		String desc = null ;
		int follows = 0;
		int firePoints = 0;
		boolean isFollowing = false ;

		if (p.anchor != null) {
			urlAvatar = p.anchor.getAvatar();
			name = StringUtils.value(p.anchor.getNickname());
			desc = StringUtils.value(p.anchor.getDescription(), "" );
			// The shown follow count is watchAmount, which Builder.bindAnchor took from the
			// anchor's follows, narrowed here to int.
			follows = (int) p.watchAmount;
			firePoints = p.anchor.getFirePoints();
			isFollowing = p.anchor.isFollowing();
		} else {
			// In debug mode an unbound dialog shows sample values of 666 follows and 66666 fire
			// points instead of blanks.
			if (Config.get().isInDebugMode()) {
				urlAvatar = "http://img5.duitang.com/uploads/item/201605/07/20160507075411_vauM8.jpeg";
				name = "";
				desc = "";
				follows = 666;
				firePoints = 66666;
			}
		}

		// A non-empty URL is loaded and resized to the square avatar dimension; a null or empty
		// URL falls back to the default avatar drawable.
		if (!TextUtils.isEmpty(urlAvatar)) {
			int size = ContextUtils.getDimens(context, "wml_studio_anchor_details_avatar_size");
			Picasso.with(context)
					.load(urlAvatar)
					.resize(size,size)
					.into(mAvatarImage);
		} else {
			mAvatarImage.setImageResource(ResUtil.getDrawableId(context, "wml_avatar_def"));
		}

		mNicknameText.setText(name);

		int labelColor = ContextUtils.getColor(context, "wml_studio_anchor_details_label_text");
		// Spaces separate the label from the formatted count, and the color span runs from 0 to
		// the first space, so only the label is tinted; for the two-character label it covers
		// indices 0 to 2.
		String watchStr = String.format("关注  %s", StringUtils.displayNumber(follows, false, 1));
		SpannableString sp = new SpannableString(watchStr);
		sp.setSpan(new ForegroundColorSpan(labelColor), 0, watchStr.indexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
		mWatchNumText.setText(sp);

		mFirePointsText.setText("" + firePoints);
		mDescText.setText(desc);
	}

	@Override
	protected void initContentView(Context ctx, View contentView) {
		// The plugin context is passed up instead of ctx, the same context used for resources
		// elsewhere in this class.
		super.initContentView(context, contentView);
		mAvatarImage = (ImageView) ViewUtils.findViewById(contentView, "wml_iv_avatar");
		mNicknameText = (TextView) ViewUtils.findViewById(contentView, "wml_tv_name");
		mWatchNumText = (TextView) ViewUtils.findViewById(contentView, "wml_tv_views");
		mFirePointsText = (TextView) ViewUtils.findViewById(contentView, "wml_tv_fire_points");
		mDescText = (TextView) ViewUtils.findViewById(contentView, "wml_tv_desc_details");
		mReportBtn = (Button) ViewUtils.findViewById(contentView, "wml_btn_live_report");
		mCloseButton = (ImageView) ViewUtils.findViewById(contentView, "wml_iv_close");

		// Nickname text goes through LengthLimitFilter with a limit of 14.
		mNicknameText.setFilters(new InputFilter[] { new LengthLimitFilter(14) });

		mReportBtn.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		// The content root also gets this listener but matches no branch in onClick, so a tap on
		// it neither closes nor reports, and the view consumes the tap.
		ViewUtils.findViewById(contentView, "wml_content").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean close = false ;
		if (v == mReportBtn) {
			// Without a network a toast is shown and the dialog stays open.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				ToastUtil.show(context,"暂无网络");
				return;
			}

			close = true ;

			if (controller.onAnchorOperateListener != null) {
				final String opt ;
				if (v == mReportBtn) {
					opt = OnAnchorOperateListener.OPT_ANCHOR_REPORT;
				} else {
					opt = OnAnchorOperateListener.OPT_ANCHOR_FOLLOW;
				}
				// The listener gets OPT_ANCHOR_REPORT, and the dialog then closes whether or not a
				// listener is set.
				controller.onAnchorOperateListener.onAnchorOperate(opt);
			}
		}

		// Report and close both dismiss the dialog and then set LiveHomePage.exits to false.
		if (close || v == mCloseButton){
			dismiss();
			LiveHomePage.exits.set(false);
		}
	}

	private static class DialogController {
		OnAnchorOperateListener onAnchorOperateListener ;

	}

	private static final class P extends YZLiveDialog.P {
		AnchorInfo anchor  ;
		long watchAmount ;
	}

	public static class Builder {
		Context context ;
		AnchorInfo anchor ;
		long watchAmount ;
		boolean autoDismiss ;

		OnAnchorOperateListener onAnchorOperateListener ;

		/**
		 * autoDismiss stays true unless autoDismiss(false) is called.
		 */
		public Builder(Context context) {
			this.context = context ;
			this.autoDismiss = true ;
		}

		/**
		 * A null anchor gives a watch amount of 0.
		 */
		public Builder bindAnchor(AnchorInfo anchor){
			this.anchor =anchor ;
			this.watchAmount =anchor!=null ? anchor.getFollows() : 0 ;
			return this ;
		}

		public Builder setOnAnchorOperateListener(OnAnchorOperateListener l){
			this.onAnchorOperateListener = l ;
			return this ;
		}

		public Builder autoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
			return this ;
		}

		public AnchorDetailsPopup build(){
			AnchorDetailsPopup popup = new AnchorDetailsPopup(context);
			popup.p.anchor = anchor ;
			popup.p.watchAmount = watchAmount ;
			popup.p.autoDismiss = autoDismiss ;

			popup.controller.onAnchorOperateListener = onAnchorOperateListener ;
			return popup ;
		}

		/**
		 * Builds a new dialog on every call and shows it.
		 */
		public void show(){
			build().show();
		}
	}

	public interface OnAnchorOperateListener {
		/**
		 * Operation strings passed to onAnchorOperate.
		 */
		String OPT_ANCHOR_REPORT = "cn.teldero.livesdk.live.ANCHOR_REPORT" ;
		String OPT_ANCHOR_FOLLOW = "cn.teldero.livesdk.live.ANCHOR_FOLLOW" ;

		void onAnchorOperate(String opt) ;
	}

}
