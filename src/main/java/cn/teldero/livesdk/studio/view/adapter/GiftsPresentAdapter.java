/*
 * Shows the giftable goods in a RecyclerView and keeps at most one of them selected. Items are
 * stored as GiftGoodsWrapper objects that carry the selected flag, and binding copies that flag
 * and the goods data into a GiftHolder. A tap runs updateSelection, which clears the previous
 * item, marks the new one and scrolls to it, and then the registered OnGiftPresentSelectListener
 * receives the goods. selectPosition is the only selection state the adapter keeps itself, and
 * recyclerView is held only between attach and detach so the scroll has a target.
 */
package cn.teldero.livesdk.studio.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.IssuanceUtils;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.BaseRecyclerAdapter;
import cn.teldero.livesdk.studio.model.ExtendInfo;
import cn.teldero.livesdk.studio.model.GiftGoodsWrapper;
import cn.teldero.livesdk.studio.model.Goods;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GiftsPresentAdapter extends BaseRecyclerAdapter<GiftGoodsWrapper, GiftsPresentAdapter.GiftHolder>{

	private static final int VIEW_TYPE_GIFT_NORMAL = 96;
	private static final int VIEW_TYPE_GIFT_SPECIAL = 306;
	/**
	 * Adapter index of the selected item, or -1 while nothing has been tapped.
	 */
	private int selectPosition = -1;

	public int curSelectPos() {
		return selectPosition;
	}

	/**
	 * Wraps the goods in a new GiftGoodsWrapper before the lookup, so the match depends on how
	 * wrappers compare; null goods or an empty list give -1.
	 */
	public int indexOf(Goods goods){
		if (goods == null || isEmpty()) {
			return -1;
		}
		return super.indexOf(new GiftGoodsWrapper(goods));
	}

	/**
	 * Merges goods into the list: null entries are skipped, new ones are appended, and one already
	 * present is replaced at its old index. For example, [A, B] plus [B', C], where B' equals B,
	 * gives [A, B', C]. A null or empty list leaves the data as it is.
	 */
	public void addAll(List<Goods> data) {
		if (data == null || data.isEmpty()) {
			return ;
		}

		for (Goods goods : data) {
			if (goods == null) {
				continue;
			}
			GiftGoodsWrapper wrapper = new GiftGoodsWrapper(goods);
			if (!dataSource.contains(wrapper)) {
				dataSource.add(wrapper);
			} else {
				int pos = dataSource.indexOf(wrapper);
				dataSource.remove(pos);
				dataSource.add(pos, wrapper);
			}
		}
	}

	private RecyclerView recyclerView ;
	/**
	 * Adds the item decoration and keeps the view so that updateSelection can scroll it; every
	 * attach adds one more decoration.
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		recyclerView.addItemDecoration(new GiftItemDecoration(recyclerView.getContext()));
		this.recyclerView = recyclerView;
	}

	/**
	 * Drops the view reference so a detached list is neither scrolled nor kept reachable by the
	 * adapter.
	 */
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	/**
	 * Every view type is inflated from the same cell layout into a plain GiftHolder.
	 */
	@Override
	public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case VIEW_TYPE_GIFT_NORMAL:
			return new GiftHolder(ViewUtils.inflate(parent.getContext(), "wml_studio_present_cell", null));
		case VIEW_TYPE_GIFT_SPECIAL:
			break;
		default:
			return new GiftHolder(ViewUtils.inflate(parent.getContext(), "wml_studio_present_cell", null));
		}

		return new GiftHolder(ViewUtils.inflate(parent.getContext(), "wml_studio_present_cell", null));
	}

	/**
	 * Goods of type 4 get the special view type; a null item or any other type gets the normal
	 * one.
	 */
	@Override
	public int getItemViewType(int position) {
		GiftGoodsWrapper item = getItem(position);
		if (item == null || item.gift().getType() != 4) {
			return VIEW_TYPE_GIFT_NORMAL;
		}
		return VIEW_TYPE_GIFT_SPECIAL;
	}
	/**
	 * Returns false for every position; the item click listener is installed in
	 * onBindItemViewHolder instead.
	 */
	@Override
	protected boolean bindClickHandlerOn(int position) {
		return false ;
	}

	@Override
	protected void onBindItemViewHolder(GiftHolder holder,
			final @Nullable GiftGoodsWrapper itemData, final int position) {
		final Context ctx = holder.itemView.getContext();
		// Selection comes from the wrapper, not the view, because a recycled view may still carry
		// another item's state.
		holder.itemView.setSelected(itemData != null && itemData.isSelected());

		Goods gift = (itemData!=null) ? itemData.gift() : null;
		if (gift != null) {
			String picUrl = StringUtils.value(gift.getThumbnail());
			if (!TextUtils.isEmpty(picUrl)) {
				Picasso.with(ctx)
						.load(picUrl)
						.into(holder.thumbnail);
			} else {
				Picasso.with(ctx).cancelRequest(holder.thumbnail);
				holder.thumbnail.setImageDrawable(null);
			}

			holder.name.setText(gift.getName());
			ExtendInfo extend = gift.getExtendInfo() ;
			SpannableStringBuilder sp = new SpannableStringBuilder() ;
			if (extend != null) {
				int xp = Math.max(0, extend.getGamepoints()) ;
				if (xp > 0) {
					String xpDesc = String.format("%s +%s", IssuanceUtils.getGamePointTitle(), xp);
					int length = xpDesc.length();
					sp.append(xpDesc);
					sp.setSpan(new RelativeSizeSpan(0.85f), xpDesc.indexOf("+"), length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}

			// The badge follows the wrapper's selected flag on every bind, so rebinding the
			// previous selection removes its badge.
			if (holder.badge != null) {
				holder.badge.setVisibility(itemData.isSelected() ? View.VISIBLE : View.INVISIBLE);
			}
			//原价换魅力
			if (holder instanceof SpecialGiftHolder) {
				holder.price.setText(String.format("+%s", gift.getCharisma()));
			}else {
				holder.price.setText("" + gift.getPriceShopping());
			}
		}

		// Items without goods get a null listener, so a recycled view never keeps its last item's
		// listener; taps that come too fast are dropped by ViewUtils.isFastClick.
		holder.itemView.setOnClickListener(gift!=null ? new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewUtils.isFastClick()) {
					updateSelection(v, itemData);

					if (onGiftPresentSelectListener!=null) {
						// The position captured at bind time is written into the goods before the
						// listener receives them.
						itemData.gift().setPosition(position);
						onGiftPresentSelectListener.onGiftPresentSelected(itemData.gift(), v);
					}
				}
			}
		}:null);
	}

	/**
	 * Clears the old selection first, then marks the new one. With item 2 selected, tapping item 5
	 * unselects item 2 and rebinds it, selects item 5, shows its badge, stores 5 and scrolls
	 * there. Tapping item 2 again skips the clearing and just reselects it.
	 */
	private void updateSelection(View v, GiftGoodsWrapper item) {
		final int index = indexOf(item);
		if (selectPosition>=0 && selectPosition!=index) {
			GiftGoodsWrapper previous = getItem(selectPosition);
			if (previous!=null) {
				previous.select(false);
			}
			notifyItemChanged(selectPosition);

		}
		item.select(true);
		v.setSelected(true);
		ViewUtils.visible(ViewUtils.findViewById(v, "wml_iv_badge"), true);
		selectPosition = index;
		if (selectPosition>=0 && recyclerView!=null) {
			recyclerView.smoothScrollToPosition(selectPosition);
		}
	}

	/**
	 * Caches the cell's views, found by resource name, so that binding does no lookups.
	 */
	static class GiftHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail ;
		TextView name ;
		TextView price ;
		ImageView badge ;

		GiftHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) ViewUtils.findViewById(itemView, "wml_iv_thumbnail");
			name = (TextView) ViewUtils.findViewById(itemView, "wml_tv_name");
			price = (TextView) ViewUtils.findViewById(itemView, "wml_tv_price");
			badge = (ImageView) ViewUtils.findViewById(itemView, "wml_iv_badge");
			// Keeps the price text at the bottom of its view.
			price.setGravity(Gravity.BOTTOM);
		}
	}

	//原价换魅力
	static class SpecialGiftHolder extends GiftHolder{

		TextView label ;

		SpecialGiftHolder(View view) {
			super(view);
			label = (TextView) ViewUtils.findViewById(view, "wml_tv_label");
			label.setText("魅力值");
		}



	}

	private OnGiftPresentSelectListener onGiftPresentSelectListener ;
	public void setOnGiftPresentSelectListener(OnGiftPresentSelectListener l){
		onGiftPresentSelectListener = l ;
	}

	public static interface OnGiftPresentSelectListener{
		void onGiftPresentSelected(Goods g, View view);
	}

	private static class GiftItemDecoration extends RecyclerView.ItemDecoration {
		private final int itemOffset;
		GiftItemDecoration(Context ctx) {
			// An offset of 5 dp, converted to pixels once for each decoration.
			itemOffset = (int) ScreenUtil.fromDip(ctx, 5);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.Adapter adapter = parent.getAdapter();
			int p = parent.getChildAdapterPosition(view);
		}
	}
}
