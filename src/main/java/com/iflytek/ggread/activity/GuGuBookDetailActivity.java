/*
 * Book detail screen showing a page in the inherited CustomWebView. The page comes from a file
 * passed in the intent or is fetched through PageDownloader. The IObserver turns on the swipe
 * spinner and the error page during the download, then posts the page file through Dispatch to
 * mUIHandler, which loads it. The page-finished callback stops the spinner. While
 * webView.canGoBack is false, back presses and the title back button run the page's goBack()
 * script. Leaving after arriving from the login page may restart PushService.
 */
package com.iflytek.ggread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;
import com.obvelia.PushService;

/**
 * 书籍详情页
 *
 */
public class GuGuBookDetailActivity extends GuGuBaseActivity implements GuGuTitleView.OnTitleViewClickListener, CustomWebView.CustomWebViewDelegate, GuGuOnReloadListener {

    private static final String TAG = GuGuBookDetailActivity.class.getSimpleName();
    /**
     * Message code handled by mUIHandler; it only has to differ from MSG_TIP_TOAST.
     */
    private static final int MSG_PAGE_LOAD_MSG = 10300;
    private String url;

    protected static final int MSG_TIP_TOAST = 10204;
    private String bookId = "";

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 是否由登陆页面进入
     */
    public boolean isLogin;

    /**
     * Download callbacks. Spinner changes are posted through swipeRefreshLayout so they run on the
     * UI thread.
     */
    IObserver mPageDownloader = new IObserver() {
        @Override
        public void onStart() {
            hideErrorView();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        public void onResult(Result result) {
            // Only state 4096 loads the page; other result states are ignored here.
            if (result.getState() == 4096) {
                sendPageLoadMsg(PageDownloader.getInstance().getPageFile());
            }
        }

        @Override
        public void onError(int errorCode) {
            showErrorView();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_book_detail);

        // currRequestUrl is used once. It is compared with the plugin login template URL to set
        // isLogin, passed to setContextUrlInfo, then set to null so later readers get null.
        if (ServerInterface.currRequestUrl != null) {
            String loginUrl = VersionInfo.PLUGIN_SERVER_URL + "template/user/login.vhtml";
            if (ServerInterface.currRequestUrl.equals(loginUrl)) {
                isLogin = true;
            }
            ServerInterface.setContextUrlInfo(this, ServerInterface.currRequestUrl, false);
            ServerInterface.currRequestUrl = null;
        }
        getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
        Bundle bundle = getIntent().getExtras();
        // Only the exact string "1" enables login-reward mode, which sets webView.pageType to 1.
        String mLoginRenwardString = bundle.getString("loginReward");
        boolean isLoginReward = false;
        if (mLoginRenwardString != null) {
            if (mLoginRenwardString.equals("1"))
                isLoginReward = true;
        }

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progress_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads through the WebView. The spinner it shows is cleared in
                // onPageFinished.
                webView.Refresh(false, false);
            }
        });

        webView = (CustomWebView) findViewById(R.id.webView);
        webView.setWebViewHandler(mPageLoadStateHandler);
        webView.initCustomData(this);
        webView.SetDelegate(this);
        setOnReloadListener(this);
        if (isLoginReward) {
            webView.pageType = 1;
        }
        webView.titleView = titleView;

        String titleText = bundle.getString("contentname");
        // The title is set only when the layout's title view exists and the intent carries
        // contentname.
        if (webView.titleView != null && titleText != null) {
            webView.titleView.setTitle(titleText, 0, 0, false);
        }

        url = bundle.getString("contenturl");
        bookId = bundle.getString("pageparam");
        webView.setCurrPageUrl(url);
        //埋点，进入详情页
        if (url.contains("book_detail.vhtml")) {
            if (TextUtils.isEmpty(bookId)) {
                DataCollection.collectIntoBookDetail(url);
            } else {
                DataCollection.collectIntoBookDetail(bookId);
            }
        }
        //是否打开新WebView
        String isopenNewPage = bundle.getString("openNewPage");
        if (isopenNewPage != null) {
            if (isopenNewPage.equalsIgnoreCase("false")) {
                webView.openNewPage = false;
            }
        }

        String mTmpPageType = bundle.getString("TYPE");
        // Hardware acceleration stays on only when TYPE is exactly "BOOKDETAIL"; a missing TYPE
        // disables it.
        if (mTmpPageType == null || !mTmpPageType.equals("BOOKDETAIL")) {
            if (webView != null) {
                webView.disableHardwareAcc();
            }
        }
        // A page already downloaded comes as contentfile and is shown from there. Otherwise the
        // page is fetched through PageDownloader. The observer turns on the spinner, and a
        // finished result posts the page file to mUIHandler, which loads it into the WebView.
        String pageFile = bundle.getString("contentfile");
        if (pageFile != null) {
            sendPageLoadMsg(pageFile);
        } else {
            PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);
        }
    }

    /**
     * Dispatch delivers with zero delay to mUIHandler on the UI thread, so loadUrl runs there even
     * when called from a download callback.
     */
    private void sendPageLoadMsg(String url) {
        Message msg = new Message();
        msg.what = MSG_PAGE_LOAD_MSG;
        msg.obj = url;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0L,
                TAG, mUIHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 returning result 200 is forwarded to the WebView.
        if (requestCode == 100 && resultCode == 200) {
            webView.onActivityResultToBookReadFeeChapter();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the context URL info and the cached book before the base class dismisses the
        // dialog and unregisters the receiver.
        ServerInterface.setContextUrlInfo(this, null, false);
        BookManager.getInstance().setCacheBook(null);
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Adds the PAGE_BOOK_DETAIL page-end event to the base class's pause handling; onResume
        // opens the matching page.
        FlowerCollector.onPageEnd("PAGE_BOOK_DETAIL");
        FlowerCollector.onPause(this);
    }

    public void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart("PAGE_BOOK_DETAIL");
    }

    PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the spinner started by the download observer or by pull-to-refresh.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    };

    HandleListener mUIHandler = new HandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_LOAD_MSG:
                    String url = String.valueOf(msg.obj);
                    // Empty strings are not loaded.
                    if ((url != null) && (url.length() != 0)) {
                        webView.loadUrl(url);
                    }
                    break;

                case MSG_TIP_TOAST:
                    // Shows msg.obj as text for 1000 ms.
                    ToastUtil.showToast(String.valueOf(msg.obj), 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 标题栏点击回调
     *
     * @param button =1 是返回按钮
     */
    public void onClick(GuGuTitleView titleView, int button) {
        // 返回键
        if (button == 1) {
            // With canGoBack true the activity closes; otherwise the page's own goBack() script
            // handles the press.
            if (webView.canGoBack) {
                KeyboardUtil.hide(this);
                finish();
            } else
                webView.loadUrl("javascript:goBack()");
        }
    }

    /**
     * CustomWebView 代理方法
     *
     * @param view
     * @param id   1.返回按钮点击; 2.隐藏标题栏按钮
     */
    @Override
    public void CustomWebViewEvent(CustomWebView view, int id) {
        switch (id) {
            case 1:
                // For a screen opened from the login page, this stores relogin = true and stops
                // PushService. It restarts the service only when the PushState value pushSwitch
                // equals 1, which defaults to 0. The activity finishes in either case.
                if (isLogin) {
                    SharedPreferences sp = getSharedPreferences("relogin", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("relogin", true);
                    editor.apply();
                    Intent intent = new Intent(this, PushService.class);
                    this.stopService(intent);
                    // 尝试启动push
                    int pushSwitchType = context.getSharedPreferences(
                            "PushState", MODE_PRIVATE).getInt(
                            "pushSwitch",
                            0);
                    if (pushSwitchType == 1) {
                        this.startService(intent);
                    }
                }
                finish();
                break;

            case 2:
                // 隐藏标题栏按钮
                GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
                if (titleView != null) {
                    // Button 1 is the back button, matching onClick.
                    titleView.setButtonVisible(1, false);
                    titleView.invalidate();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // 返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack) {
            try {
                webView.loadUrl("javascript:goBack()");
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }

        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClickReload() {
        // Reached from the error page through setOnReloadListener(this). It restarts the download
        // of the same url, whose onStart hides the error page again.
        PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);
    }
}
