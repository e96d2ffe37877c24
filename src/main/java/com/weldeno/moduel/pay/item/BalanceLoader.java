/*
 * Fetches the two balances from the server and shares them across items. start sends a getBalance
 * request unless one is in flight or has already succeeded. success parses the first two strings
 * of the result as the balances. Both outcomes notify the registered listeners and then clear
 * them. reset returns the loader to the not-started state.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BalanceLoader implements IRequestListener<List<String>> {
	
	static BalanceLoader instance;
	
	/**
	 * null means no load has started; isLoading and success read null as false.
	 */
	Boolean loading;
	Boolean loadSuccess;
	int chbBalance;
	int silverBalance;
	List<GetBalanceListener> listenerList;

	private BalanceLoader() {

	}

	public static BalanceLoader getInstance() {
		if (instance == null) {
			instance = new BalanceLoader();
		}
		return instance;
	}
	
	/**
	 * This also drops registered listeners, so items must register again after a reset.
	 */
	public void reset() {
		loading = null;
		chbBalance = 0;
		silverBalance = 0;
		listenerList = null;
		loadSuccess = null;
	}
	
	/**
	 * A failed load can be retried, because only an in-flight or successful load blocks a new
	 * request.
	 */
	public void start() {
		if (isLoading() || success()) {
			return;
		}
		loading = true;
		PayRequestApi.getBalance(1, this);
	}

	@Override
	public void success(List<String> result) {
		loading = false;
		loadSuccess = true;
		chbBalance = Integer.valueOf(result.get(0));
		silverBalance = Integer.valueOf(result.get(1));
		LogUtil.d("BalanceLoader success:" + chbBalance);
		successCallback();
	}

	@Override
	public void failed(int code, String errorMsg) {
		LogUtil.d("BalanceLoader failed:" + errorMsg);
		loading = false;
		loadSuccess = false;
		failedCallback(errorMsg);
	}
	
	public boolean isLoading() {
		if (loading == null) return false;
		return loading.booleanValue();
	}
	
	public boolean success() {
		if (loadSuccess == null) return false;
		return loadSuccess.booleanValue();
	}
	
	public int getCHBBalance() {
		return chbBalance;
	}
	
	public int getSilverBalance() {
		return silverBalance;
	}
	
	private void successCallback() {
		if (listenerList != null) {
			// Listeners are notified once and then removed, so each must register again for the
			// next load. A copy is iterated, so a listener may register again from its callback.
			for (GetBalanceListener l : new ArrayList<GetBalanceListener>(listenerList)) {
				l.getBalanceSuccess();
			}
			listenerList.clear();
		}
	}
	
	private void failedCallback(String errorMsg) {
		if (listenerList != null) {
			for (GetBalanceListener l : new ArrayList<GetBalanceListener>(listenerList)) {
				l.getBalanceFailed(errorMsg);
			}
			listenerList.clear();
		}
	}
	
	public void setOnGetBalanceListener(GetBalanceListener listener) {
		if (listenerList == null) {
			listenerList = new ArrayList<GetBalanceListener>();
		}
		listenerList.add(listener);
	}

	public interface GetBalanceListener {
		void getBalanceSuccess();
		void getBalanceFailed(String errorMsg);
	}
}
