/*
 * Runs the app's main tabbed screen, where each child of the bottom navigator selects one of four
 * fragment slots. Fragments are created lazily, tagged with their index, and shown one at a time
 * by hiding the others. onCreate restores tagged fragments, starts the time and CDN presenters,
 * shows the shelf (and the store when online), copies saved account fields into SystemInfo and
 * asks online config whether the store tab should appear. A local receiver, registered in onStart
 * and removed in onDestroy, lets other screens jump to the store, toggle an animated delete button
 * and update its count. While that button is visible, tab switching is blocked, and leaving the
 * app takes two back presses within 1.5 s.
 */
package com.iflytek.ggread.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.fragment.GuGuBookShelfFragment;
import com.iflytek.ggread.fragment.GuGuBookStoreFragment;
import com.iflytek.ggread.fragment.GuGuUserCenterFragment;
import com.iflytek.ggread.mvp.presenter.CDNPresenter;
import com.iflytek.ggread.mvp.presenter.TimePresenter;
import com.iflytek.ggread.mvp.view.ITimeView;
import com.iflytek.ggread.recommend.RecommendAppManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.OnlineConfigListener;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;

import org.json.JSONObject;

public class GuGuMainActivity extends GuGuBaseActivity implements
		View.OnClickListener, ITimeView {

	/**
	 * Set only between onResume and onPause, so flowerCollect reports page views only while the
	 * screen is in front.
	 */
	private boolean isResume;
	/**
	 * True during the 1500 ms after a first back press; a second press in that window exits, and
	 * the handler clears the flag when the window ends.
	 */
	private boolean exist;
	private Toast existToast;
	private LinearLayout navigatorLayout;
	private TextView btnDeleteBook;

	TimePresenter timePresenter;

	CDNPresenter cdnPresenter;

	/**
	 * Each index is used three ways: as the key in fragments, as the fragment tag (String.valueOf)
	 * and as the child position in navigatorLayout.
	 */
	public static final int FRAG_BOOK_SHELF = 0x00;
	public static final int FRAG_BOOK_STORE = 0x01;
	public static final int FRAG_SEARCH = 0x02;
	public static final int FRAG_MY = 0x03;

	private int mCurrentFragmentIndex = 0x00;
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private Animation exitAnim;
	private Animation enterAnim;
	/**
	 * Controlled by online config; when false, ACTION_GO_TO_BOOK_STORE broadcasts are ignored.
	 */
	private boolean showBookStore = true;
	/**
	 * onStart runs every time the screen becomes visible, but the receiver is removed only in
	 * onDestroy, so this flag keeps it from being registered twice.
	 */
	private boolean receiverRegistered;

	public static void startClearTop(Activity srcActivity) {
		Intent intent = new Intent(srcActivity, GuGuMainActivity.class);
		// 如果有MainActivity存在此方法能结束其之上的所有Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 已在栈顶时复用该实例，不重新创建
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		srcActivity.startActivity(intent);
	}

	public static void startClearTop(Activity srcActivity, int fragmentIndex) {
		Intent intent = new Intent(srcActivity, GuGuMainActivity.class);
		// 如果有MainActivity存在此方法能结束其之上的所有Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 已在栈顶时复用该实例，不重新创建
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Read back in onNewIntent when an existing instance is reused; a missing extra gives 0,
		// the shelf.
		intent.putExtra("fragmentIndex", fragmentIndex);
		srcActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_main);

		timePresenter = new TimePresenter(this);
		timePresenter.time();
		cdnPresenter = new CDNPresenter();
		cdnPresenter.cdn();

		navigatorLayout = (LinearLayout) findViewById(R.id.tabLayout);
		btnDeleteBook = (TextView) findViewById(R.id.btn_book_delete);

		btnDeleteBook.setOnClickListener(this);

		// After recreation the FragmentManager has already re-added the fragments under their
		// tags; refilling the map from those tags stops prepareFragments from adding a second
		// copy.
		if (savedInstanceState != null) {
			for (int i = FRAG_BOOK_SHELF; i <= FRAG_MY; i++) {
				Fragment restored = getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(i));
				if (restored != null) {
					fragments.put(i, restored);
				}
			}
		}

		// Offline, only the shelf is prepared. Online, the shelf is added first and then the store
		// is shown, so both exist and the store ends up as the current tab.
		if (IflyHelper.isConnectNetwork(context) == false) {

			// 没有网络
			showFragmentAt(FRAG_BOOK_SHELF);
		} else {
			// 有网络
			showFragmentAt(FRAG_BOOK_SHELF);
			showFragmentAt(FRAG_BOOK_STORE);

			RecommendAppManager.getIntence(context).getRecommendData();

			// The guide APK is downloaded only when the switch is on, the package is not installed
			// and the device is on Wi-Fi.
			if (IflytekConfigs.downloadSwitch[0]) {
				if (!IflyHelper.isInstall(GuGuMainActivity.this,
						IflytekConfigs.downloadPackageName)) {
					// 未安装
					if (IflyHelper.isWifiConnect(GuGuMainActivity.this)) {
						// Wifi
						GuideApkDownloadHelper.downLoad(context, 0, 0, 0);
					}
				}

			}

			ThreeDay();
		}

		initAnim();

		// Get the user account info and save
		IflySetting settings = IflySetting.getInstance();
		// If reading any saved value throws, the trace is printed and the SystemInfo fields not
		// yet assigned keep their previous values.
		try {
			SystemInfo.pluginUserlID = settings.getString("pluginUserlID");
			SystemInfo.userAccount = settings.getString("userAccount");
			SystemInfo.pluginToken = settings.getString("pluginToken");
			SystemInfo.loginType = settings.getSetting("loginType", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// showBookStoreOrNot runs once now with the cached params and again when fresh config
		// arrives, so the store tab can appear or disappear after startup.
		FlowerCollector.updateOnlineConfig(this, new OnlineConfigListener() {
			@Override
			public void onDataReceived(JSONObject jsonObject) {
				Logging.d("TAG", jsonObject.toString());
				showBookStoreOrNot();
			}
		});
		showBookStoreOrNot();
		hideBottomUIMenu();
	}

	protected void hideBottomUIMenu() {
		// API 12–18 only hides the navigation bar. From API 19, fullscreen and sticky immersive
		// mode are added, so a swipe shows the bars briefly and they hide again.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
																			// api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public void onClick(View view) {
		IflytekConfigs.getDoMainName();
		switch (view.getId()) {
		case R.id.tab1:
		case R.id.tab2:
		case R.id.tab3:
		case R.id.tab4: {
			// The index comes from the view's position inside navigatorLayout, so tab1..tab4 must
			// stay its direct children in FRAG_* order.
			int index = navigatorLayout.indexOfChild(view);
			showFragmentAt(index);
			break;
		}

		case R.id.btn_book_delete: {
			// The button performs no deletion itself; it broadcasts locally and leaves the
			// deletion to whoever listens for this action.
			Intent iDelete = new Intent("com.iflytek.ggread.ACTION_DELETE_BOOK");
			LocalBroadcastManager.getInstance(this).sendBroadcast(iDelete);

			break;
		}

		default:
			break;
		}

	}

	/**
	 * Hides the tab4 tip and shows the tab1 and tab2 tips; showFragmentAt uses this for every
	 * position except the shelf and the store.
	 */
	private void hideTab4Text() {
		findViewById(R.id.tab1_tip_text).setVisibility(View.VISIBLE);
		findViewById(R.id.tab2_tip_text).setVisibility(View.VISIBLE);
		findViewById(R.id.tab4_tip_text).setVisibility(View.GONE);
	}

	private void hideTab2Text() {
		findViewById(R.id.tab1_tip_text).setVisibility(View.VISIBLE);
		findViewById(R.id.tab2_tip_text).setVisibility(View.GONE);
		findViewById(R.id.tab4_tip_text).setVisibility(View.VISIBLE);
	}

	private void hideTab1Text() {
		findViewById(R.id.tab1_tip_text).setVisibility(View.GONE);
		findViewById(R.id.tab2_tip_text).setVisibility(View.VISIBLE);
		findViewById(R.id.tab4_tip_text).setVisibility(View.VISIBLE);
	}

	/**
	 * Creates and adds a fragment only when the map has none for this position; the tag
	 * String.valueOf(position) is what lets onCreate find it again after recreation.
	 */
	private void prepareFragments(int position) {
		Fragment frag = fragments.get(position);
		if (frag == null) {
			if (position == FRAG_BOOK_SHELF) {

				frag = new GuGuBookShelfFragment();
			} else if (position == FRAG_BOOK_STORE) {
				frag = new GuGuBookStoreFragment();
			} else if (position == FRAG_SEARCH) {
				// no fragment for search
			} else if (position == FRAG_MY) {
				frag = new GuGuUserCenterFragment();
			}

			fragments.put(position, frag);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment, frag, String.valueOf(position)).commit();
		}

	}

	private void showFragmentAt(int position) {
		// Every switch is ignored while the delete button shows, including those from the tabs,
		// broadcasts, onNewIntent and online config.
		if (btnDeleteBook.getVisibility() == View.VISIBLE) {
			// delete 按钮出现的时候不能做交互
			return;
		}
		mCurrentFragmentIndex = position;

		prepareFragments(position);

		// Selection follows child order; for example, position 1 selects only the second child.
		for (int i = 0; i < navigatorLayout.getChildCount(); i++) {
			View v = navigatorLayout.getChildAt(i);
			v.setSelected(position == i);
		}

		FragmentTransaction tansaction = getSupportFragmentManager()
				.beginTransaction();
		// Every other stored fragment is hidden in the same transaction that shows the target, so
		// only the target remains visible.
		for (int i = 0; i < fragments.size(); i++) {
			int index = fragments.keyAt(i);
			if (position != index) {
				tansaction.hide(fragments.get(index));
			}
		}

		if (position == FRAG_BOOK_SHELF) {
			hideTab1Text();
		} else if (position == FRAG_BOOK_STORE) {
			hideTab2Text();
		} else {
			hideTab4Text();
		}

		tansaction.show(fragments.get(position));
		tansaction.commit();

		// Reports the new page; this does nothing unless the screen is resumed.
		flowerCollect();
	}

	@Override
	public void onBackPressed() {
		// On the second press inside the window, the screen finishes and System.exit(0) then ends
		// the whole process.
		if (exist) {
			exist = false;
			existToast.cancel();

			finish();
			// 加入下面的代码防止的呀完全退出
			System.exit(0);
		} else {
			if (null == existToast) {
				existToast = Toast.makeText(this, R.string.exit_tip,
						Toast.LENGTH_LONG);
			}
			exist = true;

			// After 1500 ms the handler cancels the toast and resets exist, so a later press
			// starts the two-press sequence over.
			Message msg = handler.obtainMessage();
			handler.sendMessageDelayed(msg, 1500);

			existToast.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The show and hide actions both call toggleDeleteBtn, which flips the button based on
			// its current visibility, not on the action; sending show twice therefore hides it.
			if ("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE".equals(action)) {
				// Go to book store fragment
				if (showBookStore) {
					showFragmentAt(FRAG_BOOK_STORE);
				}
			} else if ("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN"
					.equals(action)) {
				toggleDeleteBtn();
			} else if ("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN"
					.equals(action)) {
				toggleDeleteBtn();
			} else if ("com.iflytek.ggread.ACTION_SELECT_BOOKS"
					.equals(action)) {
				// The count defaults to 0 when the extra is missing, and 0 disables the button.
				int selectedBookNumber = intent.getIntExtra(
						"selectedBookNumber", 0);
				btnDeleteBook.setText(getString(R.string.book_delete,
						selectedBookNumber));
				btnDeleteBook.setEnabled(selectedBookNumber == 0 ? false : true);
			}
		}
	};

	/**
	 * Visibility is set in the animation callbacks. The enter animation makes the button visible
	 * when it starts; the exit animation sets it GONE only when it ends, so tabs stay blocked
	 * until the exit animation finishes.
	 */
	private void initAnim() {
		exitAnim = AnimationUtils.loadAnimation(
				GuGuMainActivity.this, R.anim.book_shelf_delete_btn_exit);
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnDeleteBook.setVisibility(View.GONE);
			}
		});
		enterAnim = AnimationUtils.loadAnimation(
				GuGuMainActivity.this, R.anim.book_shelf_delete_btn_enter);
		enterAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				btnDeleteBook.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	private void toggleDeleteBtn() {
		if (btnDeleteBook.getVisibility() == View.VISIBLE) {
			btnDeleteBook.startAnimation(exitAnim);
		} else {
			// The text is reset to a count of 0 before the button slides in, so no old selection
			// count is shown.
			btnDeleteBook.setText(getString(R.string.book_delete, 0));
			btnDeleteBook.startAnimation(enterAnim);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE");
		mFilter.addAction("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN");
		mFilter.addAction("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN");
		mFilter.addAction("com.iflytek.ggread.ACTION_SELECT_BOOKS");
		if (!receiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
					mFilter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when startClearTop reuses this instance; with no extra the index is 0, the
		// shelf.
		int fragIndex = intent.getIntExtra("fragmentIndex", 0);
		showFragmentAt(fragIndex);
	}

	/**
	 * Called when the time request fails; it simply asks the presenter for the time again.
	 */
	@Override
	public void onFailure() {
		if (timePresenter != null) {
			timePresenter.time();
		}
	}

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			existToast.cancel();
			GuGuMainActivity.this.exist = false;

		};
	};

	/**
	 * Maps the current index to a page name for BookPageHelper; onPause closes the page with
	 * BookPageHelper.onEnd.
	 */
	private void flowerCollect() {
		if (isResume) {
			switch (mCurrentFragmentIndex) {
			case FRAG_BOOK_SHELF:
				BookPageHelper.onClick("PAGE_BOOK_SHELF");
				break;
			case FRAG_BOOK_STORE:
				BookPageHelper.onClick("PAGE_BOOK_STORE");
				break;
			case FRAG_SEARCH:
				BookPageHelper.onClick("PAGE_BOOK_SEARCH");
				break;
			case FRAG_MY:
				BookPageHelper.onClick("PAGE_MINE");
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;

		FlowerCollector.onResume(this);
		flowerCollect();
	}

	@Override
	public void onPause() {
		super.onPause();
		BookPageHelper.onEnd();
		FlowerCollector.onPause(this);
		isResume = false;
	}

	/**
	 * Example: if show_bookstore_versionCode is "5" and the app's version code is 6, the check
	 * passes and "show_bookstore_"+channel is read. "true" shows tab2 and switches to the store;
	 * "false" hides it and returns to the shelf if the store was current; an empty value changes
	 * nothing. A missing or non-numeric version param makes parseInt throw, which is caught, so
	 * nothing changes.
	 */
	private void showBookStoreOrNot() {
		// 1.判断从哪一个版本开始生效
		boolean effected;
		try {
			String mEffectedVer = FlowerCollector.getOnlineParams(this,
					"show_bookstore_versionCode");
			effected = (IflyHelper.getVersionCode() >= Integer
					.parseInt(mEffectedVer)) ? true : false;
			if (effected) {
				String channel;
				String switchName;
				String switchSwitch;
				try {
					channel = IflyHelper.getChannel();
					switchName = "show_bookstore_" + channel;
					switchSwitch = FlowerCollector.getOnlineParams(this,
							switchName);
					if (!TextUtils.isEmpty(switchSwitch)) {
						// Boolean.valueOf is true only for "true" in any letter case, so any other
						// non-empty value hides the store.
						if (Boolean.valueOf(switchSwitch)) {
							this.showBookStore = true;
							findViewById(R.id.tab2).setVisibility(View.VISIBLE);
							showFragmentAt(FRAG_BOOK_STORE);
						} else {
							this.showBookStore = false;
							findViewById(R.id.tab2).setVisibility(View.GONE);
							if (mCurrentFragmentIndex == FRAG_BOOK_STORE) {
								showFragmentAt(FRAG_BOOK_SHELF);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
