package com.obvelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.Book;
import com.iflytek.business.content.BookManager;
import com.iflytek.ggread.activity.GuGuBrowserActivity;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.WebViewExHandler;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuErrCorrectActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.activity.GuGuPurchaseActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.dialog.AudioCatalogDialog;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.interfaces.IJSObject;
import com.iflytek.ggread.interfaces.IWebGestureDetector;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.BookAudioChapterParser;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.FileEngine;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.HttpUtil;
import com.iflytek.util.common.ZipUtils;
import com.iflytek.util.handler.Dispatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the server reply callback, the loading-dialog cancel callback, the common-process
 * callback and IJSObject, so one instance is both the visible page and the receiver of every
 * request it starts.
 */
@SuppressLint("NewApi")
public class CustomWebView extends WebView implements ServerInterface.ServerInterfaceDelegate,
        GuGuLoadingDialog.GuGuOnCancelListener, ObveLiaCommonProcess.ObveLiaCommonProcessDelegate,
        IJSObject {

	private static final String TAG = CustomWebView.class.getSimpleName();

	/**
	 * Event codes handed to CustomWebViewDelegate.CustomWebViewEvent: 1 is sent by GoBack, 2 by
	 * handler status 19, which follows a page download started while hideTitleButton was 1.
	 */
	public static final int CustomWebViewEvent_GoBack = 1;
	public static final int CustomWebViewEvent_HideTitleButton = 2;

	private static final int DIALOG_SHOW_TIME = 2000;

	/**
	 * Handler codes sit far above the small action codes 1 to 21 and the values 1000 and 9999, so
	 * all of them can share one switch without colliding.
	 */
	private static final int MSG_LOAD_WEB_URL = 0X10000;
	/**
	 * Posted on a network ERROR reply so that mWebViewHandler sees a page-finished call with a
	 * null URL and can end its loading state.
	 */
	protected static final int MSG_NET_ERROR = 0X10001;
	/**
	 * Posted by ProcessAction when a chapter read completes; the handler groups it with statuses
	 * 12 and 13, and only 12 does any work there.
	 */
	protected static final int MSG_GOTO_BOOKREAD = 0X10010;
	protected static final int MSG_SHOW_CHAPTERLIST = 0X10017;

	/**
	 * Handler code whose obj is shown as a toast; any exception from the toast is only logged.
	 */
	private static final int SHOW_MESSAGE = 9999;

	private Context context;
	/**
	 * Single loading dialog reused by ShowDialog; it is set to null whenever it is hidden or
	 * cancelled, so the next show builds a new one.
	 */
	private GuGuLoadingDialog progressDialog;

	/**
	 * Receives title and page start and finish callbacks; it is checked for null before most calls
	 * but not in onReceivedTitle.
	 */
	private WebViewExHandler mWebViewHandler;

	// 监听网络状态
	private NetworkStateListener mNetStateListener;

	/**
	 * Action codes. With a JavaScriptParam in msg.obj the handler treats them as script requests;
	 * with a null obj the same numbers are status codes, so for example 2 means "subscribed, added
	 * to downloads" and 8 means "start registration".
	 */
	private static final int OPEN_BOOKDETAIL = 1;
	private static final int DOWNLOAD_CONTENT = 2;
	private static final int PURCHASE_CONTENT = 3;
	private static final int READ_ONLINE = 4;
	private static final int PURCHASE_ONLINE = 5;
	private static final int OPEN_NEWPAGE = 6;
	private static final int DO_REGISTER = 7;
	private static final int DO_PAY = 8;
	private static final int OPEN_UNFULLPAGE = 9;
	private static final int OPEN_EXTERNALPAGE = 10;
	private static final int MODIFY_PASSWORD = 11;
	private static final int DO_PAY2 = 12;

	private static final int BIND_ACCOUNT = 17;

	/**
	 * Static, so credentials typed on one page are seen by every CustomWebView; set by
	 * DoLLReadLogin and DoLLReadRegister and read by the login, registration and cancel paths.
	 */
	private static String userAccount = null;
	private static String userPassword = null;
	/**
	 * Retry counter shared by recharge-state polling (reply 117) and login retries (reply 120);
	 * ShowDialog with a positive type sets it to 1, which is what enables the login retries.
	 */
	private int tryCount = 0;
	/**
	 * The view showing the login page, set by setCurrPageUrl; after a successful login in another
	 * view it is sent GoBack.
	 */
	private static CustomWebView loginInstance = null;
	/**
	 * The view on which a registration was started without an SMS, closed by GoBack from another
	 * view once login succeeds.
	 */
	private static CustomWebView registerInstance = null;
	/**
	 * Set by HidePrevPage; the next CustomWebView to run initCustomData calls GoBack on it and
	 * clears it.
	 */
	private static CustomWebView hideInstance = null;
	/**
	 * Time of the last SearchBooks call in milliseconds, used to drop calls that come less than
	 * 500 ms apart.
	 */
	private long startTime = 0;

	/**
	 * Set by the owner; handler status 3 writes currTitle into it, and SetPageTitle does nothing
	 * while it is null.
	 */
	public GuGuTitleView titleView = null;

	public boolean openNewPage = true;
	/**
	 * Returned to page script unchanged by LLReadGetPageParam.
	 */
	public String pageParam = null;
	public boolean canGoBack = true;
	/**
	 * When true, page start shows the loading dialog and page finish or error hides it, Refresh
	 * reloads the URL directly instead of through the page cache, and SetPageTitle is ignored.
	 */
	public boolean isExternalPage = false;
	/**
	 * Only value 1 has an effect here: OnPause then deletes the cached reward page and moves the
	 * value to 2.
	 */
	public int pageType = 0; // 1、登陆获取红包、积分页面；2、返回时需检测登陆获取红包、积分页面；

	/**
	 * Pending payment data whose meaning depends on payType: the raw parameter for type 3, the
	 * extracted trade number for type 5, the billing id for type 6.
	 */
	private static String mPayInfo = null;
	/**
	 * Payment channel last chosen by DoLLReadPay; PurchaseContent, PurchaseChapter and
	 * DoLLReadRegister reset it to 0, and the handler maps it to the pay type sent with a
	 * subscription.
	 */
	private static int payType = 0;
	private static JavaScriptParam payParam = null;

	/**
	 * Shared by all instances; created lazily by the password, authentication and partner paths
	 * with automatic plugin authentication off, and destroyed by OnDestroy of whichever view is
	 * destroyed.
	 */
	private static ObveLiaCommonProcess mProcess = null;

	/**
	 * Set just before GoBack after a successful purchase so that the page resumed next refreshes
	 * in OnResume: 1 refreshes with a dialog, 2 without.
	 */
	private static int refreshType = 0;

	/**
	 * Trade number of the order waiting for a result; cleared when the order ends, on OnDestroy,
	 * and at the start of every DoLLReadPay.
	 */
	private static String tradeNo = null;
	/**
	 * Created once, with the context and handler of the first view that runs initCustomData;
	 * DoLLReadPay rebinds it to the current view before ordering.
	 */
	private static MMIAP mmIAP = null;

	/**
	 * True while an external page is loading; status 15 only hides the dialog when this is false,
	 * so a page that starts within the 50 ms delay keeps its dialog.
	 */
	private boolean showDialog = false;
	/**
	 * Gate for script requests: set false when a request is queued and set true again once the
	 * handler starts it or a status message ends it, so a second tap is ignored meanwhile.
	 */
	private boolean canProcessJS = true;
	/**
	 * Set to 1 only when an authorization page download is started from reply 132 or 133; the 900
	 * reply then posts status 19, and the end of interfaceNotify resets it to 0.
	 */
	private int hideTitleButton = 0;
	/**
	 * Page to download after a successful payment instead of updating the order state; read from
	 * the pay parameters or from the reply to a recharge-state query.
	 */
	private String successBackUrl = null;
	/**
	 * Set by GobackRefresh from script; the next OnResume clears it and refreshes with a dialog.
	 */
	private boolean gobackRefresh = false;
	/**
	 * Always this view; passed as the reply target of requests and compared against loginInstance
	 * and registerInstance.
	 */
	private CustomWebView thisInstance = null;
	/**
	 * msg.what of the script request being run, so shared handler cases can tell READ_ONLINE from
	 * DOWNLOAD_CONTENT and PURCHASE_ONLINE from PURCHASE_CONTENT.
	 */
	private int actionType = 0;
	/**
	 * Parameters of the request in progress, read back by reply handlers such as 129, 138 and 904
	 * and by ProcessNotify, and set to null when interfaceNotify or ProcessNotify finishes.
	 */
	private JavaScriptParam actionParam = null;
	/**
	 * True while Refresh re-downloads the current page; the 904 reply then always loads the file,
	 * and a 900 reply clears it.
	 */
	private boolean isRefresh = false;

	private String currPageUrl; // 当前页面URL
	private String currTitle = "";

	/**
	 * 左侧菜单要切换到全屏或取消全屏的偏移量。
	 */
	private int left_menu_width;
	/**
	 * 右侧菜单要切换到全屏或取消全屏的偏移量。
	 */
	private int right_menu_width;
	/**
	 * 左侧边栏是否是可见的
	 */
	private boolean leftMenuSholdVisibile;
	/**
	 * 判断是否可以滚动webview
	 */
	private boolean isCanScroll;
	/**
	 * 记录滚动条偏移值
	 */
	private int current_scrollView_offset;

	/**
	 * Text handed from a script call to the handler for status 4 (toast) or 16 (dialog); cleared
	 * once shown.
	 */
	private String messageText = null;

	/**
	 * Book and chapter context for the fee-chapter purchase flow: chapterIndex is filled from the
	 * price URL in reply 129 or 138 and sent with the purchase request and purchase screen.
	 */
	private String chapterID;
	private String contentID;
	private String chapterIndex;

	protected static final int MSG_PLUGIN_GET_NET_CATALOG = 0X10018;

	/**
	 * Request code used by reply 145 when it starts the purchase screen with
	 * startActivityForResult.
	 */
	public static final int CODE_TO_CUSTOM_WEBVIEW = 200;
	public static final int CODE_FROM_CUSTOM_WEBVIEW = 100;

	/**
	 * Receives go-back and hide-title-button events; with no delegate GoBack does nothing.
	 */
	private CustomWebViewDelegate delegate = null;

	private boolean editHasFocus = false;

	/**
	 * Set by every subscription in the handler; on the next success status 2 or 12 it makes the
	 * view close itself rather than refresh.
	 */
	private boolean needGoBack = false;

	/**
	 * Created in initCustomData, so it runs on the looper of the thread that builds the view;
	 * script and reply code post to it to reach the UI thread.
	 */
	private Handler handler;

	private GestureDetector mGestureDetector;

	private IWebGestureDetector mWebGestureDetector = null;

	/**
	 * Wall-clock time in milliseconds of the most recent page start.
	 */
	protected long mPageStarted;

	public static String getUserAccount() {
		return userAccount;
	}

	public void setWebViewHandler(WebViewExHandler handler) {
		this.mWebViewHandler = handler;
	}

	/**
	 * Besides storing the URL, registers this view as the login page when the URL is the plugin
	 * login URL, so a successful login elsewhere closes it; the argument must not be null.
	 */
	public void setCurrPageUrl(String currPageUrl) {
		this.currPageUrl = currPageUrl;
		if (currPageUrl.equals(VersionInfo.PLUGIN_LOGIN_URL)) {
			loginInstance = this;
			registerInstance = null;
		}
	}

	public void setNetStateListener(NetworkStateListener netStateListener) {
		mNetStateListener = netStateListener;
	}

	public void setLeft_menu_width(int left_menu_width) {
		this.left_menu_width = left_menu_width;
	}

	public void setRight_menu_width(int right_menu_width) {
		this.right_menu_width = right_menu_width;
	}

	public void setLeftMenuSholdVisibile(boolean leftMenuSholdVisibile) {
		this.leftMenuSholdVisibile = leftMenuSholdVisibile;
	}

	public int getCurrent_scrollView_offset() {
		return current_scrollView_offset;
	}

	public void setCurrent_scrollView_offset(int current_scrollView_offset) {
		this.current_scrollView_offset = current_scrollView_offset;
	}

	/**
	 * Delegates to the two-argument constructor with no attributes.
	 */
	public CustomWebView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout editors render the view in edit mode, where the app context and server setup are
		// not available.
		if (!isInEditMode()) {
			initCustomData(context);
		}
	}

	@SuppressWarnings("deprecation")
	public void initCustomData(Context context) {
		if (hideInstance != null) {
			hideInstance.GoBack();
			hideInstance = null;
		}
		thisInstance = this;
		this.context = context;
		// Only adjusts layout params that are already set, forcing them to fill the parent; a view
		// not yet in a layout has none.
		ViewGroup.LayoutParams param = getLayoutParams();
		if (param != null) {
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			param.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(param);
		}
		setBackgroundColor(0xFFF9F9F9);
		WebSettings webSettings = getSettings();
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(getSettings(), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		requestFocus();
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(false);

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Exposes every @JavascriptInterface method of this class to page script as
		// window.Android; those methods run on the bridge thread, not the UI thread.
		addJavascriptInterface(this, "Android");
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mWebViewHandler.onReceivedTitle(view, title);
			}
			
		});

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A partner authorization redirect carries its result in the URL fragment; each
				// key=value pair is stored, pairs without exactly one '=' are skipped, and with no
				// '#' the whole URL is split instead. For
				// "...#openid=a&access_token=b&expires_in=c" the three partner fields become a, b
				// and c and partnerState becomes 1 before the page closes.
				if (url.startsWith(qqTencentAuthRedirectUrl + "?")) {
					// QQ授权回调，从URL片段中解析授权参数
					String[] arr = url.substring(url.indexOf('#') + 1).split(
							"&");
					HashMap<String, String> res = new HashMap<String, String>();
					for (String s : arr) {
						String[] data = s.split("=");
						if (data.length == 2 && data[0] != null
								&& data[1] != null) {
							res.put(data[0], data[1]);
						}
					}
					partnerOpenId = res.get("openid");
					partnerParam1 = res.get("access_token");
					partnerParam2 = res.get("expires_in");
					partnerState = 1;
					Logging.d(TAG, "webview shouldOverrideUrlLoading url:"
							+ qqTencentAuthRedirectUrl);
					GoBack();
				} else {
					// All other links load in this same view through the overridden loadUrl, tel:
					// links are dropped, and returning true keeps WebView from navigating on its
					// own.
					if (!url.startsWith("tel:")) {
						view.loadUrl(url);
					}
					Logging.d(TAG, "webview shouldOverrideUrlLoading url:"
							+ url);
				}
				return true;
			}

			// Runs on a WebView background thread; four known script and image files are served
			// from the app assets by URL suffix, and a null return lets WebView fetch everything
			// else normally; the WebResourceResponse takes over the asset stream.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
			        String url) {
				WebResourceResponse response = null;
				InputStream localCopy = null;
				try {
					if (url.endsWith("zepto.min.js")) {
						localCopy = context.getAssets().open(
								"zepto.min.js");
						response = new WebResourceResponse(
								"application/javascript", "UTF-8", localCopy);
					} else if (url.endsWith("TouchSlide.1.1.js")) {
						localCopy = context.getAssets().open(
								"TouchSlide.1.1.js");
						response = new WebResourceResponse(
								"application/javascript", "UTF-8", localCopy);
					} else if (url.endsWith("cover-default.png")) {
						localCopy = context.getAssets().open(
								"cover-default.png");
						response = new WebResourceResponse("image/png",
								"UTF-8", localCopy);
					} else if (url.endsWith("default_cover.png")) {
						localCopy = context.getAssets().open(
								"default_cover.png");
						response = new WebResourceResponse("image/png",
								"UTF-8", localCopy);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return response;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is hidden through status 15 posted 50 ms later rather than at once;
				// showDialog is cleared first so that status 15 acts.
				if (isExternalPage) {
					showDialog = false;
					Message msg = handler.obtainMessage();
					msg.what = 15;
					handler.sendMessageDelayed(msg, 50);
				}
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageFinished(view, url);
				}
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Recorded for every page start, external or not.
				mPageStarted = System.currentTimeMillis();

				if (isExternalPage) {
					showDialog = true;
					// Avoids replacing a loading dialog that is already visible.
					if (progressDialog == null || !progressDialog.isShowing()) {
						ShowDialog(true, "正在加载，请稍候", true, true, 0, 0);
					}
				}
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageStarted(view, url, favicon);
				}
			};

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error is reported to mWebViewHandler as a finished page with the failing
				// URL, so its loading state ends either way.
				if (isExternalPage) {
					showDialog = false;
					Message msg = handler.obtainMessage();
					msg.what = 15;
					handler.sendMessageDelayed(msg, 50);
				} else {
					Logging.d(TAG, "页面加载完成");
				}
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageFinished(view, failingUrl);
				}
			};
		});

		// Dispatches on msg.what: 1000 is an order result, the MSG_ constants are internal, and
		// every other code is an action when obj holds a JavaScriptParam or a status otherwise.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Order outcome in arg1 and arg2: arg1 2 with arg2 1 and a pending trade number
				// counts as success, arg1 2 with another arg2 shows the failure text from obj for
				// 2 seconds.
				case 1000: {
					switch (msg.arg1) {
					case 2: {
						if (msg.arg2 == 1) {
							if (tradeNo != null && tradeNo.length() > 0) {
								int payType = 0;
								boolean callUpdate = true;
								// With a success page known, that page is downloaded instead of
								// sending an order-state update; the update is sent only when no
								// such page was given.
								if (thisInstance.successBackUrl != null) {
									actionParam = new JavaScriptParam();
									callUpdate = false;
									actionParam.contentUrl = thisInstance.successBackUrl;
									InterfaceRequest.pluginDownloadFile(
											ObveLiaMainActivity.mInterface, 
											thisInstance, 
						                    0, thisInstance.successBackUrl, null, 
						                    ConstantConfigs.pageCachePath, 
						                    ".cache", true, false, false);
								}

								if (callUpdate) {
									InterfaceRequest.PluginUpdateOrderState(
											ObveLiaMainActivity.mInterface, 
											thisInstance, 
											tradeNo, payType, false, true, true);

								}
							}
						} else {
							String message = (String) msg.obj;
							message = "充值失败。" + message;
							ShowDialog(true, message, false, true, 0, 2000);
						}
					}
						break;

					default:
						break;
					}
					// Any arg1 other than 1 ends the pending order by clearing tradeNo and
					// mPayInfo; arg1 1 keeps them for a later report.
					if (msg.arg1 != 1) {
						tradeNo = null;
						mPayInfo = null;
					}
				}
					break;
				// Used by reply handlers, which run off the UI thread, to show a downloaded page
				// file.
				case MSG_LOAD_WEB_URL:
					String url = String.valueOf(msg.obj);
					loadUrl(url);
					break;
				case MSG_NET_ERROR:
					if (mWebViewHandler != null) {
						mWebViewHandler.onPageFinished(CustomWebView.this, null);
					}
					break;
				case SHOW_MESSAGE:
					try {
						ToastUtil.showToast( (String)msg.obj, 1000); 
					} catch (Exception e) {
					    e.printStackTrace();
					}
        			break;					
				default:
					// A non-null obj means a queued script request; canProcessJS is re-enabled as
					// soon as it starts, so later script calls are accepted again while the server
					// request runs.
					actionParam = (JavaScriptParam) msg.obj;
					if (actionParam != null) {
						canProcessJS = true;
						actionType = msg.what;
						switch (actionType) {
						case OPEN_BOOKDETAIL:
						// loadUrl sends http URLs through the page cache download, so the page
						// appears only after the download reply.
						case OPEN_NEWPAGE:
							isRefresh = false;
							 loadUrl(actionParam.contentUrl);
							break;
						case DOWNLOAD_CONTENT:
						case READ_ONLINE:
							// Each request gets a new ServerInterface bound to this view; the last
							// flag asks for online reading when the action was READ_ONLINE.
							InterfaceRequest.PluginDownloadContent(
									new ServerInterface(context,
											CustomWebView.this), 
									thisInstance,
				                    actionParam.contentID, 
				                    null, actionType == READ_ONLINE, true, true);
							break;
						case PURCHASE_CONTENT:
						case PURCHASE_ONLINE: {
								int chapterNum = 0;
								// contentName carries the chapter count here (PurchaseChapter2
								// stores it there); missing or empty means 0, and a non-numeric
								// value throws.
								if (actionParam.contentName != null && actionParam.contentName.length() > 0) {
									chapterNum = Integer.parseInt(actionParam.contentName);
								}
								String payType = null;
								// Maps the channel to the pay type sent to the server: 1 gives
								// "3", 2 gives "2", anything else "1". For channel 1 or the
								// default with fewer than 2 chapters, the reader is also told to
								// show its fee page with the same pay type; for example payType 1
								// and contentName "1" sends "3" and sets showFeePage to 1.
								if (CustomWebView.payType == 1) {
									payType = "3";
									needGoBack = true;
									if (chapterNum < 2) {
										GuGuBookReadActivity.showFeePage = 1;
										GuGuBookReadActivity.payType = payType;
									}
								} else if (CustomWebView.payType == 2) {
									payType = "2";
									needGoBack = true;
								} else {
									payType = "1";
									needGoBack = true;
									if (chapterNum < 2) {
										GuGuBookReadActivity.showFeePage = 1;
										GuGuBookReadActivity.payType = payType;
									}
								}
								InterfaceRequest.PluginSubscribeContent(
										ObveLiaMainActivity.mInterface, 
									    thisInstance,
				                        actionParam.subscribeType, 
				                        actionParam.contentID, 
				                        actionParam.chapterID, 
				                        payType, 
				                        chapterNum, 
				                        actionParam.contentUrl,
				                        actionType == PURCHASE_ONLINE, true, true);
						}
							break;
						case DO_REGISTER:
							// With fee type 0 the registration SMS is sent by SystemInfo and the
							// page closes; otherwise the message body is built here and sent to
							// the port in contentID.
							if (SystemInfo.pluginSupportFeeType == 0) {
								SystemInfo.sendMessageToRegisterOrReset(
										context, userPassword);
								GoBack();
							} else {
								// Body layout: reset flag, stored password, IMSI when known,
								// channel id, Base64 of the client version, server address with
								// ".llreader", joined by '#'; the whole is wrapped in the prefix
								// from contentUrl and the suffix from contentName.
								String messageParam = actionParam.chapterID
										+ "#" + userPassword + "#";
								if (SystemInfo.imsi != null) {
									messageParam += SystemInfo.imsi;
								}
								messageParam += "#"
										+ SystemInfo.pluginChannelID
										+ "#"
										+ HBase64.encode(VersionInfo.PLUGIN_CLIENT_VERSION
												.getBytes()) + "#"
										+ VersionInfo.PLUGIN_SERVER_ADDRESS
										+ ".llreader";

								if (SystemInfo.SendSMSMessage(context,
										actionParam.contentID,
										actionParam.contentUrl + messageParam
												+ actionParam.contentName)) {
									String message;
									// chapterID holds the reset flag from script; null or "0"
									// means a new registration, anything else a password reset.
									if (actionParam.chapterID != null
											&& !actionParam.chapterID
													.equals("0")) {
										message = "正在重置，请稍候";
									} else {
										message = "正在注册，请稍候";
									}
									// Type 1 gives the dialog a cancel callback, a 1 s hide timer
									// and tryCount 1; since DoLLReadRegister set payType to 0,
									// cancelling it starts the login poll in onCancel.
									ShowDialog(true, message, true, false, 1,
											2000);
								}
							}
							break;
						case DO_PAY:
							// contentID holds the full pay info string from DoLLReadPay channel 5;
							// the reply arrives as request type 116.
							InterfaceRequest.PluginSZFRecharge(
									ObveLiaMainActivity.mInterface, 
									thisInstance, 
									actionParam.contentID, true, true);
							break;
						case OPEN_UNFULLPAGE: {
							// Downloads with request type 904, whose reply loads the page only
							// when the request was a refresh or its param has openNewPage false;
							// no new dialog is shown if one is already up.
							isRefresh = false;
							boolean showDialog = true;
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								showDialog = false;
							}
							InterfaceRequest.pluginDownloadFile(
									ObveLiaMainActivity.mInterface,
									thisInstance, 
				                    904, 
				                    actionParam.contentUrl, 
				                    null, 
				                    ConstantConfigs.pageCachePath, 
				                    ".cache", showDialog, false, false);
						}
							break;
						case OPEN_EXTERNALPAGE:
							// Opens the page in the detail activity, passing the URL as both
							// contenturl and contentfile and the open-new-page flag as the text
							// "true" or "false".
							ObveLiaMainActivity.mainActivity.startActivity(new Intent(
											ObveLiaMainActivity.applicationContext,
											GuGuBookDetailActivity.class)
											.putExtra("contenturl",
													actionParam.contentUrl)
											.putExtra("contentfile",
													actionParam.contentUrl)
											.putExtra("contentname",
													actionParam.contentName)
											.putExtra("openNewPage",
													actionParam.openNewPage ? "true"
															: "false")
											.putExtra(
													"pageparam",
													actionParam.chapterID)
											.setAction(
													android.content.Intent.ACTION_VIEW));
							break;
						case MODIFY_PASSWORD:
							// The shared process is made with automatic plugin authentication off;
							// its replies come back to ProcessNotify.
							if (mProcess == null) {
								mProcess = new ObveLiaCommonProcess(context,
										thisInstance);
								mProcess.SetAutoPluginAuthenticate(false);
							}
							// Passes the old password (contentName) before the new one
							// (contentID), matching how DoLLReadModifyPassword packs them.
							InterfaceRequest.ModifyPassword(mProcess.GetServerfInterface(), 
									mProcess,
				                    actionParam.contentName, 
				                    actionParam.contentID, 
				                    true, true);
							break;
						case BIND_ACCOUNT: 
							// contentID, contentName and contentUrl hold the open id, nickname and
							// account given to BindAccount.
							InterfaceRequest.PluginOauth(
									ObveLiaMainActivity.mInterface, 
									thisInstance, 
				    				actionParam.contentID, 
				    				actionParam.contentName, 
				    				actionParam.contentUrl, 
				    				true, true);
							break;
						default:
							break;
						}
					} else {
						// Status codes without a param. Several are the action numbers reused:
						// ProcessAction sends 1 or 2 for download results, DoLLReadRegister sends
						// 8 to start registration, and ProcessNotify sends 11 after request 1.
						switch (msg.what) {
						case 1:
							ToastUtil.showToast("已添加到下载中，请到书架下查看", 1000);
							break;
						case 2:
							ToastUtil
									.showToast("订购成功，已添加到下载中，请到书架下查看", 1000);
							// After a purchase started from a reading page, the page closes and
							// refreshType 1 makes the page resumed next refresh with a dialog;
							// otherwise this page refreshes itself.
							if (needGoBack) {
								refreshType = 1;
								needGoBack = false;
								GoBack();
							} else {
								Refresh(true, false);
							}
							break;
						case 3:
							titleView.setTitle(currTitle, 0, 0, false);
							break;
						case 4:
							// Shows the text stored by ShowMessage and clears it.
							ToastUtil.showToast(messageText, 1000);
							messageText = null;
							break;
						case 5: {
							canProcessJS = true;
							// With fee type 0 the login goes through the common process; otherwise
							// the plugin login runs with the stored account and password and
							// replies as request 120.
							if (SystemInfo.pluginSupportFeeType == 0) {
								CMCCAuthenticate(false);
							} else {
								InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, 
										   thisInstance,
						                   userAccount, userPassword, false, true, false);
							}
						}
							break;
						case 6:
							// Both recharge outcomes end the state polling by resetting tryCount.
							tryCount = 0;
							ToastUtil.showToast("充值成功", 1000);
							break;
						case 7:
							tryCount = 0;
							ToastUtil.showToast("充值失败", 1000);
							break;
						case 8: {
							canProcessJS = true;
							// Registration through the common process with the stored credentials.
							CMCCAuthenticate(true);
						}
							break;
						case 9:
							// Generic success from ProcessNotify: refreshes channel data in the
							// main activity, then closes this page.
							ObveLiaMainActivity.mainActivity.UpdateChannelData();
							GoBack();
							break;
						case 10:
							ToastUtil.showToast("修改密码成功", 1000);
							GoBack();
							break;
						case 11:
							ToastUtil.showToast("注册成功，请根据收到的短信提示完成密码设置",
									1000);
							GoBack();
							break;
						case 12:
						case 13:
						case MSG_GOTO_BOOKREAD:
							// Only 12 (online subscription) acts, with refreshType 2 meaning
							// refresh without a dialog; 13 and MSG_GOTO_BOOKREAD end here.
							if (msg.what == 12) {
								ToastUtil.showToast("订购成功", 1000);
								if (needGoBack) {
									refreshType = 2;
									needGoBack = false;
									GoBack();
								} else {
									Refresh(false, false);
								}
							}
							break;
						case 14:
							ToastUtil.showToast(
									"登录失败，用户名或密码错误，如果您确定注册或绑定过，请点击找回密码", 1000);
							break;
						case 16: {
							canProcessJS = true;
							// Posted by ShowWaitingDialogDelay; script requests stay blocked until
							// this runs.
							ShowDialog(true, messageText, true, true, 0, 0);
							messageText = null;
						}
							break;
						case 15:
							Logging.d(TAG, "页面加载完成");
							// Status 15 comes 50 ms after an external page finishes or fails; if
							// another page started in that time, showDialog is true again and its
							// dialog is kept.
							if (!showDialog) {
								ShowDialog(false, null, true, false, 0, 0);
							}
							break;
						case 18:
							canProcessJS = true;
							break;
						case 19:
							if (delegate != null) {
								delegate.CustomWebViewEvent(thisInstance, CustomWebViewEvent_HideTitleButton);
							}
							break;
						case 20:
							canProcessJS = true;
							break;
						default:
							break;
						}
					}
					break;
				}
			}
		};

		// Passing the handler makes gesture callbacks run on its thread; the listener claims only
		// flings.
		mGestureDetector = new GestureDetector(this.context, mOnGestureListener,
				handler);

		if (mmIAP == null) {
			mmIAP = new MMIAP(this.context, handler, false);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void disableHardwareAcc() {
		// Software rendering; setLayerType exists from API 11, hence the target API.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void SetDelegate(CustomWebViewDelegate theDelegate) {
		delegate = theDelegate;
	}

	/**
	 * External pages reload their URL directly; other pages are downloaded again through the page
	 * cache with isRefresh set so the 904 reply loads the result. Nothing happens while
	 * currPageUrl is null.
	 */
	public void Refresh(boolean showDialog, boolean checkCache) {
		if (currPageUrl != null) {
			if (isExternalPage) {
				loadUrl(currPageUrl);
			} else {
				isRefresh = true;
				InterfaceRequest.pluginDownloadFile(new ServerInterface(context,
						CustomWebView.this), 
						thisInstance, 
	                    0, currPageUrl, null, 
	                    ConstantConfigs.pageCachePath, 
	                    ".cache", showDialog, true, checkCache);
			}
		}
	}

	public void OnDestroy() {
		// The WebView is destroyed first; the rest clears static state: the login and register
		// slots only if they point at this view, but payType, payParam and tradeNo for every view.
		super.destroy();

		showDialog = false;

		if (loginInstance == this) {
			loginInstance = null;
		} else if (registerInstance == this) {
			registerInstance = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			tryCount = 0;
		}
		payType = 0;
		payParam = null;
		tradeNo = null;
		if (mProcess != null) {
			mProcess.Destroy();
			mProcess = null;
		}
		if (hideInstance == this) {
			hideInstance = null;
		}
		// Partner credentials are kept while partnerState is 1, which means a redirect was
		// captured but not yet used.
		if (partnerState == 0) {
			partnerOpenId = null;
			partnerParam1 = null;
			partnerParam2 = null;
		}
	}

	public void OnPause() {

		// Deleting the cached reward page forces a fresh copy next time, and pageType 2 marks that
		// it was left.
		if (pageType == 1) { // 登陆获取红包、积分页面
			String pageFileName = ConstantConfigs.pageCachePath
					+ "/loginReward.cache";
			File file = new File(pageFileName);
			file.delete();
			pageType = 2;
		}

	}

	public void OnResume() {
		// refreshType is static, so the page resumed after another page closed itself is the one
		// that refreshes.
		if (refreshType != 0) {
			if (refreshType == 1) {
				Refresh(true, false);
			} else {
				Refresh(false, false);
			}
			refreshType = 0;
		} else if ((payType == 2 || payType == 4) && mPayInfo != null) {
			mPayInfo = null;
		}
		// A partner redirect missing any of its three values is discarded by resetting the state
		// to 0.
		if (partnerState == 1 && (partnerOpenId == null || partnerParam1 == null || partnerParam2 == null)) {
			partnerState = 0;
		}
		if (gobackRefresh) {
			gobackRefresh = false;
			Refresh(true, false);
		}
	}
	
    /**
     * Always dismisses the visible dialog first. show false forgets the dialog; type above 0 adds
     * the cancel callback, a 1 s hide timer and tryCount 1; otherwise a positive showTime hides it
     * after that many ms, and with both 0 it stays until hidden. For example (true, "text", false,
     * true, 0, 2000) shows the text for 2 seconds.
     */
    private void ShowDialog(boolean show, String message, boolean showProgress, 
    		                boolean canCancel, int type, long showTime) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (show) {
			if (progressDialog == null) {
				progressDialog = new GuGuLoadingDialog(context,
						R.style.AlertDialogStyle);
			}
			if (progressDialog != null) {
				if (type > 0) {
					progressDialog.setOnCancelCallback(thisInstance);
					progressDialog.startHideTimer(1000);
					tryCount = 1;
				} else if (showTime > 0) {
					progressDialog.setOnCancelListener(null);
					progressDialog.startHideTimer(showTime);
				}
				progressDialog.update(message, showProgress, canCancel, false);
				progressDialog.show();
			}
		} else {
			progressDialog = null;
		}
	}

    /**
     * Copies the static account and password into SystemInfo with login type 3, then registers or
     * authenticates through the shared process; the result arrives in ProcessNotify.
     */
    private void CMCCAuthenticate(boolean register) {
		if (mProcess == null) {
			mProcess = new ObveLiaCommonProcess(context, thisInstance);
			if (mProcess != null) {
				mProcess.SetAutoPluginAuthenticate(false);	
			}
		}
		SystemInfo.userAccount = userAccount;
   		SystemInfo.userPassword = userPassword;
   		SystemInfo.loginType = 3;
		if (register) {
			InterfaceRequest.Register(mProcess.GetServerfInterface(), 
					mProcess, true, true);
		} else {
			InterfaceRequest.Authenticate(mProcess.GetServerfInterface(), 
					mProcess, false, true, true, true);
		}	
	}

	@Override
	public void onCancel(GuGuLoadingDialog dialog) {
		progressDialog = null;
		switch (payType) {
		case 0:
        	InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, 
        			   thisInstance,
                       "", userPassword, true, true, false);
			break;
        case 5:
		    InterfaceRequest.PluginSZFCheckState(ObveLiaMainActivity.mInterface, 
		    		thisInstance, 
		    		mPayInfo, true,  false);
			break;
		default:
			break;
		}
	
	}

	/**
	 * Only acts when the context's class is exactly ObveLiaMainActivity, since the check compares
	 * classes with equals; subclasses do nothing.
	 */
	public void scrollIt(int offset, boolean isShowMenuNow) {

		isCanScroll = false;
		ObveLiaLogAndException.PrintLog("----scrollIt: offset   "
				+ offset);
		if (context.getClass().equals(ObveLiaMainActivity.class)) {
			ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity) context;
			obveLiaMainActivity.findViewById(R.id.myScrollView).scrollTo(offset, 0);
			obveLiaMainActivity.showOrHiddenCover(isShowMenuNow);

		}

	}

	/**
	 * Opens a page in the detail activity; type is added only when given, and contentId travels as
	 * pageparam.
	 */
	private void openWebPageBrowser(String type, String contentUrl,
			String contentId) {
		Intent intent = new Intent(context, GuGuBookDetailActivity.class);
		if (type != null) {
			intent.putExtra("TYPE", type);
		}
		intent.putExtra("contenturl", contentUrl);
		intent.putExtra("openNewPage", "true");
		intent.putExtra("pageparam", contentId);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	private void cacheBook(Book toCache) {

		// Null books are ignored, so the cached book is never cleared here.
		if (null != toCache) {
			BookManager.getInstance().setCacheBook(toCache);
		}
	}

	/**
	 * Resets reader state and records the book id and a read or listen event. When a chapter is
	 * given, the download switch is on and the chapter is past IflytekConfigs.read_chapter, the
	 * upgrade dialog is shown instead; for example with a limit of 30, chapter "31" shows the
	 * dialog. chapterIndex must be numeric when present.
	 */
	private void openBookReadPage(String contentId, String chapterIndex, boolean isListen, int bookSource) {
		GuGuBookReadActivity.resetParam(true);
		DataCollection.bookId = ""+contentId;
		if(isListen == true){
			DataCollection.collectClickEvent("EVENT_BOOKDETAIL_START_LISTENBOOK");
		}else{
			DataCollection.collectClickEvent("EVENT_BOOKDETAIL_START_READBOOK");	
		}
		
		if (chapterIndex != null  
				&& IflytekConfigs.downloadSwitch[2]
		        && Integer.parseInt(chapterIndex) > IflytekConfigs.read_chapter) {
			UpgradeDialog.showDownLoadDialog(context, "提示", IflytekConfigs.UP_30_CONTENT,
					"取消", 1, 1,2);
		} else {
			if (chapterIndex == null) {
				GuGuBookReadActivity.start(context, contentId, isListen, bookSource, "from_book_detail");
			} else {
				GuGuBookReadActivity.start(context, contentId,
						Integer.parseInt(chapterIndex),isListen, bookSource, "from_book_detail");
			}
		}
	}
	
	private void openCatalogPage(String contentId) {
		GuGuBookReadActivity.resetParam(true);

		Intent intent = new Intent(context, GuGuBookReadActivity.class);
		intent.putExtra("contentID", contentId);
		intent.putExtra("ISVIEW_CATALOG", true);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	/**
	 * Uses the history copy of the book when there is one, else a new book that carries only the
	 * id; a null id does nothing.
	 */
	private void openAudioCatalogPage(String bookId) {
		if (bookId != null) {
			GuGuBook guGuBook = HistoryBookManager.getInstance().getBookById(bookId);
			if (guGuBook == null) {
				guGuBook = new GuGuBook();
				guGuBook.setContentID(bookId);
			}
			new AudioCatalogDialog(context, guGuBook, false).show();
		}
	}

	/**
	 * Same as openCatalogPage but marks bookSource 1 for the reader.
	 */
	private void openMiGuCatalogPage(String bookId) {
		GuGuBookReadActivity.resetParam(true);
		Intent intent = new Intent(context, GuGuBookReadActivity.class);
		intent.putExtra("contentID", bookId);
		intent.putExtra("ISVIEW_CATALOG", true);
		intent.putExtra("bookSource", 1);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void OpenBookDetail(String contentID, String contentName,
			String contentUrl) {
		Logging.d(TAG, "OpenBookDetail : contentID = " + contentID
				+ ", contentName= " + contentName + ", contentUrl="
				+ contentUrl);
		openWebPageBrowser("BOOKDETAIL", contentUrl, contentID);
	}

	@JavascriptInterface
	public void DownloadContent(String contentID, String chargeMode) {
		if (canProcessJS) {
			GuGuBookReadActivity.resetParam(true);
			if (SystemInfo.isLogin() || (chargeMode != null && chargeMode.equals("1"))) {
				JavaScriptParam param = new JavaScriptParam();
				param.contentID = contentID;

				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = DOWNLOAD_CONTENT;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			} else {
				ObveLiaMainActivity.DoAuthenticate();
			}
		}
	}

	@JavascriptInterface
	public void PurchaseContent(String contentID, String purchaseType,
			String chapterID) {
		if (canProcessJS) {
			GuGuBookReadActivity.resetParam(true);
			payType = 0;
			PurchaseContent2(contentID, purchaseType, chapterID);
		}
	}

	@JavascriptInterface
	public void ReadOnline(String contentID, String chargeMode) {
		Logging.d(TAG, "ReadOnline contentID = " + contentID);
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_READBOOK");
		if(!showVipPrivilegeDialog()){
			openBookReadPage(contentID, null, false,0);
		}
	}
	
	@JavascriptInterface
	public void readMiGuBook(String bookId, String chargeMode) {
		Logging.d(TAG, "readMiGuBook bookId = " + bookId);
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_READBOOK");
		openBookReadPage(bookId, chargeMode, false, 1);
	}

	@JavascriptInterface
	public void OpenMore(String targetType, String targetID, String targetUrl) {
		Logging.d(TAG, "OpenMore : targetType = " + targetType
				+ ", targetID= " + targetID + ", targetUrl=" + targetUrl);
		openWebPageBrowser("MORE_BOOKS", targetUrl, targetID);
	}

	@JavascriptInterface
	public void OpenTarget(String targetType, String targetID, String targetUrl) {
		Logging.d(TAG, "OpenTarget : targetType = " + targetType
				+ ", targetID= " + targetID + ", targetUrl=" + targetUrl);
		if(targetUrl != null && targetUrl.contains("cmread.com")){
			GuGuBrowserActivity.start(context, targetUrl);
		}else{
			openWebPageBrowser("BOOKDETAIL", targetUrl, targetID);
		}
	}

	@JavascriptInterface
	public void SetPageTitle(String pageTitle) {
		if (!isExternalPage && titleView != null && pageTitle != null) {
			Message msg = handler.obtainMessage();
			if (msg != null) {
				msg.what = 3;
				currTitle = pageTitle;
				handler.sendMessage(msg);
			}
		}
	}

	@JavascriptInterface
	public void SearchBooks(String resultUrl) {
		long curTime = System.currentTimeMillis();

		if (curTime - startTime < 500) {
			startTime = curTime;
			Logging.e(TAG, "curTime: " + curTime);
			return;
		}
		startTime = curTime;

		if (mWebViewHandler != null) {
			mWebViewHandler.onPageStarted(CustomWebView.this,
					resultUrl, null);
		}

		if (canProcessJS) {
			JavaScriptParam param = new JavaScriptParam();
			param.contentUrl = resultUrl;
			param.openNewPage = false;
			Message msg = handler.obtainMessage();
			if (msg != null) {
				canProcessJS = false;
				msg.what = OPEN_NEWPAGE;
				msg.obj = param;
				handler.sendMessage(msg);
			}
		}
	}

	@JavascriptInterface
	public void DoScrollEvent(String eventType) {
		ObveLiaLogAndException.PrintLog("DoScrollEvent -----webViewCanScroll----   "
				+ eventType);
	}

	@JavascriptInterface
	public void MoreComments(String commentsUrl) {
		openWebPageBrowser("MORE_COMMENT", commentsUrl, "");
	}

	@JavascriptInterface
	public void ShowMessage(String messageText) {
		if (messageText != null) {
			Message msg = handler.obtainMessage();
			if (msg != null) {
				msg.what = 4;
				this.messageText = messageText;
				handler.sendMessage(msg);
			}
		}
	}

	@JavascriptInterface
	public void GoBack() {
		if (delegate != null) {
			delegate.CustomWebViewEvent(thisInstance, CustomWebViewEvent_GoBack);
		}
	}

	@JavascriptInterface
	public void EditHasFocus(String hasFocus) {
	}

	@JavascriptInterface
	public String GetRequestHeader() {
		// Builds the server request header JSON for the current page URL.
		return ServerInterface.getPluginRequestHeaderJsonData(currPageUrl);
	}

	@JavascriptInterface
	public void DoLogin() {
		ObveLiaMainActivity.DoAuthenticate();
	}

	@JavascriptInterface
	public void DoLLReadLogin(String userAccount, String userPassword) {
		if (canProcessJS) {
			SystemInfo.pluginUserType = null;
			CustomWebView.userAccount = userAccount;
			CustomWebView.userPassword = userPassword;
			Message msg = handler.obtainMessage();
			if (msg != null) {
				canProcessJS = false;
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}
	}

	@JavascriptInterface
	public void DoLLReadRegister(String resetPassword, String userAccount,
			String userPassword, String messagePort, String messagePrefix,
			String messageSuffix) {
		if (canProcessJS) {
			SystemInfo.pluginUserType = null;
			CustomWebView.userAccount = userAccount;
			CustomWebView.userPassword = userPassword;

			payType = 0;

			if (CustomWebView.userAccount == null
					|| CustomWebView.userAccount.length() == 0) {
				JavaScriptParam param = new JavaScriptParam();
				param.contentID = messagePort;
				param.chapterID = resetPassword;
				param.contentUrl = messagePrefix;
				param.contentName = messageSuffix;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = DO_REGISTER;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			} else if (SystemInfo.pluginSupportFeeType == 0) {
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = DO_PAY;
					handler.sendMessage(msg);
				}
			} else {
				registerInstance = this;
			}
		}
	}

	@JavascriptInterface
	public void LLReadActionResult(String actionType, String actionState,
			String actionDescription) {
		if (actionState != null && actionState.equals("1") && actionType != null
				&& actionType.equals("4")) {
			canProcessJS = true;
			DoLLReadLogin(userAccount, userPassword);
		}
	}

	@JavascriptInterface
	public String GetUserAccountInfo() {
		return "{\"UserAccount\":\"" + userAccount + "\",\"UserPassword\":\""
				+ userPassword + "\"}";
	}

	@JavascriptInterface
	public void LLReadOpenNewPage(String pageType, String pageUrl,
			String pageParam) {
		openWebPageBrowser(null, pageUrl, "");
	}

	@JavascriptInterface
	public void DoLLReadCharge(String orderNo, String price) {

	}

	@JavascriptInterface
	public void DoLLReadPay(String payType, String payParam) {
		JSONObject jsonObject = null;
		String payInfo = null;
		if (canProcessJS && payType != null && payParam != null) {
			CustomWebView.payType = Integer.parseInt(payType);
			tradeNo = null;
			switch (CustomWebView.payType) {
			case 0:
				break;
			// Channel 1: state 1 with a chapter buys that chapter; state 1 without one opens
			// online reading with chargeMode "0", which queues PURCHASE_ONLINE; state 2 buys the
			// book. A missing key makes getString throw, and the call is dropped with a logged
			// trace.
			case 1:
				try {
					jsonObject = new JSONObject(payParam);
					String state = jsonObject.getString("state");
					if (state != null) {
						String chapterID = null;
						String chapterCount = null;
						String bookID = jsonObject.getString("bookid");
						chapterID = jsonObject.getString("chapterId");
						chapterCount = jsonObject.getString("chapterNum");

						int type = Integer.parseInt(state);

						if (type == 1) {
							if (chapterID != null && chapterID.length() > 0) {
								String payvalue = jsonObject.getString("price");
								PurchaseChapter2(bookID, chapterID, chapterCount, payvalue);
							} else {
								ReadOnline2(bookID, "0");
							}
						} else if (type == 2) {
							String purchaseType = jsonObject.getString("purchaseType");
							PurchaseContent2(bookID, purchaseType, chapterID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
			// Channels 2 and 4: channel 2 keeps the book and chapter data in payParam, channel 4
			// reads an optional success page. Both then take the trade number from the info text.
			case 4: {
				successBackUrl = null;
				try {
					jsonObject = new JSONObject(payParam);
					payInfo = jsonObject.getString("info");
					if (CustomWebView.payType == 2) {
						String state = jsonObject.getString("state");
						if (state != null) {
							String bookID = jsonObject.getString("bookid");
							CustomWebView.payParam = new JavaScriptParam();
							if (CustomWebView.payParam != null) {
								CustomWebView.payParam.contentID = bookID;
								CustomWebView.payParam.type = state;
								CustomWebView.payParam.subscribeType = jsonObject.getString("purchaseType");
								CustomWebView.payParam.chapterID = jsonObject.getString("chapterId");
								CustomWebView.payParam.contentName = jsonObject.getString("chapterNum");
								CustomWebView.payParam.contentUrl = jsonObject.getString("price");
							}
						}
					} else {
						try {
							successBackUrl = jsonObject
									.getString("success_back_url");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                    if (payInfo != null) {
                    	// The marker is 14 characters including the opening quote, so start lands
                    	// on the first character of the value and end is the closing quote. For
                    	// info a=1&out_trade_no="X9"&b=2 the marker is at 4, start is 18, end is
                    	// 20 and the trade number is X9; any failure here is ignored silently.
                    	String tradeNo = "out_trade_no=\"";
                    	int start = payInfo.indexOf("out_trade_no=");
                    	start += tradeNo.length();
                    	int end = payInfo.indexOf('\"', start);
                    	CustomWebView.tradeNo = payInfo.substring(start, end);
                    }
				} catch (Exception e) {
				}
			}
				break;
			case 3:
				// Channel 3 only stores the raw parameter.
				CustomWebView.mPayInfo = payParam;
				break;
			case 5: {
				try {
					jsonObject = new JSONObject(payParam);
					payInfo = jsonObject.getString("info");
					// Channel 5 takes the text after "tradeNo=" up to the next '&' or the end as
					// mPayInfo, and sends the whole info string as a DO_PAY request. For
					// a=1&tradeNo=T7&b=2 mPayInfo becomes T7; without the marker nothing is sent.
					String tradeNo = "tradeNo=";
					int index = payInfo.indexOf(tradeNo);
					if (index != -1) {
						tradeNo = payInfo.substring(index + tradeNo.length());
						index = tradeNo.indexOf("&");
						if (index == -1) {
							index = tradeNo.length();
						}
						mPayInfo = tradeNo.substring(0, index);
						if (mPayInfo != null) {
							JavaScriptParam param = new JavaScriptParam();
							if (param != null) {
								param.contentID = payInfo;
								Message msg = handler.obtainMessage();
								if (msg != null) {
									canProcessJS = false;
									msg.what = DO_PAY;
									msg.obj = param;
									handler.sendMessage(msg);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 6:
				// Channel 6 needs tradeNo and billingId; the success page is optional and its
				// absence is ignored. The order goes through MMIAP, rebound to this view first,
				// and its result returns to the handler as code 1000.
				successBackUrl = null;
				try {
					jsonObject = new JSONObject(payParam);
					tradeNo = jsonObject.getString("tradeNo");
					mPayInfo = jsonObject.getString("billingId");
					try {
						successBackUrl = jsonObject.getString("success_back_url");
					} catch (Exception e) {
					}
                    if (mmIAP != null) {
                    	mmIAP.SetContext(context, handler);
                    	mmIAP.DoOrder(mPayInfo, 1, tradeNo);
                    } else {
                    	tradeNo = null;
                    	mPayInfo = null;
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@JavascriptInterface
	public void ShowWaitingDialog(final String show, final String message, String canCancel) {
		// Called on the JavaBridge thread: the dialog is made on the UI thread.
		post(new Runnable() {
			public void run() {
				ShowDialog(show.equals("1"), message, true, true, 0, 0);
			}
		});
	}

	@JavascriptInterface
	public void ShowWaitingDialogDelay(String show, String message,
			String canCancel, String delay) {
		// Showing is delayed by the given number of ms, 50 by default, and blocks script requests
		// until status 16 fires; a non-numeric delay throws.
		if (show.equals("1")) {
			messageText = message;
			long delayTime = 50;
			if (delay != null && delay.length() > 0) {
				delayTime = Long.parseLong(delay);
			}
			Message msg = handler.obtainMessage();
			if (msg != null) {
				canProcessJS = false;
				msg.what = 16;
				handler.sendMessageDelayed(msg, delayTime);
			}
		} else {
			ShowDialog(false, message, true, true, 0, 0);
		}
	}

	@JavascriptInterface
	public String LLReadGetPageParam() {
		return pageParam;
	}

	@JavascriptInterface
	public void SetCanGoBack(String canGoBack) {
		if (canGoBack != null && canGoBack.equals("0")) {
			this.canGoBack = false;
		} else {
			this.canGoBack = true;
		}
	}

	@JavascriptInterface
	public void LLReadOpenUnFullPage(String pageWidth, String pageHeight,
			String pagePos, String pageType, String pageUrl, String pageParam) {
		if (canProcessJS) {
			JavaScriptParam param = new JavaScriptParam();
			if (param != null) {
				param.contentUrl = pageUrl;
				param.chapterID = pageParam;
				param.contentID = pageWidth;
				param.contentName = pageHeight;
				param.subscribeType = pagePos;
				param.type = pageType;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = OPEN_UNFULLPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@JavascriptInterface
	public void OpenExternalPage(String pageUrl, String pageTitle,
			String pageParam) {
		Logging.d(TAG, "OpenExternalPage : pageUrl = " + pageUrl
				+ ", pageTitle= " + pageTitle + ", pageParam=" + pageParam);
		if (canProcessJS) {
			JavaScriptParam param = new JavaScriptParam();
			if (param != null) {
				param.contentUrl = pageUrl;
				param.contentName = pageTitle;
				param.chapterID = pageParam;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = OPEN_EXTERNALPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@JavascriptInterface
	public void DoLLReadModifyPassword(String userNewPassword,
			String userOldPassword) {
		if (canProcessJS) {
			JavaScriptParam param = new JavaScriptParam();
			if (param != null) {
				param.contentID = userNewPassword;
				param.contentName = userOldPassword;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = MODIFY_PASSWORD;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@JavascriptInterface
	public void LLReadResetPage(String pageType, String pageUrl) {
		openWebPageBrowser(null, pageUrl, "");
	}

	@JavascriptInterface
	public void LLReadSetGlobalPageParam(String pageParam) {
		ConstantConfigs.webPageGlobalParam = pageParam;
		SystemInfo.SaveGlobalParams(context);
	}

	@JavascriptInterface
	public String LLReadGetGlobalPageParam() {
		return ConstantConfigs.webPageGlobalParam;
	}

	@JavascriptInterface
	public void ReadChapter(String contentID, String chapterID,
			String feeChapterID) {
		Logging.d(TAG, "ReadChapter contentID = " + contentID
				+ ", chapterID = " + chapterID);
	}

	@JavascriptInterface
	public void PurchaseChapter(String contentID, String chapterID,
			String count, String payvalue) {
		if (canProcessJS) {
			payType = 0;
			PurchaseChapter2(contentID, chapterID, count, payvalue);
		}
	}

	@JavascriptInterface
	public void UpdateContent(String contentID, String state, String contentInfo) {
		try {
			if (canProcessJS) {
				if (SystemInfo.isLogin()) {
					GuGuBook existBook = HistoryBookManager.getInstance().getBookById(contentID);
					if (state != null && state.equals("0")) {
						if (existBook != null) {
							existBook.cancelItemType(8);
							Intent intent = new Intent("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
							intent.putExtra("book", existBook);
							intent.putExtra("setUpdate", 0);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					} else {
						JSONObject jsonObject = new JSONObject(contentInfo);
						GuGuBook itemInfo = new GuGuBook();
						itemInfo.setContentDescription(jsonObject
								.getString("contentDescription"));
						itemInfo.setContentID(jsonObject.getString("contentID"));
						itemInfo.setContentName(jsonObject
								.getString("contentName"));
						itemInfo.setContentTotalLen(Long.parseLong(jsonObject
								.getString("contentSize")));
						itemInfo.setContentType(Integer.parseInt(jsonObject
								.getString("contentType")));
						String contentUrl = jsonObject.getString("contentUrl");
						itemInfo.setContentURL(contentUrl);
						itemInfo.setCoverURL(jsonObject.getString("coverUrl"));
						itemInfo.setDownloadTime("");
						itemInfo.setWriterDescription(jsonObject
								.getString("authorDesc"));
						itemInfo.setWriterName(jsonObject
								.getString("contentauthor"));
						itemInfo.setLatestChapterIndex(jsonObject
								.optInt("chapterid"));
						itemInfo.setLatestChapterName(jsonObject.getString("chapterName"));
						itemInfo.setFeeChapterIndex(jsonObject
								.optInt("serchapterid"));
						itemInfo.setSerial(true);
						itemInfo.setIsFinish(false);
						if (existBook != null) {
							itemInfo.setItemType(existBook.getItemType());
						}
						itemInfo.setItemType(8);
						Intent intent = new Intent("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
						intent.putExtra("book", itemInfo);
						intent.putExtra("setUpdate", 1);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				} else {
					ObveLiaMainActivity.DoAuthenticate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void HidePrevPage() {
		hideInstance = this;
	}

	@JavascriptInterface
	public String GetReadChapter(String contentID) {
		String chapterID = null;
		try {
			GuGuBook existBook = HistoryBookManager.getInstance().getBookById(contentID);
			if (existBook != null) {
				chapterID = String.valueOf(existBook.getChapterIndex());
				if (chapterID != null && chapterID.length() == 0) {
					chapterID = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapterID;
	}

	@JavascriptInterface
	public void PartnerAuth(String partnerAuthType, String partnerAuthParam) {
		final String pAuthType = partnerAuthType;
		Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
			@Override
			public void run() {
				if (canProcessJS && pAuthType != null && pAuthType.length() > 0) {
					int type = Integer.parseInt(pAuthType);
					switch (type) {
					case 1:
						break;
					case 2: {
							Message msg = handler.obtainMessage();
							if (msg != null) {
								msg.what = 21;
								handler.sendMessage(msg);
							}
						}
						break;
					}
				}
			}
		}, 0);
	}
	
	private String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
		     +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		     +"follow_app_official_microblog,invitation_write";
	
	private String appKey = "YOUR_WEIBO_APP_KEY";
	private String redirectUrl = "https://api.weibo.com/oauth2/default.html";
	private static String sinaUid = null;
	private static String sinaToken = null;
	private static String sinaExpires_in = null;

	@JavascriptInterface
	public void BindAccount(String openID, String nickName, String userAccount) {
		if (canProcessJS) {
			JavaScriptParam param = new JavaScriptParam();
			if (param != null) {
				param.contentID = openID;
				param.contentName = nickName;
				param.contentUrl = userAccount;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = BIND_ACCOUNT;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@JavascriptInterface
	public void GobackRefresh() {
		gobackRefresh = true;
	}

	// JS interface
	@JavascriptInterface
	public void OnJSPageFinished(final String url) {
		// Forwarded on the UI thread; nothing happens without a handler.
		if (mWebViewHandler != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				@Override
				public void run() {
					mWebViewHandler.onJSPageFinished(url);
				}
			}, 0);
		}
	}

	/**
	 * Prefix matched in shouldOverrideUrlLoading, followed by '?', to catch the partner
	 * authorization redirect.
	 */
	private static final String qqTencentAuthRedirectUrl = "auth://tauth.qq.com/";
	private static final String qqTencentAuthUrl = 
			"http://openmobile.qq.com/oauth2.0/m_show?which=Login&ucheck=1&fall_to_wv=1&scope=all&redirect_uri=auth%3A%2F%2Ftauth.qq.com%2F&cancel_display=1&switch=1&display=mobile&response_type=token&client_id=YOUR_QQ_APP_ID";
	private static final String qqTencentId = "YOUR_QQ_APP_ID";
	private static final String qqTencentPackageName = "com.tencent.mobileqq";
	
	/**
	 * Values captured from the partner redirect; static so they survive the closed login page and
	 * are used by PartnerAuthenticate, which resets partnerState to 0.
	 */
	private static String partnerOpenId = null;
	private static String partnerParam1 = null;
	private static String partnerParam2 = null;
	private static int partnerState = 0; // 1、web过来
	
	private void PurchaseContent2(String contentID, String purchaseType,
			String chapterID) {
		if (SystemInfo.isLogin()) {
			JavaScriptParam param = new JavaScriptParam();
			if (param != null) {
				param.contentID = contentID;
				param.subscribeType = purchaseType;
				Message msg = handler.obtainMessage();
				if (msg != null) {
					canProcessJS = false;
					msg.what = PURCHASE_CONTENT;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		} else {
			ObveLiaMainActivity.DoAuthenticate();

		}
	}

	private void ReadOnline2(String contentID, String chargeMode) {
		// The VIP check runs first; a logged-in user or free content ("1") then queues READ_ONLINE
		// for free content and PURCHASE_ONLINE otherwise.
		if (!showVipPrivilegeDialog()) {
			if (SystemInfo.isLogin()
					|| (chargeMode != null && chargeMode.equals("1"))) {
				JavaScriptParam param = new JavaScriptParam();
				if (param != null) {
					param.contentID = contentID;
					Message msg = handler.obtainMessage();
					if (msg != null) {
						canProcessJS = false;
						if (chargeMode != null && chargeMode.equals("1")) {
							msg.what = READ_ONLINE;
						} else {
							msg.what = PURCHASE_ONLINE;
						}
						msg.obj = param;
						handler.sendMessage(msg);
					}
				}
			} else {
				ObveLiaMainActivity.DoAuthenticate();

			}
		}
	}

	private void PurchaseChapter2(String contentID, String chapterID,
			String count, String payValue) {
		JavaScriptParam param = new JavaScriptParam();
		param.contentID = contentID;
		param.chapterID = chapterID;
		param.contentName = count;
		param.contentUrl = payValue;
		Message msg = handler.obtainMessage();
		if (msg != null) {
			canProcessJS = false;
			msg.what = PURCHASE_ONLINE;
			msg.obj = param;
			handler.sendMessage(msg);
		}
	}

	private void PartnerAuthenticate(String partnerType, String nickName) {
		// Re-enables script requests and hides the dialog, then logs in with the partner open id
		// as account, login type 3 and the given partner type; the reply arrives as request 132 or
		// 133.
		canProcessJS = true;
		ShowDialog(false, null, true, true, 0, 0);
		if (mProcess == null) {
			mProcess = new ObveLiaCommonProcess(context, thisInstance);
			if (mProcess != null) {
				mProcess.SetAutoPluginAuthenticate(false);
			}
		}
		SystemInfo.userAccount = partnerOpenId;
		SystemInfo.loginType = 3;
		SystemInfo.pluginUserType = partnerType;
		InterfaceRequest.PluginOauthLogin(ObveLiaMainActivity.mInterface,
				thisInstance, partnerOpenId, nickName, true, true);
		partnerState = 0;
	}

	private GuGuBook ProcessBookItemInfoData(JSONObject jsonDataObject,
			boolean isOnline) {
		GuGuBook itemInfo = null;
		if (jsonDataObject != null) {
			itemInfo = new GuGuBook();
			try {
				if (itemInfo != null) {
					String contentUrl;
					itemInfo.setContentDescription(jsonDataObject
							.getString("contentDescription"));
					itemInfo.setContentID(jsonDataObject.getString("contentID"));
					itemInfo.setContentName(jsonDataObject
							.getString("contentName"));
					itemInfo.setContentTotalLen(Long.parseLong(jsonDataObject
							.getString("contentSize")));
					itemInfo.setContentType(Integer.parseInt(jsonDataObject
							.getString("contentType")));
					contentUrl = jsonDataObject.getString("contentUrl");
					itemInfo.setContentURL(contentUrl);
					itemInfo.setCoverURL(jsonDataObject.getString("coverUrl"));
					itemInfo.setDownloadTime(jsonDataObject
							.getString("downloadTime"));
					itemInfo.setWriterDescription(jsonDataObject
							.getString("writerDescription"));
					itemInfo.setWriterName(jsonDataObject
							.getString("writerName"));
					if (isOnline) {
						itemInfo.setItemType(2);
						itemInfo.setFileName(contentUrl);
						itemInfo.setBookmarkOffset(0);
					} else {
						itemInfo.setItemType(1);
					}
					String isOver = null;
					try {
						isOver = jsonDataObject.getString("isOver");
					} catch (Exception e) {
					}
					if (isOver == null) {
						itemInfo.setSerial(false);
					} else {
						itemInfo.setSerial(true);
						if (isOver.equals("1")) {
							itemInfo.setIsFinish(true);
						} else {
							itemInfo.setIsFinish(false);
						}
					}
				}
			} catch (Exception e) {
				itemInfo = null;
			}
		}
		return itemInfo;
	}

	private void ProcessAction(GuGuBook itemInfo, boolean isOnline,
			boolean isSubscribe, boolean isReadChapter) {
		Logging.d(TAG, "ProcessAction  begin");
		if (itemInfo != null) {
			Logging.d(TAG, "itemInfo = " + itemInfo.toString());
			String contentUrl = itemInfo.getContentURL();
			if (isOnline) {
				GuGuBook existBook = HistoryBookManager.getInstance().getBookById(itemInfo.getContentID());
				if (existBook != null) {
					if (contentUrl != null && contentUrl.length() > 0) {
						existBook.setContentURL(contentUrl);
					}
					int value = itemInfo.getFeeChapterIndex();
					existBook.setFeeChapterIndex(value);
				}
				Message msg = handler.obtainMessage();
				if (msg != null) {
					if (isReadChapter) {
						msg.what  = MSG_GOTO_BOOKREAD;
					} else {
						msg.what = isSubscribe ? 12 : 13;
					}
					handler.sendMessage(msg);
				}
			} else {
				Logging.d(TAG, "AddNewDownload  in");

				Intent intent = new Intent("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
				intent.putExtra("book", itemInfo);
				intent.putExtra("setUpdate", -1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				Logging.d(TAG, "AddNewDownload  out");
				Message msg = handler.obtainMessage();
				if (msg != null) {
					msg.what = isSubscribe ? DOWNLOAD_CONTENT : OPEN_BOOKDETAIL;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void interfaceNotify(ServerInterface theInterface,
			NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
			byte[] data, int dataLen, String fileName, Header[] receivedHeaders) {
		boolean hasError = false;
		switch (nNetworkState) {
		case COMPLETE:
			 {
				JSONObject jsonObject = null;
				String jsonResult = null;
				Message msg = null;
				if (nResultCode == 0) {
					// Tells the network listener on the UI thread that the connection works.
					if (mNetStateListener != null) {
						Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
							@Override
							public void run() {
								mNetStateListener.onOkConnection();
							}
						}, 0);
					}
					if (data != null && dataLen > 0) {
						hasError = true;
						try {
							// Reply bodies are read as UTF-8; a failure leaves jsonResult null and
							// skips parsing.
							jsonResult = new String(data, "UTF-8");
						} catch (Exception e) {
						}
					}
					switch (requestType) {
					// Subscription and download replies: 111 and 112 are online books, 104 and 112
					// count as subscriptions.
					case 103:
					case 104:
					case 111:
					case 112:
						if (jsonResult != null) {
							try {
								boolean isOnline = false;
								if (requestType == 111
										|| requestType == 112)
									isOnline = true;
								jsonObject = new JSONObject(jsonResult);
								JSONObject jsonDataObject = null;
								JSONObject jsonDownloadObject;
								JSONObject jsonPayObject;
								GuGuBook itemInfo = null;
								String servOrderSeq = null;
								String servOrderUrl = null;
								String interfaceName = null;
								String contentID = null;
								String chapterID = null;
								String chapterCount = null;
								// getJSONObject throws rather than returning null, so a reply
								// without data, download or pay ends in the catch with hasError
								// set.
								jsonDataObject = jsonObject
										.getJSONObject("data");
								if (jsonDataObject != null) {
									jsonDownloadObject = jsonDataObject
											.getJSONObject("download");
									itemInfo = ProcessBookItemInfoData(
											jsonDownloadObject, isOnline);
									jsonPayObject = jsonDataObject
											.getJSONObject("pay");
									if (jsonPayObject != null) {
										servOrderSeq = jsonPayObject.getString("servOrderSeq");
										servOrderUrl = jsonPayObject.getString("url");
										if (servOrderUrl == null) {
											contentID = jsonPayObject.getString("contentId");
											interfaceName = jsonPayObject.getString("name");
											chapterID = jsonPayObject.getString("chapterId");
											chapterCount = jsonPayObject.getString("chapterNum");
										}
									}
								}
								long nStatus;
								nStatus = jsonObject.getLong("status");
								// Status 1000 or 1011 with a parsed book counts as success.
								if (itemInfo == null
										|| (nStatus != 1000 && nStatus != 1011)) {
									hasError = true;
								} else {
									// When the pay block has an order sequence and the main
									// activity has a process, that process completes the
									// subscription.
									if (ObveLiaMainActivity.mProcess != null 
											&& servOrderSeq != null) {
										ObveLiaMainActivity.mProcess.CMCCSubscribeContent(servOrderSeq,
												servOrderUrl, interfaceName, contentID, 
												chapterID, chapterCount, false, true);
									}
									// Moves the reader's fee page from shown (1) to paid (2).
									if (GuGuBookReadActivity.showFeePage == 1) {
										GuGuBookReadActivity.showFeePage = 2;
									}
									// orderState 1 is set when reply 145 opened the purchase
									// screen; the page then only closes instead of running the
									// normal action.
									if (GuGuBookReadActivity.orderState == 1) {
										GuGuBookReadActivity.orderState = 2;
										GoBack();
									} else {
										ProcessAction(itemInfo, isOnline,
												requestType == 104
														|| requestType == 112,
										        false);
									}
								}
							} catch (Exception e) {
								hasError = true;
								ObveLiaLogAndException.PrintException(e);
							}
						}
						break;
					case 116: {
						int result = -1;
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								if (jsonObject != null) {
									// Recharge submit reply: status 1000 waits 3 s and then
									// queries the state (reply 117); anything else posts status 7.
									// The sleep blocks the reply thread.
									if (jsonObject.getLong("status") == 1000) {
										result = 1;
									}
								}
							} catch (Exception e) {
							}
						}
						if (result == 1) {
							tryCount = 0;
							SystemClock.sleep(3000);
							InterfaceRequest.PluginSZFCheckState(ObveLiaMainActivity.mInterface, 
									thisInstance, 
									mPayInfo, true,  false);
						} else {
							msg = handler.obtainMessage();
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}
						break;
					case 117: {
						int result = -1;
						// State query reply: status 1000 is success and may carry a page to show.
						// Otherwise the query repeats 3 s later while tryCount, read before it
						// increments, is below 10, so after the first query up to ten repeats are
						// made and the eleventh failure posts status 7.
						successBackUrl = null;
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								if (jsonObject.getLong("status") == 1000) {
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									if (jsonDataObject != null) {
										successBackUrl = jsonDataObject.getString("success_back_url");		
									}
									result = 1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (result == 1) {
							boolean callUpdate = true;
							if (successBackUrl != null) {
								actionParam = new JavaScriptParam();
								actionParam.contentUrl = successBackUrl;
								Logging.d(TAG, "PluginDownloadFile after Request_PluginSZFCheckState ");
								InterfaceRequest.pluginDownloadFile(theInterface, 
										this, 
					                    0, successBackUrl, null, 
					                    ConstantConfigs.pageCachePath, 
					                    ".cache", true, false, false);
								// Returns early so actionParam keeps the success page for the
								// download reply.
								return;
							}
							if (callUpdate) {
								msg = handler.obtainMessage();	
								msg.what = 6;
								handler.sendMessage(msg);
							}
							
						} else if (result == 0 || tryCount++ >= 10) {
							msg = handler.obtainMessage();	
							msg.what = 7;
							handler.sendMessage(msg);
						} else {
							SystemClock.sleep(3000);
							InterfaceRequest.PluginSZFCheckState(theInterface, 
									this, 
									mPayInfo, true,  false);
						}
					}
						break;
					case 120: {
						// Login reply: stores user id and token, fills in the account if none is
						// set, and on status 1000 saves it, updates the main activity and closes
						// the login and register pages held by other views and then this one.
						boolean logined = false;
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								if (jsonObject != null) {
									long nStatus = jsonObject.getLong("status");
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									if (jsonDataObject != null) {
										try {
											SystemInfo.pluginUserlID = jsonDataObject.getString("userid");
											Logging.i(TAG, SystemInfo.pluginUserlID);
											SystemInfo.pluginToken = jsonDataObject.getString("token");
											if (SystemInfo.userAccount == null
													|| SystemInfo.userAccount.length() == 0) {
												SystemInfo.userAccount = jsonDataObject.getString("useraccount");
											}
										} catch (Exception e) {

										}
									}
									if (nStatus == 1000) {
										logined = true;
	                					if (SystemInfo.userAccount != null
												&& SystemInfo.userAccount.length() > 0) {
											SystemInfo.msisdn = SystemInfo.userAccount;
											SystemInfo.saveUserInfo(context);
										}
										if (ObveLiaMainActivity.mainActivity != null) {
											ObveLiaMainActivity.mainActivity.UpdateLoginState();
										}
										if (loginInstance != null
												&& loginInstance != thisInstance) {
											loginInstance.GoBack();
										}
										if (registerInstance != null
												&& registerInstance != thisInstance) {
											registerInstance.GoBack();
										}
										GoBack();
									}
								}
							} catch (Exception e) {
							}
						}
						if (!logined) {
							// Retries only when the login dialog set tryCount to 1: each failure
							// sleeps 2 s and tries again while the incremented count is below 8,
							// so the count runs 2 to 7 for six retries before status 14; without
							// that dialog a failure posts 14 at once.
							if (tryCount > 0) {
								if (++tryCount < 8) {
									SystemClock.sleep(2000);
									InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, 
											   thisInstance,
							                   "", userPassword, true, true, false);
								} else {
									tryCount = 0;
									msg = handler.obtainMessage();
									msg.what = 14;
									handler.sendMessage(msg);
								}
							} else {
								msg = handler.obtainMessage();
								msg.what = 14;
								handler.sendMessage(msg);
							}
						}
					}
						break;
					case 125:
					// Same success test as 103 to 112; 126 marks the book as online, and both
					// count as subscriptions.
					case 126:
						if (jsonResult != null) {
							try {
								boolean isOnline = false;
								if (requestType == 126) {
									isOnline = true;
								}
								jsonObject = new JSONObject(jsonResult);
								if (jsonObject != null) {
									GuGuBook itemInfo = null;
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									if (jsonDataObject != null) {
										JSONObject jsonDownloadObject = jsonDataObject.getJSONObject("download");
										itemInfo = ProcessBookItemInfoData(jsonDownloadObject, isOnline);
									}
									long nStatus = jsonObject.getLong("status");
									if (itemInfo != null
											&& (nStatus == 1000 || nStatus == 1011)) {
										try {
											if (GuGuBookReadActivity.orderState == 1) {
												GuGuBookReadActivity.orderState = 2;
												GoBack();
											} else {
												ProcessAction(itemInfo, isOnline, true, false);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {										
										hasError = true;
									}
								}
							} catch (Exception e) {
								hasError = true;
								ObveLiaLogAndException.PrintException(e);
							}
						}
						break;
					case 127:
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								if (jsonObject != null) {
									long nStatus = jsonObject.getLong("status");
									// The break here leaves the switch, skipping status 6 when the
									// status is neither 1000 nor 1011.
									if (nStatus != 1000 && nStatus != 1011) {
										hasError = true;
										break;
									}
									Message msg2 = handler.obtainMessage();
									msg2.what = 6;
									handler.sendMessage(msg2);
								}
							} catch (Exception e) {
								hasError = true;
								ObveLiaLogAndException.PrintException(e);
							}
						}
						break;
					case 129:
					case 138:
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								long nStatus = jsonObject.getLong("status");
								// A failed chapter reply shows an error toast on the UI thread and
								// stops.
								if (nStatus != 1000 && nStatus != 1011) {
									Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(R.string.get_chapter_content_book_err, 500);
										}
									}, 0);
									break;
								}
								// 将目录和章节内容保存到本地
								File fileDir = context.getFilesDir();
								// The chapter cache is wiped and rebuilt on each reply: the
								// catalog goes to META-INF/book.ncx and the zipped chapters are
								// unpacked into OEBPS. ISO-8859-1 maps each char 0 to 255 back to
								// one byte, so binary text returns to its original bytes.
								String filePath = fileDir.getAbsolutePath() + "/contentonline";
								File fileDir1 = new File(filePath);
								FileEngine.delDir(fileDir1);
								fileDir1.mkdir();
								try {
									String catalogData = jsonObject.getString("catalog");
									String savedFileName = filePath + "/META-INF";
									new File(savedFileName).mkdir();
									savedFileName = savedFileName + "/book.ncx";
									FileOutputStream stream = new FileOutputStream(savedFileName);
									stream.write(catalogData.getBytes("ISO-8859-1"));
									stream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									String chapterData = jsonObject.getString("chapter");
									String chapterPath = filePath + "/OEBPS";
									new File(chapterPath).mkdir();
									ZipUtils.UnZipFolder(null, chapterData.getBytes("ISO-8859-1"),
											chapterPath);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									if (jsonDataObject == null) {
										break;
									}
									// The fee chapter id is stored in actionParam.contentName; a
									// null actionParam throws here and the rest is skipped.
									actionParam.contentName = jsonDataObject.getString("feeChapterID");
									String priceUrl = jsonDataObject.getString("priceUrl");
									long height = jsonDataObject.getLong("height");
									boolean showFee = true;
									JSONObject jsonDownloadObject = jsonDataObject.getJSONObject("download");
									GuGuBook itemInfo = ProcessBookItemInfoData(jsonDownloadObject, true);
									// A non-serial book whose requested chapter id is no longer
									// than the fee id and sorts before it as text needs no fee;
									// for example "10" against "12" is free, "12" against "12" is
									// not.
									if (itemInfo != null && !itemInfo.isSerial()
											&& actionParam.chapterID != null
											&& actionParam.chapterID.length() > 0
											&& actionParam.contentName != null
											&& actionParam.contentName.length() > 0
											&& actionParam.chapterID.length()
											<= actionParam.contentName.length()
											&& actionParam.chapterID.compareTo(actionParam.contentName)
											< 0) {
										showFee = false;
									}
									// A fee with a price page and positive height starts a
									// purchase-info request (reply 145) instead of opening the
									// chapter.
									if (showFee && priceUrl != null && priceUrl.length() > 0
											&& height > 0) {
										actionParam = new JavaScriptParam();
										if (actionParam != null) {
											actionParam.contentUrl = priceUrl;
											actionParam.contentName = String.valueOf((int) height);
											try {
												String url = jsonDataObject.getString("priceUrl");
												// The chapter index is the text after "chapterID="
												// to the end of the price URL; for ...&chapterID=42
												// it is 42, and a failure is only logged.
												chapterIndex = url.substring(url.indexOf("chapterID=")
														+ "chapterID=".length(), url.length());
											} catch (Exception e) {
												Logging.e(TAG, e.toString());
											}
											InterfaceRequest.getPurchase(ObveLiaMainActivity.mInterface, this,
													this.contentID, "" + chapterIndex, true);
											return;
										}
										break;
									}
									if (itemInfo == null) {
										break;
									}
									try {
										// A non-numeric chapter id leaves the book's chapter index
										// unchanged.
										itemInfo.setChapterIndex(Integer.parseInt(actionParam.chapterID));
									} catch (Exception e) {
										e.printStackTrace();
									}
									ProcessAction(itemInfo, true, false, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								hasError = true;
								ObveLiaLogAndException.PrintException(e);
							}
						}
						break;
					case 132:
					case 133:
						if (jsonResult != null) {
							try {
								jsonObject = new JSONObject(jsonResult);
								// Partner login reply: stores user id and token; status 1000 with
								// an authorization URL downloads that page into this view with the
								// title button to be hidden, otherwise it completes the login as
								// reply 120 does.
								String oauthUrl = null;
								long nStatus = jsonObject.getLong("status");
								JSONObject jsonDataObject = jsonObject.getJSONObject("data");
								if (jsonDataObject != null) {
									try {
										SystemInfo.pluginUserlID = jsonDataObject.getString("userid");
										SystemInfo.pluginToken = jsonDataObject.getString("token");
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										oauthUrl = jsonDataObject.getString("url");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (nStatus == 1000) {
									if (oauthUrl != null) {
										actionParam = new JavaScriptParam();
										hideTitleButton = 1;
										actionParam.openNewPage = false;
										actionParam.contentUrl = oauthUrl;
										
										InterfaceRequest.pluginDownloadFile(ObveLiaMainActivity.mInterface,
												thisInstance, 
							                    0, oauthUrl, null, 
							                    ConstantConfigs.pageCachePath, 
							                    ".cache", true, false, false);
										// Returns early so hideTitleButton stays 1 for the 900
										// reply of this download.
										return;
									}
	                				if (SystemInfo.userAccount != null
											&& SystemInfo.userAccount.length() > 0) {
										SystemInfo.saveUserInfo(context);
									}
									if (ObveLiaMainActivity.mainActivity != null) {
										ObveLiaMainActivity.mainActivity.UpdateLoginState();
									}
									if (loginInstance != null
											&& loginInstance != thisInstance) {
										loginInstance.GoBack();
									}
									if (registerInstance != null
											&& registerInstance != thisInstance) {
										registerInstance.GoBack();
									}
									GoBack();
								}
							} catch (Exception e) {

							}
						}
						break;
					case 145: {
						// Purchase info: chargeWay 1 reads coins and price directly, other ways
						// take the first price plan. Any parse failure keeps the defaults (0 and
						// an empty plan list) and the purchase screen still opens.
						if (jsonResult == null) {
							return;
						}
						int chargeWay = 0;
						int coins = 0;
                        float price = 0.0f;
                        String pricePlanList = "";
                        int userCoins = 0;
						try {
							jsonObject = new JSONObject(jsonResult);
							if (jsonObject.getInt("status") == 1000) {
								JSONObject jsonData = jsonObject.getJSONObject("data");
								chargeWay = jsonData.getInt("chargeWay");
								if (chargeWay == 1) {
									coins = jsonData.getInt("coins");
                                    price = Float.parseFloat(jsonData.getString("price"));
								} else {
									JSONArray jsons = jsonData.getJSONArray("pricePlanList");
									JSONObject json = (JSONObject)jsons.get(0);
									coins = json.getInt("coins");
                                    price = Float.parseFloat(json.getString("price"));
								}
								pricePlanList = jsonData.getString("pricePlanList");
								userCoins = jsonData.getInt("userCoins");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// orderState 1 makes the next successful subscription reply close the
						// page; the context must be an Activity for startActivityForResult.
						GuGuBookReadActivity.orderState = 1;
	                    ((Activity) context)
								.startActivityForResult(
										new Intent(
												context,
												GuGuPurchaseActivity.class)
												.putExtra("chargeWay", chargeWay)
												.putExtra("pricePlanList", pricePlanList)
												.putExtra("coins", coins)
												.putExtra("price", price)
												.putExtra("userCoins", userCoins)
												.putExtra("chapterIndex", "" + chapterIndex)
												.putExtra("contentID", this.contentID)
												.putExtra("contentfile", "file://" + fileName)
												.putExtra("openNewPage", "true")
												.setAction(
														android.content.Intent.ACTION_VIEW),
										CODE_FROM_CUSTOM_WEBVIEW);
					}
						break;
					case 900:
						// A page download finished: the request URL is recorded for the context,
						// the saved file is loaded on the UI thread, and status 19 follows when
						// the title button is to be hidden.
						if (fileName != null) {
							try {
								if (ServerInterface.currRequestUrl != null) {
									ServerInterface.setContextUrlInfo(
											context, ServerInterface.currRequestUrl, false);
									ServerInterface.currRequestUrl = null;
								}
								String url = "file://" + fileName;
								handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
								if (hideTitleButton == 1) {
									Message msg2 = handler.obtainMessage();
									if (msg2 != null) {
										msg2.what = 19;
										handler.sendMessage(msg2);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case 904:
						if (fileName != null) {
							// A refresh always loads the downloaded file; otherwise the file is
							// loaded only when the request asked to stay in this view.
							if (isRefresh) {
								if (ServerInterface.currRequestUrl != null) {
									ServerInterface.setContextUrlInfo(
											context, ServerInterface.currRequestUrl, false);
									ServerInterface.currRequestUrl = null;
								}
								String url = "file://" + fileName;
								handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
								break;
							}
							if (!actionParam.openNewPage) {
								setCurrPageUrl(actionParam.contentUrl);
								String url = "file://" + fileName;
								handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
							}
						}
						break;
					default:
						break;
					}
				}
			}
			// Reached on every COMPLETE that does not return early, whatever the result code.
			actionParam = null;
			break;
		case ERROR:
			hasError = true;
			actionParam = null;
			// Any network failure ends the page-loading state; only a failed page download (900)
			// also tells the network listener.
			handler.sendEmptyMessage(MSG_NET_ERROR);
			if (requestType == 900
					&& mNetStateListener != null) {
				Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
					@Override
					public void run() {
						mNetStateListener.onErrConnection(0);
					}
				}, 0);
			}
			break;
		default:
			break;
		}
		// A page download reply ends refresh mode, and a 904 reply hides its dialog.
		switch (requestType) {
		case 900:
			isRefresh = false;
			break;
		case 904:
			ShowDialog(false, null, true, true, 0, 0);
			break;
		default:
			break;
		}
		// hideTitleButton only stays 1 across the early return that starts the authorization page
		// download.
		hideTitleButton = 0;
	}

	@Override
	public void ProcessNotify(ObveLiaCommonProcess theInstance,
			int requestType, int nResult) {
		if (mProcess != null) {
			if (nResult == 0 && requestType == 10) {
				InterfaceRequest.ModifyPassword(
						mProcess.GetServerfInterface(), 
						mProcess, actionParam.contentName, 
						actionParam.contentID, true, true);
				return;
			}
		    ServerInterface serverInterface = 
		    		mProcess.GetServerfInterface();
		    if (serverInterface != null) {
		    	serverInterface.hideDialog();
		    }
		}
		if (nResult == 0) {
			Message msg = handler.obtainMessage();
			if (msg != null) {
				switch (requestType) {
				case 1:
					msg.what = MODIFY_PASSWORD;
					break;
				case 11:
					SystemInfo.userPassword = actionParam.contentID;
					SystemInfo.saveUserInfo(context);
	        	    InterfaceRequest.PluginModifyPassword(
	        	    		ObveLiaMainActivity.mInterface, 
	        	    		ObveLiaMainActivity.mainActivity, 
	        	    		SystemInfo.userPassword, 
	        	    		false, true);
					msg.what = 10;
					break;
				default:
					msg.what = 9;
					break;
				}
				handler.sendMessage(msg);
			}
		}
		actionParam = null;
	}

	/**
	 * Carrier for script arguments; each action reuses the fields with its own meaning, for
	 * example contentName holds a chapter count, a title, an old password or a page height.
	 */
	class JavaScriptParam { // 从js可能传过来的参数
		public String contentID;
		public String contentName;
		public String contentUrl;
		public String subscribeType;
		public String chapterID;
		public String type;
		public boolean openNewPage = true;

		/**
		 * openNewPage keeps its default of true.
		 */
		public JavaScriptParam() {
			contentID = null;
			chapterID = null;
			contentUrl = null;
			subscribeType = null;
		}
	}

	/**
	 * Implemented by the screen hosting the view; eventCode is CustomWebViewEvent_GoBack or
	 * CustomWebViewEvent_HideTitleButton.
	 */
	public interface CustomWebViewDelegate {
		public void CustomWebViewEvent(CustomWebView theInstance,
				int eventCode);
	}
	
	/**
	 * On binding, obtains the PushService through its MyBinder and calls its onDestroy right away.
	 */
	public ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			pushservice = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pushservice = ((PushService.MyBinder) service).getService();

			if (null != pushservice) {
				pushservice.onDestroy();
			}
		}
	};

	private PushService pushservice = null;

	/**
	 * Only onFling returns true, so flings are reported as consumed to the gesture detector.
	 */
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Reopens the saved chapter after the purchase screen returns, passing "0" as the fee chapter
	 * id.
	 */
	public void onActivityResultToBookReadFeeChapter() {
		ReadChapter2(contentID, chapterID, chapterIndex, "0");
	}

	/**
	 * @param chapterId
	 *            要解锁章节ID
	 * @param feeChapterID
	 *            付费章节ID
	 * @return 是否是付费章节
	 */
	private boolean isChapterFee(String chapterId, String feeChapterID) {
		boolean fee = false;
		try {
			int theChapterIndex = Integer.valueOf(chapterId);
			int feeChapterIndex = Integer.valueOf(feeChapterID);
			if (theChapterIndex >= feeChapterIndex) {
				fee = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fee;
	}

	@Override
	public void loadUrl(String url) {
		if (url != null) {
			if (url.startsWith("http")) {
				currPageUrl = url;
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageStarted(this, url, null);
				}
				setCurrPageUrl(url);
				InterfaceRequest.pluginDownloadFile(new ServerInterface(GuGuApp.getApp(), this), 
						this, 
	                    0, url, null, 
	                    ConstantConfigs.pageCachePath, 
	                    ".cache", true, false, true);
			} else {
				super.loadUrl(url);
			}
		}
	}
	
	/**
	 * Returns true when the caller must stop: a user who is not logged in is sent to login, and a
	 * user without LXYD_BUY gets the notice dialog. The flag is queried from the server only while
	 * false and then kept in SystemInfo; the query runs on the calling thread.
	 */
	private boolean showVipPrivilegeDialog() {
		if (!SystemInfo.isLogin()) {
			GuGuLoginActivity.start((Activity) context);
			ToastUtil.showToast(R.string.vip_privilege_login_first);
			return true;
		} else {
			if (!SystemInfo.LXYD_BUY) {
				SystemInfo.LXYD_BUY = HttpUtil.getLXYDBuy();
			}
			// The dialog's confirm button opens the main screen on tab 3 with a toast; cancel only
			// closes it.
			if (!SystemInfo.LXYD_BUY) {
				// The check runs on the JavaBridge thread; the dialog is made on the UI thread.
				post(new Runnable() {
					public void run() {
				final AlertDialog alertDialog = new AlertDialog(context);
				alertDialog.setTitle("提示");
				alertDialog.setMessage(context.getString(R.string.vip_privilege_message_for_not_vip));
				alertDialog.setPositiveButton(context.getString(R.string.vip_privilege_confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								GuGuMainActivity.startClearTop((Activity) context, 3);
								Toast.makeText(context, "请点击“灵犀读书礼包”购买，海量好书任你看", Toast.LENGTH_LONG).show();
								alertDialog.dismiss();
							}
						});
				alertDialog.setNegativeButton(context.getString(R.string.vip_privilege_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
					}
				});
				return true;
			} else {
				return false;
			}
		}
	}

	@JavascriptInterface
	public void AudioReadChapter2(String bookId, String json) {
		try {
			BookAudioChapter bookAudioChapter = new BookAudioChapterParser().parse(json);
			if (IflytekConfigs.downloadSwitch[2]
					&& Integer.parseInt(bookAudioChapter.getChapterId()) > IflytekConfigs.read_chapter) {
				UpgradeDialog.showDownLoadDialog(context, "提示", IflytekConfigs.UP_30_CONTENT,
						"取消", 1, 1,2);
			} else {
				bookAudioChapter.setBookId(bookId);
				GuGuBookReadActivity.start(context, bookAudioChapter, bookId, "from_book_detail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void ReadChapter2(String contentID, String chapterID,
			String chapterIndex, String feeChapterID) {
		Logging.d(TAG, "ReadChapter2 chapterID= " + chapterID
				+ ",chapterIndex = " + chapterIndex);
		if (!showVipPrivilegeDialog()) {
			Book book = BookManager.getInstance().getCacheBook();
			String theFeeChapterId = null;
			if (book != null) {
				theFeeChapterId = book.getFeeChapterIndex();
			}
			if (BookManager.getInstance().isChapterFree(Integer.parseInt(chapterIndex), theFeeChapterId)) {
				openBookReadPage(contentID, chapterIndex, false, 0);
			} else {
				if (!SystemInfo.isLogin()) {
					GuGuLoginActivity.start((Activity) context);
					ToastUtil.showToast(R.string.catalog_login_first);
				} else {
					openBookReadPage(contentID, chapterIndex, false, 0);
				}
			}
		}
	}

	@JavascriptInterface
	public void ReadMiGuChapter(String bookId, String chapterId) {
		Book book = BookManager.getInstance().getCacheBook();
		String freeChapterIndex = null;
		if (book != null) {
			freeChapterIndex = book.getFeeChapterIndex();
		}
		if (BookManager.getInstance().isChapterFree(Integer.parseInt(chapterId), freeChapterIndex)) {
			openBookReadPage(bookId, chapterId, false, 1);
		} else {
			if (!SystemInfo.isLogin()) {
				GuGuLoginActivity.start((Activity) context);
				ToastUtil.showToast(R.string.catalog_login_first);
			} else {
				openBookReadPage(bookId, chapterId, false, 1);
			}
		}
	}

	@JavascriptInterface
	public void OnStartPlay(String contentID, String contentIndex) {
		DataCollection.bookId=contentID;
		DataCollection.collectClickEvent("EVENT_BOOKDETAIL_START_LISTENBOOK");
		if(!showVipPrivilegeDialog()){
			FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_LISTENBOOK");
			openBookReadPage(contentID, null, true, 0);
		}
	}

	@JavascriptInterface
	public void OnStartPlayByMigu(String bookId, String chapterIndex) {
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_LISTENBOOK");
		openBookReadPage(bookId, null, true, 1);
	}
	
	@JavascriptInterface
	public void ShowChapterList(String contentId) {
		Logging.d(TAG, "contentId = " + contentId);
		if (!showVipPrivilegeDialog()) {
			openCatalogPage(contentId);
		}
	}

	@JavascriptInterface
	public void ShowAudioChapterList(String bookId) {
		if (!showVipPrivilegeDialog()) {
			openAudioCatalogPage(bookId);
		}
	}

	@JavascriptInterface
	public void showMiGuCatalog(String bookId) {
		openMiGuCatalogPage(bookId);
	}

	@JavascriptInterface
	public void ErrorCorrect(String contentID, String report) {
		if (canProcessJS) {
			GuGuErrCorrectActivity.start(context, contentID);
		}
	}
}
