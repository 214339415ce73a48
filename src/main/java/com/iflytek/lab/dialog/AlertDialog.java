/*
 * Wraps a platform AlertDialog in a custom layout with a title, a message, left, right and centre
 * buttons, and two dividers. The constructor inflates the layout and hides the title, the left and
 * right buttons and both dividers. The setters reveal the parts they fill. show then replaces the
 * dialog's content with this layout and sets a 300 dp width. Setting a positive or negative button
 * hides the centre button, while setting the neutral button hides nothing. If both kinds are
 * wanted, the call order decides what stays visible.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;

public class AlertDialog {

	/**
	 * These ids are the values setHighlight accepts.
	 */
	public static final int BTN_POSITIVE = 0;
	public static final int BTN_NEGATIVE = 1;
	public static final int BTN_NEUTRAL = 2;
	private static final String TAG = "GuGuAlertDialog";
	private RelativeLayout mView;
	private TextView mTitle;
	private TextView mMessage;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mNeutralButton;
	private View divider1;// 分割线1
	private View divider2;// 分割线2
	private android.app.AlertDialog mDialog;
	private Context mContext;

	public AlertDialog(Context context) {
		mContext = context;
		android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(
				context);
		mDialog = mBuilder.create();
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = (RelativeLayout) inflater.inflate(R.layout.gugu_dialog_layout,
				null);
		mTitle = (TextView) mView.findViewById(R.id.title);
		mMessage = (TextView) mView.findViewById(R.id.message);
		// Positive maps to the left button, negative to the right one, and neutral to the centre
		// one.
		mPositiveButton = (Button) mView.findViewById(R.id.leftBtn);
		mNegativeButton = (Button) mView.findViewById(R.id.rightBtn);
		mNeutralButton = (Button) mView.findViewById(R.id.centerBtn);
		divider1 = mView.findViewById(R.id.divider1);
		divider2 = mView.findViewById(R.id.divider2);
		// The message and the centre button are not hidden here, so they keep whatever visibility
		// the layout gives them.
		mTitle.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);
		divider1.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
	}

	public void show() {
		// A second show while visible returns early, so the content view and width are not applied
		// again.
		if (mDialog.isShowing()) {
			return;
		}
		mDialog.show();
		// This runs after show because the platform dialog installs its own layout when first
		// shown. Setting mView afterwards replaces that layout.
		mDialog.getWindow().setContentView(mView);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The width is 300 dp converted to pixels for this context.
		p.width = CommonUtils.dp2px(mContext, 300);
		window.setAttributes(p); // 设置生效
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		mDialog.setOnKeyListener(onKeyListener);
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * Showing this button also shows divider1 and hides the centre button and divider2, giving a
	 * left/right button row.
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
		mPositiveButton.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		mNeutralButton.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
	}

	/**
	 * This overload resolves the resource id through the stored context, then delegates to the
	 * text version.
	 */
	public void setPositiveButton(int textRes, View.OnClickListener listener) {
		String text = mContext.getString(textRes);
		setPositiveButton(text, listener);
	}

	/**
	 * This only makes the centre button visible. A later positive or negative setter hides it
	 * again.
	 */
	public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
		mNeutralButton.setText(text);
		mNeutralButton.setOnClickListener(listener);
		mNeutralButton.setVisibility(View.VISIBLE);
	}

	public void setNeutralButton(int textRes, View.OnClickListener listener) {
		String text = mContext.getString(textRes);
		setNeutralButton(text, listener);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
		mNegativeButton.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		mNeutralButton.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
	}

	public void setNegativeButton(int textRes, View.OnClickListener listener) {
		String text = mContext.getString(textRes);
		setNegativeButton(text, listener);
	}

	public void setTitle(int titleRes) {
		String title = mContext.getString(titleRes);
		setTitle(title);
	}

	/**
	 * Calling this always shows the title, even for empty text.
	 */
	public void setTitle(CharSequence title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setMessage(int messageRes) {
		String message = mContext.getString(messageRes);
		setMessage(message);
	}

	/**
	 * Empty or null text leaves the message view and its current text unchanged.
	 */
	public void setMessage(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(message);
		}
	}

	/**
	 * Only BTN_POSITIVE and BTN_NEGATIVE change anything, by giving that button's paint fake bold
	 * text. Any other value does nothing.
	 */
	public void setHighlight(int btnId) {
		TextPaint textPaint = null;
		switch (btnId) {
		case BTN_POSITIVE:
			textPaint = mPositiveButton.getPaint();
			break;
		case BTN_NEGATIVE:
			textPaint = mNegativeButton.getPaint();
			break;
		}
		if (null != textPaint) {
			textPaint.setFakeBoldText(true);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Gives callers the underlying dialog for settings this wrapper does not expose.
	 */
	public Dialog getDialog() {
		return mDialog;
	}

}
