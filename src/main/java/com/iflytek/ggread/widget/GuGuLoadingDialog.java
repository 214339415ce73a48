/*
 * A title-less dimmed dialog that shows either a progress row or a result message and can dismiss
 * itself on a timer. update chooses which of the two is visible, sets the text, decides whether
 * Back may close the dialog, and can start a 1.5 s auto-hide. startHideTimer schedules a dismissal
 * that also reports cancel to the GuGuOnCancelListener. The dismiss and cancel listeners stop any
 * pending Timer, and Back cancels the network request held in the public field.
 */
package com.iflytek.ggread.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.net.Network;

import java.util.Timer;
import java.util.TimerTask;

public class GuGuLoadingDialog extends Dialog {

	private TextView progressMessageView;
	private LinearLayout progressBarLayout;
	private TextView resultMessageView;
	private GuGuOnCancelListener onCancelCallback;
	private GuGuLoadingDialog thisInstance;
	/**
	 * Pending auto-hide Timer, or null; cleared by its own task and by the dismiss and cancel
	 * listeners.
	 */
	private Timer autoHideTimer;

	/**
	 * When false, Back is swallowed and the dialog stays open.
	 */
	private boolean canCancel = true;

	public Context currContext;
	public Network network;

	public GuGuLoadingDialog(Context context, int theme) {
		super(context, theme);

		init(context);
	}

	public GuGuLoadingDialog(Context context) {
		this(context, R.style.AlertDialogStyle);
	}

	private void init(Context context) {
		// Must come before setContentView, as Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		thisInstance = this;
		currContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.obvelia_activity_dialog, null);
		setContentView(view);

		// 获取对话框中的各种控件
		progressMessageView = (TextView) findViewById(R.id.progressMessageView);
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		resultMessageView = (TextView) findViewById(R.id.resultMessageView);
		// The result view starts hidden so the progress row shows first.
		if (resultMessageView != null)
			resultMessageView.setVisibility(View.INVISIBLE);

		// 对话框消失时的处理
		setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				// 如果存在自动隐藏的定时器则取消它
				if (autoHideTimer != null) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});

		// 设置用户取消对话框
		setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// 如果存在自动隐藏的定时器则取消它
				if (autoHideTimer != null) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}

				// 调用对话框取消的回调函数
				if (onCancelCallback != null) {
					onCancelCallback.onCancel(thisInstance);
				}
			}
		});

		// 设置背黑暗的程度.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.1f;
		getWindow().setAttributes(lp);
	}

	// 捕获back按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 判断是否可以取消对话框
			if (!canCancel) {
				// Consuming Back here keeps both the dialog and the request alive.
				return true;
			}

			if (network != null) {
				// After canceling the request, super handles Back, which cancels the dialog and so
				// triggers the cancel listener above.
				network.cancelRequest();
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 操作对话框消息用的函数
	public void update(String messageText, boolean showAnimation,
			boolean canCancel, boolean canAutoHide) {
		// 在对话框中设置消息
		TextView messageView = null;

		// Without progressBarLayout no text is set at all. Without resultMessageView the text
		// always goes to the progress view, whatever showAnimation is.
		if (progressBarLayout != null) {
			if (resultMessageView != null) {
				if (showAnimation) {
					progressBarLayout.setVisibility(View.VISIBLE);
					resultMessageView.setVisibility(View.INVISIBLE);

					messageView = progressMessageView;
				} else {
					progressBarLayout.setVisibility(View.INVISIBLE);
					resultMessageView.setVisibility(View.VISIBLE);

					messageView = resultMessageView;
				}
			} else {
				messageView = progressMessageView;
			}
		}
		if (messageView != null && messageText != null) {
			messageView.setText(messageText);
		}

		// 设置对话框是否可以取消
		this.canCancel = canCancel;

		// 根据需要设置自动隐藏的定时器
		if (canAutoHide) {
			// Runs on the Timer's own thread 1500 ms later and dismisses the dialog. Touching
			// outside may close it only in this auto-hide mode.
			TimerTask autoHideTimerTask = new TimerTask() {

				@Override
				public void run() {
					autoHideTimer = null;
					thisInstance.dismiss();
				}
			};

			// 创建定时器并启动
			autoHideTimer = new Timer();
			autoHideTimer.schedule(autoHideTimerTask, 1500);

			// 设置点击对话框外是否隐藏
			setCanceledOnTouchOutside(true);
		} else {
			// 设置点击对话框外是否隐藏
			setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Shows the progress row with no auto-hide.
	 */
	public void update(String messageText, boolean canCancel) {
		update(messageText, true, canCancel, false);
	}

	// 设置对话框被取消的回调函数
	public void setOnCancelCallback(GuGuOnCancelListener theDelegate) {
		onCancelCallback = theDelegate;
	}

	public void startHideTimer(long millisec) {
		// Does nothing while another timer is pending. Because dismiss does not fire the cancel
		// listener, the callback is called here directly.
		if (autoHideTimer == null) {
			TimerTask autoHideTimerTask = new TimerTask() {

				@Override
				public void run() {
					autoHideTimer = null;
					thisInstance.dismiss();

					if (onCancelCallback != null) {
						onCancelCallback.onCancel(thisInstance);
					}
				}
			};

			// 创建定时器并启动.
			autoHideTimer = new Timer();
			autoHideTimer.schedule(autoHideTimerTask, millisec);
		}
	}

	public interface GuGuOnCancelListener {
		void onCancel(GuGuLoadingDialog dialog);
	}
}
