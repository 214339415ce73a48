/*
 * Requests purchase info for a content and chapter in the background and turns the server's JSON
 * "status" into a result state for an observer. syncGetPurchaseInfo attaches the observer and
 * calls onStart, then posts the request to the executor. The delegate's interfaceNotify reports to
 * the observer directly on whichever thread invokes it, unlike PageDownloader, which posts to the
 * UI thread. parsePurchasePlanList is a separate helper that turns a JSON array string into
 * PurchasePlan objects.
 */
package com.iflytek.business.purchase;

import android.content.Context;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Purchase Component Manager
 */
public class PurchaseManager {
	protected static final String TAG = PurchaseManager.class.getSimpleName();

	private static PurchaseManager mInstance = null;
	private Context mContext = null;
	private List<PurchasePlan> mList = new ArrayList<PurchasePlan>();

	public static PurchaseManager getInstance() {
		if (mInstance == null) {
			mInstance = new PurchaseManager();
		}
		return mInstance;
	}

	private PurchaseManager() {
		mContext = GuGuApp.getApp();
	}

	/**
	 * Requests purchase info in the background; the result goes to the observer.
	 * 
	 * @param observer
	 * @param contentId
	 * @param chapterIndex
	 */
	public void syncGetPurchaseInfo(IObserver observer, final String contentId,
			final String chapterIndex) {
		// The observer must be set before the request is posted, because the delegate's callback
		// reports to it.
		mGetPurchaseDelegator.setObserver(observer);
		if (observer != null)
			observer.onStart();

		Dispatch.getInstance().postRunnableByExecutors(new Runnable() {
			@Override
			public void run() {
				InterfaceRequest.getPurchase(
						mGetPurchaseDelegator.getServerInterface(mContext),
						mGetPurchaseDelegator, contentId, chapterIndex, false);
			}
		}, 50);
	}

	/**
	 * Parse Book Purchase Plans
	 * 
	 * @param content
	 * @return
	 */
	public List<PurchasePlan> parsePurchasePlanList(String content) {
		// Each array element needs "price", "coins", "chapterNum" and "description"; for example
		// {"price":"1.5","coins":"150","chapterNum":"10"} plus a description yields price 1.5,
		// coins 150, nums 10.
		List<PurchasePlan> planList = new ArrayList<PurchasePlan>();

		try {
			JSONArray jsonArrys = new JSONArray(content);
			if (jsonArrys != null) {
				for (int i = 0; i < jsonArrys.length(); i++) {
					PurchasePlan plan = new PurchasePlan();
					JSONObject obj = jsonArrys.getJSONObject(i);
					String price = obj
							.getString("price");
					plan.setPrice(Float.valueOf(price));
					String coins = obj
							.getString("coins");
					plan.setCoins(Integer.valueOf(coins));
					String nums = obj
							.getString("chapterNum");
					plan.setNums(Integer.valueOf(nums));
					String desc = obj
							.getString("description");
					plan.setDesc(desc);

					planList.add(plan);
				}
			}
		} catch (JSONException e) {
			// A JSON error or number-format failure ends the loop early; plans added before the
			// bad element are still returned, and a malformed or null input gives an empty list.
			e.printStackTrace();
		} catch (Exception e) {
		}

		return planList;
	}

	HttpRequestDelegate mGetPurchaseDelegator = new HttpRequestDelegate() {
		@Override
		public void interfaceNotify(ServerInterface theInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
				byte[] data, int dataLen, String fileName, Header[] headers) {
			super.interfaceNotify(theInterface, nNetworkState, nResultCode,
					requestType, data, dataLen, fileName, headers);

			if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
				if (mRequestObserver != null) {
					mRequestObserver.onError(4098);
				}
			} else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
				// The body is decoded as UTF-8 only when data is non-empty; otherwise message
				// stays null.
				String message = null;
				if (data != null && dataLen > 0) {
					try {
						message = new String(data, "UTF-8");
					} catch (Exception e) {
					}
				}

				// With no body, mResult's state is left as it was, yet onResult below is still
				// called with it.
				if (message != null) {
					try {
						JSONObject retJson = new JSONObject(message);
						int errCode = retJson
								.getInt("status");
						// InterfaceRequest.isRequestSuccess judges the server's status code, which
						// maps to state 4096 or 4098.
						if (InterfaceRequest.isRequestSuccess(errCode)) {
							mResult.setState(4096);
						} else {
							mResult.setState(4098);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Invalid JSON or a missing "status" field counts as failure.
						mResult.setState(4098);
					}
				}

				if (mRequestObserver != null) {
					mRequestObserver.onResult(mResult);
				}
			} else {
				if (mRequestObserver != null) {
					mRequestObserver.onError(4098);
				}
			}
		}
	};
}
