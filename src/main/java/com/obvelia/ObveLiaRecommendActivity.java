/*
 * Sends a recommendation text message to a friend's phone number. onCreate binds a number field, a
 * free-text field, two preset messages with radio-style buttons, a contacts button that opens
 * SelectUserNumberActivity, and a send button. The preset picked with the radio buttons is kept in
 * sendMessage; on send, typed text wins if present, otherwise that preset is used, and
 * sendMessageToFriend hands it to SmsManager. onActivityResult puts the number chosen in the
 * picker into the number field.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.widget.GuGuTitleView;

/*
 * 类名： ObveLiaRecommendActivity
 * 说明： 推荐好友界面
 */
public class ObveLiaRecommendActivity extends GuGuBaseActivity
{
	/**
	 * Set in onCreate; the listeners use it as the toast context and to call sendMessageToFriend.
	 */
	private ObveLiaRecommendActivity thisInstance = null;
	private EditText phoneNumberEditText = null;   //输入电话号码
	private EditText recommendTextEditText = null; //自己输入的推荐信息
	private TextView recommendTextView1 = null; //信息
	private TextView recommendTextView2 = null; //信息
	private Button recommendTextBtn1 = null;
	private Button recommendTextBtn2 = null;
	/**
	 * Starts as the first preset's text and is replaced by the preset whose button was last
	 * pressed; it is sent only when the free-text field is empty.
	 */
	private String sendMessage = null;  //实际选择发送的信息内容
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisInstance = this;
		this.setContentView(R.layout.obvelia_activity_recommend);
        this.getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
        
    	//标题
      	GuGuTitleView titleView = (GuGuTitleView)this.findViewById(R.id.titleView);
      	if (titleView != null)
      	{
      		titleView.setOnTitleViewClickListener(this);
      		titleView.setTitle("推荐", 0, 0, false);
      	}
		RelativeLayout rl = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
	  	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
	  	// Same title bar resize as the other screens: the skin height cast to int, so 83.2 becomes
	  	// 83.
	  	params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        
	  	/*初始化相关的控件*/
        this.phoneNumberEditText = (EditText)findViewById(R.id.phonenumber);
        this.recommendTextEditText = (EditText)findViewById(R.id.recommendtext);
        this.recommendTextView1 = (TextView)findViewById(R.id.recommendtextview1);
        // The first preset is the default, so sending without touching either radio button uses
        // its text.
        if(this.recommendTextView1 != null){
        	this.sendMessage = this.recommendTextView1.getText().toString();
        }
        this.recommendTextView2 = (TextView)findViewById(R.id.recommendtextview2);
        
        /*获取相关资源图片*/
        Resources resources = this.getResources();  
        // Pressed and normal images for the contacts button, the send button and the two radio
        // buttons.
        final Drawable selectedImage = resources.getDrawable(R.drawable.login_bt_selected);  
        final Drawable normalImage = resources.getDrawable(R.drawable.login_bt_normal);
        final Drawable sendNormalImage = resources.getDrawable(R.drawable.btnselected);
        final Drawable sendHitedImage = resources.getDrawable(R.drawable.btn_hited);
        final Drawable radioNormalImage = resources.getDrawable(R.drawable.radionormal);
        final Drawable radioSelectedImage = resources.getDrawable(R.drawable.radioselected);
        /*选取联系人*/
        Button btn = (Button)this.findViewById(R.id.phonebook);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ObveLiaRecommendActivity.this.getApplicationContext(), SelectUserNumberActivity.class);
				// 9988 is the request code (a FragmentActivity takes only 16 bits). onActivityResult
				// also requires the result code 109988, so a cancelled pick leaves the number field
				// unchanged.
				ObveLiaRecommendActivity.this.startActivityForResult(intent, 9988);
			}
        });
        // Pressed look on down, normal look on up or cancel; returning false keeps the click
        // listener working.
        btn.setOnTouchListener(new Button.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent ev){
        		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        			view.setBackgroundDrawable(selectedImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
        			view.setBackgroundDrawable(normalImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
        			view.setBackgroundDrawable(normalImage);
        		}
        		return false;
        	}
        });
        
        /*发送短信*/
        Button btn1 = (Button)this.findViewById(R.id.sendbtn);
        btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String phonenumber = null;
				String sendText = null;  //发送的推荐信息内容
				// The only check on the number is its length: fewer than 11 characters shows a
				// toast and sends nothing, so a 10-character entry is refused while a 12-character
				// one is sent as typed.
				if(ObveLiaRecommendActivity.this.phoneNumberEditText != null){
					phonenumber = ObveLiaRecommendActivity.this.phoneNumberEditText.getText().toString();
					int length = phonenumber.length();
					if(phonenumber == null || length < 11){
						Toast.makeText(
						   		 ObveLiaRecommendActivity.this.thisInstance, 
							     "请先输入正确的手机号码!",
								 Toast.LENGTH_SHORT).show();
					}else{
						if(ObveLiaRecommendActivity.this.recommendTextEditText != null){
							sendText = ObveLiaRecommendActivity.this.recommendTextEditText.getText().toString();
						}
						
						//若选择输入的推荐信息为空，则使用选择的推荐信息
						if(sendText == null || sendText.length() == 0){
							// Falls back to the chosen preset: with the field empty and the second
							// radio button last pressed, the second preset's text is sent.
							sendText = ObveLiaRecommendActivity.this.sendMessage;
						}
						ObveLiaRecommendActivity.this.thisInstance.sendMessageToFriend(phonenumber, sendText);
					}
				}
			}
        });
        btn1.setOnTouchListener(new Button.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent ev){
        		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        			view.setBackgroundDrawable(sendHitedImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
        			view.setBackgroundDrawable(sendNormalImage);
        		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
        			view.setBackgroundDrawable(sendNormalImage);
        		}
        		return false;
        	}
        });
        
        recommendTextBtn1 = (Button)findViewById(R.id.recommendtextbtn1);
        // Acts on press, not click: on ACTION_DOWN it marks this button selected, clears the other
        // and copies the first preset into sendMessage, even if the finger then slides off.
        // Returning false lets normal button handling continue.
        recommendTextBtn1.setOnTouchListener(new Button.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent ev){
        		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        			view.setBackgroundDrawable(radioSelectedImage);
        			//修改按键2的状态
        			if(ObveLiaRecommendActivity.this.recommendTextBtn2 != null){
        				ObveLiaRecommendActivity.this.recommendTextBtn2.setBackgroundDrawable(radioNormalImage);
        			}
        			if(ObveLiaRecommendActivity.this.recommendTextView1 != null){
        				ObveLiaRecommendActivity.this.sendMessage = ObveLiaRecommendActivity.this.recommendTextView1.getText().toString();
        			}
        		} 
        		return false;
        	}
        });
        
        recommendTextBtn2 = (Button)findViewById(R.id.recommendtextbtn2);
        // Mirror of the first radio button, selecting the second preset and clearing the first
        // button.
        recommendTextBtn2.setOnTouchListener(new Button.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent ev){
        		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        			view.setBackgroundDrawable(radioSelectedImage);
        			//修改按键1的状态
        			if(ObveLiaRecommendActivity.this.recommendTextBtn1 != null){
        				ObveLiaRecommendActivity.this.recommendTextBtn1.setBackgroundDrawable(radioNormalImage);
        			}
        			if(ObveLiaRecommendActivity.this.recommendTextView2 != null){
        				ObveLiaRecommendActivity.this.sendMessage = ObveLiaRecommendActivity.this.recommendTextView2.getText().toString();
        			}
        		} 
        		return false;
        	}
        });
	}
	
	/*从activity获取数据*/
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9988 with result 109988; any other pair is ignored here.
		if(requestCode == 9988
			&& resultCode == 109988)
		{
			// The picker returns the number in the extra "user_number", which replaces whatever
			// was typed.
			String value = data.getStringExtra("user_number");
			phoneNumberEditText.setText(value);
		}
	}
	
	@Override
	public void onDestroy(){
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
	
    /**
     * 功能: 发送短信给好友
     * 方法名： sendMessageToFriend
     * 输入：phoneNumeber  电话号码
     *       message 信息内容
     */
    public void sendMessageToFriend(String phoneNumeber,String message)
    {
        // These two actions are broadcast through the pending intents: the first when the message
        // is sent, the second when a delivery report arrives.
        Intent pendingIntent1 = new Intent("seeb.sendBroadCastSuccess");
        Intent pendingIntent2 = new Intent("seeb.acceptBroadCastSuccess");
        // Both pending intents use request code 0 and no flags.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, pendingIntent1, 0);
        PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0, pendingIntent2, 0); 
        
		// The whole text goes out in one sendTextMessage call, with a null service centre address
		// so the default is used.
		SmsManager smsManager = SmsManager.getDefault(); 
		smsManager.sendTextMessage(phoneNumeber, null, message, sentIntent, deliveryIntent); 		
	}
}
