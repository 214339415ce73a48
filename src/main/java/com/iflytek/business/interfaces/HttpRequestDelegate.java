/*
 * Base reply handler for ServerInterface requests: it lazily owns one ServerInterface bound to
 * itself, holds an observer for subclasses to notify, and by default only stores the UTF-8 reply
 * body in mResult.
 */
package com.iflytek.business.interfaces;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.pay.interfaces.IObserver;

import org.apache.http.Header;

public class HttpRequestDelegate implements ServerInterface.ServerInterfaceDelegate {
	protected Result mResult = new Result();
	private ServerInterface mServerInterface = null;
	protected IObserver mRequestObserver;
	
	public ServerInterface getServerInterface(Context context) {
		// The interface is created on first call with this delegate and reused afterwards, so a
		// later context argument is ignored.
		if(mServerInterface == null) mServerInterface = new ServerInterface(context, this);
		return mServerInterface;
	}
	public void setObserver(IObserver observer){
		mRequestObserver = observer;
	}
	 @Override
     public void interfaceNotify(ServerInterface theInterface,NetworkDelegate.NetworkState nNetworkState,
        int nResultCode, int targetid, final byte[] body, final int nBodyLen,final String nRequestId,Header[] headers){
		String resString = null;
		if (body != null && nBodyLen > 0) {
			try {
				resString = new String(body, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty body or a failed decode leaves mResult unchanged.
		if (resString != null) {
			mResult.setJsonResult(resString);	
		}
     }
}
