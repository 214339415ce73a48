/*
 * Runs an Android Looper on its own thread. Before the loop starts, that thread calls the
 * delegate's ProcessEvent; with no delegate, it shows the stored dialog builder if
 * mShowFrameworkDialog is non-zero. Start launches the thread and waits on mLock until mLooper is
 * set. mHandler is created inside run, so SendQuitMessage only works once run has begun. The loop
 * ends through quit(), or through the message with what = 100 that SendQuitMessage posts.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BlockThread implements Runnable  
{     
	private final Object mLock = new Object();
	private Looper mLooper = null;
	private BlockThreadDelegate mDelegate = null;
	public Handler mHandler = null; 
	private Object mUserData = null;
	private int mShowFrameworkDialog = 0;
	private String mThreadName = null;
		
	private AlertDialog.Builder dialogBuilder = null;
	
	public interface BlockThreadDelegate 
	{
		void ProcessEvent(BlockThread sender, Object userData);
	};	
	
	public BlockThread(Context context, BlockThreadDelegate delegate, Object userData, String threadName, boolean startNow)
	{
		mDelegate = delegate;
		mUserData = userData;
		// The Thread constructor used in Start rejects a null name, so null is replaced with an
		// empty string.
		if (threadName == null)
			mThreadName = "";
		else 
			mThreadName = threadName;
		
		if (startNow)
			Start();		
	}	
	
	public void Start()
	{
		Thread t = new Thread(null, this, mThreadName);		
		t.setPriority(Thread.NORM_PRIORITY);		
		t.start();
		
       synchronized (mLock) 
       {
           while (mLooper == null) 
           {
               try 
               {
                   mLock.wait();
               } 
               catch (InterruptedException ex) 
               {
               }
           }
       }
       
		return;
	}	
	
	public void SetShowFrameworkDialog(int showFrameworkDialog)
	{
		mShowFrameworkDialog = showFrameworkDialog;
	}
	
	public void SetAlertDialog(AlertDialog.Builder alertDialog)
	{
		dialogBuilder = alertDialog;
	}	
	
	public Looper getLooper()  
    {  
       return mLooper;  
    }  	
	
	public void run() 
	{
		synchronized (mLock) 
        {
			Looper.prepare();
			mLooper = Looper.myLooper();
			// The no-argument Handler binds to the Looper prepared just above on this worker
			// thread, so handleMessage runs on the worker thread.
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					switch(msg.what)
					{
					// 100 is the code that SendQuitMessage posts; any other what value is ignored.
					case 100:
						if (mLooper != null)
							mLooper.quit();
						break;
					default:
						break;
					}
				}
			};			
			// The delegate or the dialog runs on the worker thread before Looper.loop(); messages
			// posted in the meantime wait in the queue until the loop starts.
			if (mDelegate != null)
				mDelegate.ProcessEvent(this, mUserData);
			else if (mShowFrameworkDialog != 0)
			{
				if (dialogBuilder != null)
					dialogBuilder.show();
			}
			Looper.loop();			
			
            mLock.notifyAll(); 
        }		
	}
	
	public void quit() 
	{
		if (mLooper != null)
			mLooper.quit();
	}
	
	public void SendQuitMessage()
	{
		Message msg; 
		msg = mHandler.obtainMessage(); 
		msg.what = 100; 
		// Posted with a 500 ms delay, so the loop quits half a second later; mHandler stays null
		// until run has executed on the worker thread.
		mHandler.sendMessageDelayed(msg, 500);
	}
		
}
