/*
 * Receives billing results and turns each finished event into a Message on the caller's Handler,
 * with what set to MESSAGE and arg1 set to the event type, while showing and hiding a modal
 * waiting dialog. HandleIAPEvent is the entry point for results, and SetContext swaps the target
 * Context and Handler. The dialog and the blocking-thread reference persist across calls.
 */
package com.obvelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class MMIAP {
	/**
	 * Every message sent here uses this what value; the event constants below go in arg1.
	 */
	public final static int MESSAGE = 1000;
	public final static int INIT_FINISH = 1;
	public final static int BILL_FINISH = 2;
	public final static int QUERY_FINISH = 3;
	public final static int UNSUB_FINISH = 4;

	private Context context = null;
	private Handler handler = null;
	private ProgressDialog mProgressDialog = null;
	private BlockThread  blockThread = null;
	
	/**
	 * 初始化计费模块
	 * 第一个参数：Context
	 * 第二个参数：消息Handler，用于发送计费消息
	 * 第三个参数：是否显示阻断页面
	 * */
	public MMIAP(Context context, Handler handler, boolean displayBlock) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 功能：处理计费的消息
	 * 参数：
	 * 第一个参数：消息类型
	 * 第二个参数：消息的返回码
	 * 第三个参数：消息的返回信息
	 * */
	public void HandleIAPEvent(int nEventResult, int nErrorCode, String strErrorMsg) {
		// Event codes other than the four constants are ignored, and the dialog stays as it is.
		switch (nEventResult) {
		case INIT_FINISH:
			this.dismissProgressDialog();
			
            Message msgInit = handler.obtainMessage();
            msgInit.what = MESSAGE;
            msgInit.arg1 = INIT_FINISH;
            msgInit.obj = strErrorMsg;
            handler.sendMessage(msgInit);
            
            // Only init and billing completion signal the blocking thread; clearing the field
            // stops a later event from signalling it again.
            if (blockThread != null) {
            	blockThread.SendQuitMessage();
            	blockThread = null;
            }
            
			break;
		case BILL_FINISH:
			// 结束阻断页面
			this.dismissProgressDialog();

	        Message messageReback = handler.obtainMessage();
	        messageReback.what = MESSAGE;
	        messageReback.arg1 = BILL_FINISH;
	        // Only billing results carry the error code, in arg2.
	        messageReback.arg2 = nErrorCode;
	        messageReback.obj = strErrorMsg;
	        handler.sendMessage(messageReback);

            if (blockThread != null) {
            	blockThread.SendQuitMessage();
            	blockThread = null;
            }
            
			break;
		case QUERY_FINISH:
			// 结束阻断页面
			this.dismissProgressDialog();
			
            Message msgQuery = handler.obtainMessage();
            msgQuery.what = MESSAGE;
            msgQuery.arg1 = QUERY_FINISH;
            msgQuery.obj = strErrorMsg;
            handler.sendMessage(msgQuery);
            
			break;
		case UNSUB_FINISH:
			// 结束阻断页面
			dismissProgressDialog();
			break;
		}

	}

	/**
	 * Replaces only the targets for later messages; a dialog already built keeps the Context it
	 * was created with.
	 */
	public void SetContext(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 功能：调用执行计费
	 * 参数：第一个参数：计费代码 第二个参数：消费的数量, 第三个参数：计费点的交易号
	 * 返回值：始终为0
	 * */
	public int DoOrder(String strBillingID, int nCount, String strBillingExtData) {
		return 0;
	}
	
	// 阻断页面
	public void showProgressDialog() {
		// The dialog is created once and then reused, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
					}
					// Every key is consumed, not only back, so the user cannot close the dialog
					// with keys and only dismissProgressDialog ends it.
					return true;
				}
			});
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
