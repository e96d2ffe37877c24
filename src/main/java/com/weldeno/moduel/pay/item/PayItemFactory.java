/*
 * Builds and orders the list of payment options for an order and picks the one to preselect.
 * createPayItems reads the game's paySort JSON array of type numbers and turns each known number
 * into an item through createPayItem. It then moves one item to the front: the last used type when
 * it is in the list, otherwise, when no type was stored, a type 24 or type 20 balance item whose
 * prepare() is true. When paySort is absent, fails to parse, or yields no known types, a fixed
 * list of five items is used. getLastPayType and getLastPayItem then pick from the list this
 * produces.
 */
package com.weldeno.moduel.pay.item;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PayItemFactory {

	/**
	 * Requires a non-empty list, since get(0) throws on an empty one. The stored type is kept only
	 * if some item has it; for example, stored 22 with list [2, 25] gives 2.
	 */
	public static int getLastPayType(Context context, List<IPayItem> payItemList) {
		// 默认支付方式为列表第一项
		int defaulPayType = payItemList.get(0).getPayType();
		// 获得上次的支付方式
		int lastPayType = DataStorage.getLastPayType(context, defaulPayType);
		// 判断上次的支付方式是否在可支持列表中存在
		IPayItem payItem = contains(payItemList, lastPayType);
		if (payItem != null) {
			return lastPayType;
		} else {
			return defaulPayType;
		}
	}

	/**
	 * 返回列表中的默认支付项
	 */
	public static IPayItem getLastPayItem(List<IPayItem> payItemList) {
		// 默认支付方式为列表第一项
		int defaulPayType = payItemList.get(0).getPayType();
		IPayItem payItem = contains(payItemList, defaulPayType);
		if (payItem != null) {
			return payItem;
		} else {
			return payItemList.get(0);
		}
	}

	/**
	 * Linear scan that returns the first item with the given type, or null when none matches.
	 */
	private static IPayItem contains(List<IPayItem> payItemList, int payType) {
		for (IPayItem item : payItemList) {
			if (item.getPayType() == payType) {
				return item;
			}
		}
		return null;
	}
	
	public static List<IPayItem> createPayItems(Context context, GameMoneyInfo gameMoneyInfo) {
		int lastPayType = DataStorage.getLastPayType(context, -1);	//上次的支付类型，没有时为 -1
		IPayItem hasPayItem = null;

		List<IPayItem> payItemList = new ArrayList<IPayItem>();
		GameInfo gameInfo = GameParams.getInstance().getGameInfo();
		if (gameInfo != null && !TextUtils.isEmpty(gameInfo.paySort)) {
			try {
				JSONArray jsonSort = new JSONArray(gameInfo.paySort);
				for (int i = 0; i < jsonSort.length(); i++) {
					// Unknown numbers, including the 0 that optInt gives for a non-numeric entry,
					// make createPayItem return null and are skipped.
					int type = jsonSort.optInt(i);	//取出支付的type
					IPayItem item = createPayItem(type);
					if (item != null) {
						item.setGameInfo(gameMoneyInfo);
						payItemList.add(item);
						if (lastPayType != -1 && type == lastPayType) {
							hasPayItem = item; //记录上次使用过的支付项目
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The last used item goes first and the rest keep their paySort order; for example, sort
		// [2, 25, 24] with last type 25 gives [25, 2, 24].
		if(hasPayItem != null){
			List<IPayItem> rtnList = new ArrayList<IPayItem>();
			rtnList.add(hasPayItem);
			payItemList.remove(hasPayItem);
			rtnList.addAll(payItemList);
			return rtnList;
		}
		
		// Fixed fallback in the order 20, 24, 2, 25, 22; the stored last type does not reorder it.
		if (payItemList.isEmpty()) {
			IPayItem item = createPayItem(20);
			item.setGameInfo(gameMoneyInfo);
			payItemList.add(item);
			
			item = createPayItem(24);
			item.setGameInfo(gameMoneyInfo);
			payItemList.add(item);
			
			item = createPayItem(2);
			item.setGameInfo(gameMoneyInfo);
			payItemList.add(item);
			
			item = createPayItem(25); //ipaynow
			item.setGameInfo(gameMoneyInfo);
			payItemList.add(item);

			item = createPayItem(22);
			item.setGameInfo(gameMoneyInfo);
			payItemList.add(item);
		} else if(lastPayType == -1){
			IPayItem silverItem = contains(payItemList, 24);
			try {
				BalanceItem balanceItem = (BalanceItem) silverItem;
				if (balanceItem.prepare()) {
					List<IPayItem> rtnList = new ArrayList<IPayItem>();
					rtnList.add(silverItem);
					payItemList.remove(silverItem);
					rtnList.addAll(payItemList);
					return rtnList;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			
			IPayItem chbItem = contains(payItemList, 20);
			try {
				BalanceItem balanceItem = (BalanceItem) chbItem;
				if (balanceItem.prepare()) {
					List<IPayItem> rtnList = new ArrayList<IPayItem>();
					rtnList.add(chbItem);
					payItemList.remove(chbItem);
					rtnList.addAll(payItemList);
					return rtnList;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return payItemList;
	}

	/**
	 * Creates a new item for each call; any number not listed returns null, which callers must
	 * check.
	 */
	public static IPayItem createPayItem(int payName) {
		if (payName == 20) {
			return new CHBItem();
		} else if (payName == 24) {
			return new SilverItem();
		} else if (payName == 2) {
			return new AlipayItem();
		} else if (payName == 42) {
			return new AlipayQRItem();
		} else if (payName == 25) {
			return new IpayNowItem();
		} else if (payName == 41) {
			return new WeixinQRItem();
		} else if (payName == 29) {
			return new IpayProgramItem();
		} else if (payName == 22) {
			return new UnionItem();
		} else if (payName == 27) {
			return new H5WeiXinItem();
		} else if (payName == 28) {
			return new WftProgramItem();
		} else if (payName == 30) {
			return new H5AlipayItem();
		} else if (payName == 35) {
			return new HuaBeiItem();
		} else if (payName == 36) {
			return new DigitalRMBItem();
		}
		return null;
	}

}
