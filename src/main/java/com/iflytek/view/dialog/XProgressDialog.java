/*
 * A title-less progress dialog that shows a message, an optional countdown label, and can close
 * itself after a delay. The constructor calls init once to inflate the layout and to register
 * dismiss and cancel listeners; both listeners cancel and clear the shared autoHideTimer.
 * show(msg, duration) is the only method that starts that timer, and the timer's task clears the
 * field itself before calling dismiss. The setters return this so calls can be chained after show.
 */
package com.iflytek.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.ggread.R;

import java.util.Timer;
import java.util.TimerTask;

public class XProgressDialog extends Dialog {
	/**
	 * Set only by show(msg, duration) and reset to null by the timer task or by the dismiss and
	 * cancel listeners, so a non-null value means a delayed hide is still pending.
	 */
	private Timer autoHideTimer;
	private TextView tvContent,tvCountDown;
	
	public XProgressDialog(Context context) {
		super(context, R.style.AlertDialogStyle);
		init(context);
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null); 
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvContent = (TextView) v.findViewById(R.id.tv_content);
		tvCountDown = (TextView) v.findViewById(R.id.tv_count_down);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(autoHideTimer!=null){
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});
		setOnCancelListener(new OnCancelListener() {
		
			@Override
			public void onCancel(DialogInterface dialog) {
				if(autoHideTimer!=null){
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		// FLAG_DIM_BEHIND darkens what is behind the window by dimAmount, where 0 is no dimming
		// and 1 is fully dark, so 0.1 gives only a faint shade.
		lp.dimAmount = 0.1f;  
		getWindow().setAttributes(lp);
	}

	public XProgressDialog show(int resId) {
		return show(getContext().getString(resId));
	}

	public XProgressDialog show(String msg) {
		tvContent.setText(msg);
		super.show();
		return this;
	}
	
	public XProgressDialog setTimerText(String time){
		tvCountDown.setText(time);
		return this;
	}
	
	public XProgressDialog setTimerVisible(boolean isVisible){
		// INVISIBLE rather than GONE keeps the label's space in the layout, so the dialog does not
		// change size when the countdown is toggled.
		if(isVisible)tvCountDown.setVisibility(View.VISIBLE);
		else tvCountDown.setVisibility(View.INVISIBLE);
		return this;
	}

	public XProgressDialog show(String msg, long duration) {
		if(isShowing()) dismiss();
		show(msg);
		// If a timer is still set at this point, no new one is scheduled and the earlier deadline
		// stays in force.
		if (autoHideTimer == null) {
			TimerTask eachSecondTask = new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's own thread once duration milliseconds have passed;
					// clearing the field lets a later show(msg, duration) schedule a new timer.
					autoHideTimer=null;
					dismiss();
				}
			};
			autoHideTimer = new Timer();
			autoHideTimer.schedule(eachSecondTask, duration);
		}
		return this;
	}
}
