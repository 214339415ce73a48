/*
 * Process-wide singleton over one private SharedPreferences file, with typed getters and setters,
 * plus helpers that save and load Java-serialized objects to files and enable or disable manifest
 * components. init(context) must be called before any preference get or set, because until then
 * mSharedPref is null. Most getters catch type mismatches and fall back to 0 or null, but the
 * boolean getter does not. Every setter creates a fresh editor and commits it synchronously.
 */
package com.iflytek.util.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IflySetting {
	private static final String TAG = IflySetting.class.getSimpleName();
	private static IflySetting mInstance;//定义一个静态的唯一实例
	
	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor mEditor;

	public static final String FLYSETTING = "com.iflytek.read.FLYSETTING";
	public static final String IFLY_XPUSH_DEVICE_ID = "com.iflytek.read.IFLY_XPUSH_DEVICE_ID";
	public static final String IFLY_PHONE_NUM = "com.iflytek.read.IFLY_PHONE_NUM";
	public static final String IFLY_USER_BALANCE = "com.iflytek.read.IFLY_USER_BALANCE";

	/**
	 * 获取实例
	 * @return
	 */
	public synchronized static IflySetting getInstance() {
		// Synchronized so that concurrent first calls cannot create two instances.
		if (mInstance == null)
			mInstance = new IflySetting();
		return mInstance;
	}

	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context) {
		// Calling init again replaces the backing preferences.
		this.mSharedPref = context.getSharedPreferences(FLYSETTING,
				Context.MODE_PRIVATE);
	}

	/**
	 * 查询参数值
	 * @param key
	 * @return
	 */
	public int getSetting(String key) {
		return getSetting(key, 0);
	}


	public int getSetting(String key, int defaultValue)
	{
		// The fallback starts at 0, not defaultValue, so a stored value of another type returns 0.
		// For example, a string stored under the key makes getSetting(key, 5) return 0.
		int value = 0;
		try {
			value = mSharedPref.getInt(key, defaultValue);
		}catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean getSetting(String key, boolean defaultValue)
	{
		// There is no catch here, so a ClassCastException from a non-boolean value reaches the
		// caller.
		return mSharedPref.getBoolean(key, defaultValue);
	}
	
	public long getLongSetting(String key){
		long value = 0;
		try {
			value = mSharedPref.getLong(key, 0);

		}catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}

	
	public String getString(String key)
	{
		String v = null;
		try{
			// Returns null both when the key is absent and when reading fails.
			v = mSharedPref.getString(key, null);
		}catch (Exception e) {
			Logging.d(TAG, "Exception=" + e);
		}
		
		return v;
	}
	
	public float getFloat(String key){
		float v = 0.0f;
		try {
			v = mSharedPref.getFloat(key, 0.0f);

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}

	public int getInt(String key)
	{
		
		int v = 0;
		
		try {
			v = mSharedPref.getInt(key, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}



	public void setSetting(String key, String value)
	{
		// commit writes to disk before returning, so each setter call blocks on that I/O.
		mEditor = mSharedPref.edit();
		
		if(null != value){
			// The octal escape "\00" is the NUL character, so every NUL is stripped before the
			// string is stored.
			value = value.replace("\00", "");
		}
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void setSetting(String key, boolean value)
	{
		mEditor = mSharedPref.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public void setSetting(String key, int value)
	{
		mEditor = mSharedPref.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	public void setSetting(String key, float value)
	{
		mEditor = mSharedPref.edit();
		mEditor.putFloat(key, value);
		mEditor.commit();
	}
	
	public void setSetting(String key, long value){
		mEditor = mSharedPref.edit();
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void saveObject(String fileName,Object object){
		try {
			File file = new File(fileName);
			// Deleting the file first means each save replaces the old contents rather than
			// appending to them.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			FileOutputStream bytetOut = new FileOutputStream(file);
			try {
				// The object graph must be Serializable. Otherwise the exception is only printed,
				// and the file may be left holding just the stream header.
				ObjectOutputStream outer = new ObjectOutputStream(bytetOut);
				outer.writeObject(object);
				outer.flush();
				outer.close();
			} finally {
				bytetOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Object readObject(String fileName){
		Object object = null;
		try {
			File f = new File(fileName);
			// Returns null for a missing file or any read failure, and callers must cast the
			// result themselves.
			if(f.exists()){
				FileInputStream byteOut = new FileInputStream(f);
				try {
					ObjectInputStream out = new ObjectInputStream(byteOut);
					object = out.readObject();
					out.close();
				} finally {
					byteOut.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}


    public  void enableComponent(Context context, Class<?> componentClass) {
        ComponentName componentName = new ComponentName(
                context, componentClass);
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP keeps the app process running while the component's state changes.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public  void disableComponent(Context context, Class<?> componentClass) {
        ComponentName componentName = new ComponentName(context, componentClass);

        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
