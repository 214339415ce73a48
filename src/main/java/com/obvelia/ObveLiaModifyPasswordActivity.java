/*
 * Lets a user change the account password. onCreate connects three entry fields, a submit button
 * and the keyboard's done action to buttonClicked, which checks the fields and sends a
 * ModifyPassword request through the ObveLiaCommonProcess. Results come back through
 * ProcessNotify: a result of 7071 calls Authenticate, a success for request type 2 or 10 resends
 * the change from the current field contents, and any other success posts to the handler, which
 * shows a toast and closes the screen. onDestroy releases the process before the base teardown.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.widget.GuGuTitleView;

/**
 * Activty:修改密码界面
 *
 */
public class ObveLiaModifyPasswordActivity extends GuGuBaseActivity implements
        ObveLiaCommonProcess.ObveLiaCommonProcessDelegate 
    {
	/**
	 * Kept so the anonymous listeners and the handler can reach the activity without the
	 * Outer.this form.
	 */
	private ObveLiaModifyPasswordActivity me = this;
	/**
	 * Created in onCreate with this activity as both context and delegate, so request results
	 * arrive in ProcessNotify; released in onDestroy.
	 */
	private ObveLiaCommonProcess mProcess = null; 
	
	private EditText oldPasswordEditText = null; //旧密码控件
	private EditText newPasswordEditText = null; //新密码控件
	private EditText confirmPasswordEditText = null; //再次输入新密码控件
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the main thread whichever
	 * thread sends the message.
	 */
	private Handler handler = null; //Handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.obvelia_view_usermodifypassword);
        this.getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		
		mProcess = new ObveLiaCommonProcess(this, this);

		oldPasswordEditText = (EditText) findViewById(R.id.oldpassword);
		newPasswordEditText = (EditText) findViewById(R.id.newpassword);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmpassword);
		// Pressing done on the confirm field runs the same checks and request as the submit
		// button.
		confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				//点击"完成"按键时调用提交按钮响应事件
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					me.buttonClicked();
				}
				// Returning false leaves the event unconsumed, so the framework still applies its
				// default done handling.
				return false;
			}});
		
    	//标题
      	GuGuTitleView titleView = (GuGuTitleView)this.findViewById(R.id.titleView);
      	if (titleView != null)
      	{
      		titleView.setOnTitleViewClickListener(this);
      		titleView.setTitle("修改密码", 0, 0, false);
      	}
		RelativeLayout rl = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
	  	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
	  	// The title bar takes its height from the shared skin settings, truncated to int: a scaled
	  	// height of 83.2 becomes 83.
	  	params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
      	
      	//提交按钮
		Button btn = (Button) findViewById(R.id.modifybtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				me.buttonClicked();
			}
		});
       
        Resources resources = getResources();  
        final Drawable selectedImage = resources.getDrawable(R.drawable.btnselected);  
        final Drawable hitedImage = resources.getDrawable(R.drawable.btn_hited);
        
        // Swaps the background while pressed: hit image on down, selected image on up or cancel,
        // so a press that slides off still restores it. Returning false lets the click listener
        // still fire.
        btn.setOnTouchListener(new Button.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent ev)
            {
        		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        			view.setBackgroundDrawable(hitedImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
        			view.setBackgroundDrawable(selectedImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
        			view.setBackgroundDrawable(selectedImage);
        		}
        		return false;
            }
        });
        
        // Reached only after a successful change: shows the toast, then finish closes this screen.
        handler = new Handler(){  @Override  
        	public void handleMessage(Message msg) {  
	            Toast.makeText(me, "修改成功", Toast.LENGTH_SHORT).show();  
	            me.finish();
	    }};  
    }
	
	/**
	 * Checks old, new and confirm for emptiness, in that order, then checks that new and confirm
	 * match; the first failure shows a dialog with only an OK button and returns, so one tap shows
	 * at most one dialog.
	 */
	public void buttonClicked()
	{
        String oldPasswordStr = oldPasswordEditText.getText().toString();  
        String newPasswordStr = newPasswordEditText.getText().toString();  
        String confirmPasswordStr = confirmPasswordEditText.getText().toString(); 
        
        //检测是否输入
        if(oldPasswordStr == null || oldPasswordStr.length() <= 0)
        {
            this.ShowDialog("请输入旧密码", "提示信息", "确定", null, null, null);
            return;
        }
        if(newPasswordStr == null || newPasswordStr.length() <= 0)
        {
            this.ShowDialog("请输入新密码", "提示信息", "确定", null, null, null);
            return;
        }
        if(confirmPasswordStr == null || confirmPasswordStr.length() <= 0)
        {
            this.ShowDialog("请再次输入新密码", "提示信息", "确定", null, null, null);
            return;
        }
        
        //检测两次输入的密码是否一致
        if(confirmPasswordStr.compareTo(newPasswordStr)!=0)
        {
        	this.ShowDialog("两次输入的新密码不一致，请重新输入", "提示信息", "确定", null, null, null);
            return;
        }
        
        //请求修改密码接口
        InterfaceRequest.ModifyPassword(mProcess.GetServerfInterface(),mProcess,oldPasswordStr, newPasswordStr, true, true);
	}
				
	@Override
	public void onDestroy() 
	{
        // Releases the process before the base class teardown; the null check covers a process
        // that was never created.
        if(mProcess!=null)
        {
            mProcess.Destroy();
        }
		super.onDestroy();
	}
	
	/**
	 * 显示提示框
	 * 
	 * @param strElementTxt 提示信息
	 * @param tittleElementTxt 提示标题
	 * @param strElementOkTxt 确定按键文本（NULL表示不显示）
	 * @param strElementCancelTxt 取消按键文本（NULL表示不显示）
	 * @param okFollowAction	确定的响应事件
	 * @param cancelFollowAction	取消的响应事件
	 */
	public void ShowDialog(String strElementTxt, String tittleElementTxt,
			String strElementOkTxt, String strElementCancelTxt,
			DialogInterface.OnClickListener okFollowAction,
			DialogInterface.OnClickListener cancelFollowAction) {
			// A null OK or cancel text leaves that button off; with both null the dialog shows no
			// buttons.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(strElementTxt);
			builder.setTitle(tittleElementTxt);
			if (strElementOkTxt != null)
				builder.setPositiveButton(strElementOkTxt, okFollowAction);
			if (strElementCancelTxt != null)
				builder.setNegativeButton(strElementCancelTxt, cancelFollowAction);
			builder.show();
	}
	
	@Override
	public void ProcessNotify(ObveLiaCommonProcess theInstance,int requestType,int nResult)
	{
		// Results other than 7071 and 0 fall through both branches, so this method shows nothing
		// for them.
		if(nResult==7071)
		{
			InterfaceRequest.Authenticate(this.mProcess.GetServerfInterface(),this.mProcess,false,true,true,true);	
		}
		else if(nResult==0)
		{
			// The fields are read again here, so they must still hold the user's input when
			// authentication finishes.
			// The process signs in again as request 10 after a 7071 of its own, as 2 after this
			// screen's.
			if (requestType == 2 || requestType == 10)  //重新登录
			{
				String oldPWStr = oldPasswordEditText.getText().toString();
				String newPWStr = newPasswordEditText.getText().toString();
				InterfaceRequest.ModifyPassword(mProcess.GetServerfInterface(), mProcess, oldPWStr, newPWStr, true, true);
				return;
			}
			
			// Only a success for a request type other than 2 or 10 gets here, and it is treated as
			// the change having succeeded.
			Message msg = handler.obtainMessage();  
			handler.sendMessage(msg); //修改成功，跳到主线程
		}
	}
}
