/*
 * Keeps a socket connection to the push server and turns each pushed text line into a system
 * notification that opens the auth activity with book details. onCreate closes any earlier
 * connection and reads the server address and port; one second later a timer task connects, sends
 * the stored user id and starts a daemon reader thread. The reader parses semicolon-separated
 * lines into instance fields, which createNotification then reads. onDestroy stops the reader
 * through flag_thread and, when a relogin is pending, clears notifications and resets their id
 * counter.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuAuthActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushService extends Service {

	/**
	 * Static so that a later service instance can find and close the connection opened by an
	 * earlier one.
	 */
	static Socket client = null;// 与服务器端连接的对象
	static Socket old = null;

	public static String msg = null;

	public static String sysmsg = null;

	public static String userinfo = "";

	static String msg_v = "";

	public static int notifi_id = 0;

	Context context;
	PrintWriter out = null;

	private pushThread  pushthread = null;

	private Intent messageIntent = null;
	/**
	 * Used both as the notification id and as the PendingIntent request code; it is persisted
	 * under "id" in the user preferences so numbering continues across restarts.
	 */
	private int messageNotificationID = 1;

	private NotificationManager messageNotificatioManager = null;

	private RemoteViews contentView = null;

	BufferedReader in = null;

	/**
	 * Cleared by onDestroy; the reader thread checks it only after the next line arrives, then
	 * closes the input and exits.
	 */
	public boolean flag_thread = true;

	public boolean relogin = false;

	String[] names = null;
	String[] msgs = null;

	public String inte = "";
	String bookid = "";
	String chapterid = "";

	String buyflag = "";

	String contenturl = "";
	String contentname = "";

	String contenttype = "";

	String feeChapterid = "";

	SharedPreferences preferences = null;
	SharedPreferences preferences_msg = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate() {

		// Closing the previous instance's socket makes that instance's pending readLine fail,
		// which ends its reader loop.
		if (old != null) {
			if (!old.isClosed()) {// 已经存在一个连接，则中断上次连接
				try {
					old.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 接收push地址
		String value;
		value = getString(R.string.pluginPushServerAddress);
		// An empty resource string keeps the address already in VersionInfo; a non-numeric port
		// string makes parseInt throw here.
		if (value.length() > 0) {
			VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS = value;
		}

		// 接收push端口
		value = getString(R.string.pluginPushServerPort);
		if (value.length() > 0) {
			VersionInfo.PLUGIN_PUSH_SERVER_PORT = Integer.parseInt(value);
		}
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		Timer timer = new Timer();
		// Connecting runs on the timer thread after a one-second delay, off the main thread, where
		// Android does not allow network calls.
		timer.schedule(task, 1000);

		super.onCreate();
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			try {
				client = new Socket(VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS,
						VersionInfo.PLUGIN_PUSH_SERVER_PORT);
				old = client;
				
				Log.i("", "client###=" + client.getLocalSocketAddress());

				String bookshelfdir = PushService.this.getFilesDir().getAbsolutePath();

				File file = new File(bookshelfdir + "/userinfo.data");
				// Opened with the connection: the reader thread answers "receiveBack" lines on it
				// even when no user has signed in.
				out = new PrintWriter(new OutputStreamWriter(
						client.getOutputStream(), "UTF-8"));
				// Without the userinfo.data file nothing is sent, and the server receives no user
				// id line.
				if (file.exists()) {
					InputStream input = new FileInputStream(file);
					userinfo = readXML(input);
					out.println(userinfo);
					out.flush();
				}

				Log.i("onCreate", "--------已连接到现网-------" + userinfo);

				in = new BufferedReader(new InputStreamReader(
						client.getInputStream(), "UTF-8"));

				pushthread = new pushThread();
				pushthread.setDaemon(true);
				pushthread.start();

				messageNotificationID = preferences.getInt("id", 1);
			} catch (Exception e1) {
			}

		}
	};


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("SimpleDateFormat") private void createNotification() {

		// The ticker text is sysmsg, which is the third field of the last message that had at
		// least three fields.
		Notification messageNotification = new Notification(
				R.drawable.ic_launcher, sysmsg, System.currentTimeMillis());
		messageNotification.contentView = contentView;

		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
		messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
		messageNotification.ledARGB = Color.GREEN;
		messageNotification.ledOnMS = 300;
		messageNotification.ledOffMS = 1000;
		messageNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Durations in milliseconds, alternating off and on: wait 0, vibrate 100, pause 200,
		// vibrate 300.
		long[] vibrate = { 0, 100, 200, 300 };
		messageNotification.vibrate = vibrate;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		messageNotificatioManager = (NotificationManager) getSystemService(PushService.NOTIFICATION_SERVICE);

		messageIntent = new Intent(getApplicationContext(), GuGuAuthActivity.class);
		messageIntent.setAction(Intent.ACTION_VIEW);
		messageIntent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		messageIntent.putExtra("bookid", bookid);
		messageIntent.putExtra("contentname", contentname);
		messageIntent.putExtra("chapterid", chapterid);
		messageIntent.putExtra("buyflag", buyflag);
		messageIntent.putExtra("contenturl", contenturl);
		messageIntent.putExtra("contenttype", contenttype);
		messageIntent.putExtra("feeChapterid", feeChapterid);

		// A distinct request code for each notification keeps FLAG_UPDATE_CURRENT from overwriting
		// the extras of an earlier pending notification.
		messageNotification.contentIntent = PendingIntent.getActivity(
				getApplicationContext(), messageNotificationID, messageIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		messageNotificatioManager.notify(messageNotificationID,
				messageNotification);
		
		// Example: with 5 stored, this notification gets id 5 and 6 is saved for the next one.
		messageNotificationID++;
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("id", messageNotificationID);
		editor.commit();

	}

	@Override
	public void onDestroy() {
		
		flag_thread = false;
		SharedPreferences reloginpreferences = getSharedPreferences("relogin", Context.MODE_PRIVATE);
		relogin = reloginpreferences.getBoolean("relogin", false);
		// A pending relogin wipes the old user's notifications, restarts numbering at 1 and clears
		// the flag so that it applies once.
		if (relogin) {
			if (messageNotificatioManager != null) {
				messageNotificatioManager.cancelAll();
			}
			
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("id", 1);
			editor.commit();
						
			SharedPreferences.Editor editor1 = reloginpreferences.edit();
			editor1.putBoolean("relogin", false);
			editor1.commit();
			
		}

		super.onDestroy();
	}

	/**
	 * Returns "llread" followed by the text of the first pluginUserId element, so a user id of 123
	 * gives "llread123". A parse failure, a missing element or an empty element yields null.
	 */
	public static String readXML(InputStream inStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不展开实体引用
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("pluginUserId");
			Node personNode = items.item(0);
			// Node type 1 is ELEMENT_NODE.
			if (personNode.getNodeType() == 1) {
				Element personElement = (Element) personNode;
				if ("pluginUserId".equals(personElement.getNodeName())) {
					if (personElement.getFirstChild() != null) {
						String userId = personElement.getFirstChild().getNodeValue();
						return "llread" + userId;
					}
				}
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	class pushThread extends Thread {
		@Override
		public void run() {

			try {
				while (true) {
					if (in != null) {
						try {
							// Blocks until the server sends a full line; a read error, including
							// one caused by the socket being closed, ends the loop.
							msg = in.readLine();// 服务器返回的信息
						} catch (Exception e) {
							break;
						}
					}
					System.out.println("收到消息：" + msg);
					if (msg != null) {
						// Lines starting with receiveBack are echoed back unchanged and never
						// become notifications.
						if (msg.startsWith("receiveBack")) {
							out.println(msg);
							out.flush();
							continue;
						}

						if (PushService.this.flag_thread) {

							// Fields by position are type, name, ticker text, url, book id,
							// chapter id, fee chapter id and buy flag. For "1;Title;Hi;u;42" the
							// five fields set type 1, name Title, text Hi, url u and book id 42,
							// while the chapter ids and buy flag keep their values from earlier
							// messages.
							names = msg.split("\\;");

							for (int j = 0; j < names.length; j++) {
								System.out.println(names[j]);
							}

							contenttype = names[0];

							// Name and ticker text are set only together, and only when at least
							// three fields are present.
							if (names.length > 2) {
								contentname = names[1];
								sysmsg = names[2];
							}

							if (names.length > 3) {
								contenturl = names[3];
							}

							if (names.length > 4) {
								bookid = names[4];
							}
							if (names.length > 6) {
								chapterid = names[5];
								feeChapterid = names[6];
							}
							if (names.length > 7) {
								buyflag = names[7];
							}

							preferences_msg = getSharedPreferences(
									"preferences_msg", Context.MODE_PRIVATE);
							preferences_msg.getString("msg", "");

							// A notification needs at least two fields and must differ from the
							// last stored message, so an identical push repeated back to back is
							// shown only once.
							if (names.length > 1
									&& !msg.equals(preferences_msg.getString(
											"msg", ""))) {
								System.out.println("添加：" + msg);
								createNotification();
								SharedPreferences.Editor editor_msg = preferences_msg.edit();
								editor_msg.putString("msg", msg);
								editor_msg.commit();
							}

						} else {
							in.close();
							break;
						}

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class MyBinder extends Binder {
		PushService getService() {
			return PushService.this;
		}
	}

}
