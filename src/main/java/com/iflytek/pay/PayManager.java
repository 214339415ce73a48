/*
 * Runs three asynchronous payment requests (an order pay-state lookup, an SMS verification-code
 * submission and a balance lookup) and reports each outcome to an IObserver. Each public method
 * stores the observer on its own long-lived delegate, calls onStart on the caller's thread, then
 * posts a Runnable through Dispatch that issues the request with that delegate. When the request
 * finishes, the delegate's interfaceNotify decodes the body as UTF-8 JSON, maps the status and
 * data fields to a Result state and calls onResult. It calls onError for a failed or unfinished
 * network state. The balance delegate also stores the parsed balance in mMyBalance.
 */
package com.iflytek.pay;

import android.content.Context;
import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayManager {
	protected static final String TAG = "PayManager";
	private Context mContext;
	private static PayManager mInstance = null;
	/**
	 * Written only by the balance delegate after a successful query. It stays 0 until then and
	 * keeps its last value if a later query fails.
	 */
	private long mMyBalance = 0;// 用户余额

	public PayManager(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static PayManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PayManager(context);
		}
		return mInstance;
	}

	/**
	 * 得到用户余额
	 * 
	 * @return
	 */
	public long getMyBalance() {
		return mMyBalance;
	}

	/**
	 * 查询订单状态
	 * 
	 * @param orderNo
	 *            待查询的订单号
	 * @param observer
	 *            观察者
	 * @param delayMillis
	 *            延迟时间,如果值等于0,则不延迟
	 */
	public void syncGetPayState(final String orderNo, IObserver observer,
			long delayMillis) {
		// The observer is held by the shared delegate, so starting a second query before the first
		// returns sends both results to the newer observer.
		mQueryPayDelegator.setObserver(observer);
		if (observer != null) {
			observer.onStart();
		}
		// With delayMillis 0 the request is posted without delay; either way this method returns
		// before any network work.
		Dispatch.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				InterfaceRequest.PluginQueryPayState(
						mQueryPayDelegator.getServerInterface(mContext),
						mQueryPayDelegator, orderNo, false, true);
			}
		}, delayMillis);
	}

	/**
	 * 提交短信验证码到服务器验证
	 * 
	 * @param orderNo
	 *            支付订单号
	 * @param verifyCode
	 *            是提供商下发的短信验证码
	 * @param observer
	 *            观察者
	 */
	public void syncPostVerifyCode(final String orderNo,
			final String verifyCode, IObserver observer) {
		mVerifyCodeDelegator.setObserver(observer);
		if (observer != null) {
			observer.onStart();
		}
		Dispatch.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				InterfaceRequest.PluginPostVerifyCode(
						mVerifyCodeDelegator.getServerInterface(mContext),
						mVerifyCodeDelegator, orderNo, verifyCode, false, true);
			}
		}, 0);

	}

	/**
	 * 查询用户余额
	 * 
	 * @param observer
	 *            观察者
	 * @param showDialog
	 *            是否显示对话框
	 */
	public void syncUserBalance(IObserver observer, final boolean showDialog) {
		mBalanceQueryDelegator.setObserver(observer);
		if (observer != null) {
			observer.onStart();
		}
		Dispatch.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				// SystemInfo.pluginUserlID is read when the Runnable runs, not when
				// syncUserBalance is called.
				InterfaceRequest.pluginGetBalance(
						mBalanceQueryDelegator.getServerInterface(mContext),
						mBalanceQueryDelegator, SystemInfo.pluginUserlID,
						showDialog);
			}
		}, 0);

	}

	// 支付结果查询与回调
	HttpRequestDelegate mQueryPayDelegator = new HttpRequestDelegate() {

		@Override
		public void interfaceNotify(ServerInterface theInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
				byte[] data, int dataLen, String fileName, Header[] headers) {
			super.interfaceNotify(theInterface, nNetworkState, nResultCode,
					requestType, data, dataLen, fileName, headers);
			// A fresh Result is made per callback. If the body is empty or cannot be decoded,
			// onResult still receives it with no state set.
			Result result = new Result();
			Log.d(PayManager.TAG, "InterfaceNotify ");
			// 如果网络遇到错误
			if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
				if (this.mRequestObserver != null) {
					// Network errors go to onError only; onResult is not called on this path.
					mRequestObserver.onError(4099);
				}
			}

			else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
				String jsonString = null;
				if (data != null && dataLen > 0) {
					try {
						// A decoding failure is ignored and leaves jsonString null.
						jsonString = new String(data, "UTF-8");
					} catch (Exception e) {
						;
					}
				}

				if (jsonString != null) {
					try {
						Log.d(PayManager.TAG, "result json str : " + jsonString);

						JSONObject result_lists = new JSONObject(jsonString);
						if (result_lists != null) {
							// A missing status, data or paystate field throws JSONException, which
							// is caught below and reported as 4099.
							int status = result_lists.getInt("status");
							if (InterfaceRequest.isRequestSuccess(status)) {
								int payState = result_lists.getJSONObject(
										"data").getInt("paystate");
								// Example: a successful status with data.paystate 3 gives state
								// 4098. A paystate other than 0, 1 or 3 leaves the state unset.
								if (payState == 1) {
									result.setState(4096);
								} else if (payState == 0) {
									result.setState(4097);
								} else if (payState == 3) {
									result.setState(4098);
								}
							} else {
								/* 失败错误 */
								result.setState(4099);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.setState(4099);
					}
				}
				if (this.mRequestObserver != null) {
					mRequestObserver.onResult(result);
				}

			} else {
				// Any network state other than ERROR or COMPLETE is also reported through onError.
				if (this.mRequestObserver != null) {
					mRequestObserver.onError(4099);
				}
			}
		}
	};

	// 绑定短信验证码
	HttpRequestDelegate mVerifyCodeDelegator = new HttpRequestDelegate() {

		@Override
		public void interfaceNotify(ServerInterface theInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
				byte[] data, int dataLen, String fileName, Header[] headers) {
			super.interfaceNotify(theInterface, nNetworkState, nResultCode,
					requestType, data, dataLen, fileName, headers);
			Result result = new Result();
			Log.d(PayManager.TAG, "InterfaceNotify ");
			// 如果网络遇到错误
			if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
				if (this.mRequestObserver != null) {
					// This delegate uses 4098 for every failure, where the pay-state delegate uses
					// 4099.
					mRequestObserver.onError(4098);
				}
			}

			else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
				String jsonString = null;
				if (data != null && dataLen > 0) {
					try {
						jsonString = new String(data, "UTF-8");
					} catch (Exception e) {
						;
					}
				}

				if (jsonString != null) {
					try {
						Log.d(PayManager.TAG, "result json str : " + jsonString);

						JSONObject result_lists = new JSONObject(jsonString);
						if (result_lists != null) {
							int status = result_lists.getInt("status");
							if (InterfaceRequest.isRequestSuccess(status)) {
								// 读取验证码状态,缺少该字段时按失败处理
								result_lists.getJSONObject("data").getInt("code");
								// Once data.code parses as an integer, the state is 4096 whatever
								// that integer is.
								result.setState(4096);
							} else {
								/* 失败错误 */
								result.setState(4098);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.setState(4098);
					}
				}
				if (this.mRequestObserver != null) {
					mRequestObserver.onResult(result);
				}
			} else {
				if (this.mRequestObserver != null) {
					mRequestObserver.onError(4098);
				}
			}
		}
	};

	// 支付环节查询余额
	HttpRequestDelegate mBalanceQueryDelegator = new HttpRequestDelegate() {

		@Override
		public void interfaceNotify(ServerInterface theInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
				byte[] data, int dataLen, String fileName, Header[] headers) {
			super.interfaceNotify(theInterface, nNetworkState, nResultCode,
					requestType, data, dataLen, fileName, headers);
			Log.d(PayManager.TAG, "InterfaceNotify ");
			// 如果网络遇到错误
			if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
				if (this.mRequestObserver != null) {
					mRequestObserver.onError(4098);
				}
			}

			else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
				String jsonString = null;
				if (data != null && dataLen > 0) {
					try {
						jsonString = new String(data, "UTF-8");
					} catch (Exception e) {
						;
					}
				}

				if (jsonString != null) {
					try {
						Log.d(PayManager.TAG, "result json str : " + jsonString);

						JSONObject result_lists = new JSONObject(jsonString);
						if (result_lists != null) {
							int status = result_lists.getInt("status");
							if (InterfaceRequest.isRequestSuccess(status)) {
								/* 用户的余额 */
								String balance = result_lists.getJSONObject(
										"data").getString("balance");
								if (balance != null) {
									// Long.valueOf throws NumberFormatException for a non-numeric
									// balance. That lands in the catch below as 4098 and leaves
									// mMyBalance unchanged; "120" becomes 120.
									PayManager.this.mMyBalance = Long.valueOf(balance);
								}
								// This delegate reports through mResult instead of creating a new
								// Result for each callback.
								mResult.setState(4096);
							} else {
								/* 失败错误 */
								mResult.setState(4098);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mResult.setState(4098);
					}
				}
				if (this.mRequestObserver != null) {
					mRequestObserver.onResult(mResult);
				}
			} else {
				if (this.mRequestObserver != null) {
					mRequestObserver.onError(4098);
				}
			}
		}
	};

}
