package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.business.bi.BookPage;
import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.PageDownloadHelper;
import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuRechargeActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.Logging;
import com.iflytek.pay.SuccessPayCallBacker;
import com.iflytek.pay.XYPay;
import com.iflytek.pushclient.PushManager;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.setting.IflySetting;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Implements three callback interfaces: ObveLiaCommonProcess reports through ProcessNotify, each
 * ServerInterface built with this activity as its delegate reports through interfaceNotify, and
 * the title view reports button presses through onClick.
 */
public class ObveLiaMainActivity extends GuGuBaseActivity implements ObveLiaCommonProcess.ObveLiaCommonProcessDelegate, ServerInterface.ServerInterfaceDelegate,
                                                                        GuGuTitleView.OnTitleViewClickListener
{
    // test
    private boolean testFlag = false;

    // 是否已在初始化时请求首页
    private boolean viewFlag = false;

    // 标识webView是否加载完毕
    private boolean webViewLoadFlag = false;

    // 页面展示状态
    // 0-未开始, 1-检测中, 2-结束
    private int checkStatus = 0;
    
    /**
     * Shared server interface, created in initData with this activity as delegate; DoAuthenticate
     * and the channel message in handler issue downloads through it, and onDestroy destroys it.
     */
    public static ServerInterface mInterface = null;

    /**
     * Shared process object, created in initData; the error-layer click and channelButtonClicked
     * call its ObveLiaAuthenticate when the channel cache is stale, and UpdateChannelData starts
     * its other authentication through it.
     */
    public static ObveLiaCommonProcess mProcess = null;

    // Message
    // 用户登录交互界面状态
    private static final int MSG_WHAT_FOR_LOGIN = 10086;

    // 频道更新交互界面状态
    private static final int MSG_WHAT_FOR_CHANNEL = 10087;
    
    // 升级交互界面状态
    private static final int MSG_WHAT_FOR_UPDATE = 10089;
    
    // 加载指定的Url页面
    private static final int MSG_LOAD_WEB_URL = 10000;
    
    /**
     * Carries a page URL or content string in msg.obj; handler passes it to changeWebviewUrl.
     */
    private static final int MSG_WHAT_FOR_SHOW_MINE = 10090;
    
    /**
     * Makes handler show the recharge success toast.
     */
    private static final int MSG_CLIENT_PAY_STATE = 10091;
    
    /**
     * Posted from interfaceNotify for request type 142; handler then shows the feedback success
     * toast.
     */
    private static final int MSG_FEED_BACK_STATE = 10093;
    
    /**
     * Posted from ProcessNotify after request type 101 succeeds, so handler reselects the current
     * top channel and reloads its page.
     */
    private static final int MSG_CLICK_TOP_CHANNEL = 11000;

    /**
     * Error-tip codes travel through sendUITipMsg to mUIHandler, which shows or hides the network
     * error layouts.
     */
    private static final int MSG_SHOW_ERR_NET_TIP = 10200;
    
    private static final int MSG_CLOSE_ERR_NET_TIP = 10201;

    /**
     * Refresh-indicator codes, also sent through sendUITipMsg; showErrNetTip sends the close code
     * before it reveals the error layout.
     */
    protected static final int MSG_SHOW_PTR_REFRESH = 10202;

    protected static final int MSG_CLOSE_PTR_REFRESH = 10203;

    // 启动图片的接口
    private ServerInterface imageInterface = null;
    
    /**
     * Set in initData from getApplicationContext, so it refers to the application rather than to
     * this activity.
     */
    public static Context applicationContext = null;

    /**
     * Set at the end of onCreate, after initData; onDestroy clears it only if it still points at
     * this instance.
     */
    public static ObveLiaMainActivity thisInstance = null;

    /**
     * True while an authentication started by UpdateChannelData is pending; cleared when that call
     * returns false and on every ProcessNotify.
     */
    public static boolean isDoCMCCAuthenticate     = false;
    
    /**
     * Log tag, also passed to Dispatch as the tag of each UI tip message.
     */
    private static final String TAG = ObveLiaMainActivity.class.getSimpleName();

    /**
     * Set early in initData, before any download starts, because DoAuthenticate, DoPluginLogin and
     * the update dialog use it as their context.
     */
    public static ObveLiaMainActivity mainActivity = null;
    
    /**
     * Pixel sizes read from the current skin in onCreate and truncated to int; initData applies
     * them to the title bar, the tabs and the cover views.
     */
    int topBarHeight = 0;
    
    int bottomTabHeight = 0;
    
    int topTabHeight = 0;
    
    int leftMenuWidth = 0;
    
    /**
     * Stays 0, so the right menu gets no width in the scroll container.
     */
    int rightMenuWidth = 0;
    
    /**
     * The left menu, centerView and right menu are the three children of scrollView, in that
     * left-to-right order, placed by addLeftCenterRightView.
     */
    private LeftMenuScrollView leftMenu = null;
    
    private RightMenuScrollView rightMenu = null;
    
    private View centerView = null;
    
    /**
     * Index of the highlighted child channel in the left menu; reset to 0 whenever a top channel
     * is chosen.
     */
    private int current_leftMenu_item_selected_indx = 0;
    
    /**
     * Index into storeTopChannelDatas of the selected top store channel.
     */
    private int currentTopItemSelectedIndex = 0;
    
    /**
     * Static top store channel list; entry 0 is the page loaded at startup, and the children of
     * the selected entry fill the left menu.
     */
    public static ArrayList<ObveLiaChannelData> storeTopChannelDatas = null;
    
    /**
     * Rebuilt by create_bottomChannelDatas with a single store entry whose URL is the marker
     * channel_of_store.
     */
    public  ArrayList<ObveLiaChannelData> bottomChannelDatas = null;
    
    /**
     * True when the selected channel has at most one child; the left menu then cannot open and the
     * title's left button is hidden.
     */
    private boolean isOnlyRightMenu = true;
    
    private GuGuTitleView titleView = null;
    
    /**
     * Covers laid over the store area and the bottom bar while a menu is open;
     * goBackFromMenuViewVisible records whether they are attached.
     */
    private GoBackFromMenuView goBackFromMenuView       = null;
    private GoBackFromMenuView goBackFromMenuBottomView = null;
    private boolean goBackFromMenuViewVisible           = false;
    private FrameLayout mainLayout = null;
    private FrameLayout bottomFrameLayout = null;
    private ChannelAdapter  channelAdapter = null;
    /**
     * Bottom channel tab; its adapter is created in initData only when bottomChannelDatas is
     * non-empty.
     */
    public  HorizontalSlideTab channelTab   = null;

    private ChannelAdapterOfStoreTop  storeTopChannelAdapter = null;
    /**
     * Top store channel tab, hidden when the channel list is empty or the store switch is 0.
     */
    private HorizontalSlideTabOfStoreTop  storeTopHorizontalSlideTab = null;
    /**
     * Text size for the left menu buttons, taken from the skin.
     */
    private float fontSize = 0;

    /**
     * Requests registration and reports 0 or -1 to regDelegate; created in initReg, which onCreate
     * runs before initData.
     */
    private RegHelper regHelper = null;
    private RegHelper.RegDelegate   regDelegate = null;

    /**
     * Downloads a channel page into the page cache and reports to pageDownloadDelegate; it must
     * exist before initData, which may request the first page.
     */
    private PageDownloadHelper pageDownloadHelper = null;
    private PageDownloadHelper.PageDownloadDelegate pageDownloadDelegate = null;

    // 页面加载下载url地址
    private String firstChannelUrl;
    /**
     * URL or marker of the selected bottom channel, set by channelButtonClicked and read by
     * onResume to pick the page reported to BookPageHelper.
     */
    private String currentChannelUrl;
    /**
     * Handler created in initData during onCreate; it loads URLs into the web view and runs the
     * channel, update and toast messages.
     */
    private Handler handler;

    /**
     * Horizontal container holding the left menu, center view and right menu.
     */
    private SEEBHorizontalScrollView scrollView;
    
    // 错误提示布局
    protected LinearLayout mLayoutErrNet = null;
    /**
     * Each error layout is null-checked before use; only mLayoutErrNet is looked up in initData.
     */
    protected LinearLayout mLayoutErrNet2 = null;

    /**
     * Registered with XYPay in initData; its paySuccess body is empty, so a successful payment
     * triggers nothing here.
     */
    SuccessPayCallBacker mMainPayCallbaer = new SuccessPayCallBacker(TAG)
    {
        @Override
        public void paySuccess()
        {
        }
    };
    
    /**
     * Replaces the bottom channel list with a fresh one that holds only the store entry;
     * channelButtonClicked and onResume compare channel URLs against its channel_of_store marker.
     */
    public void create_bottomChannelDatas()
    {
        if(bottomChannelDatas != null)
        {
            bottomChannelDatas.clear();
            bottomChannelDatas = null;
        }
        
        bottomChannelDatas = new ArrayList<ObveLiaChannelData>();
        
        //加入书城选项
        ObveLiaChannelData channelDataOfBookStroe = new ObveLiaChannelData();
        channelDataOfBookStroe.setChannelName("书城");
        channelDataOfBookStroe.setChannelUrl("channel_of_store");
        bottomChannelDatas.add(channelDataOfBookStroe);
    }

    /**
     * Cancels any request pending on the process's server interface, then downloads the login page
     * into the page cache as request type 118, which interfaceNotify answers by starting
     * GuGuLoginActivity once a file arrives. Does nothing when mProcess is null; exceptions from
     * the download call are only printed.
     */
    public static void DoAuthenticate()
    {
        if (mProcess != null)
        {
            ServerInterface serverInterface = mProcess.GetServerfInterface();
            if (serverInterface != null)
            {
                // 取消请求
                serverInterface.cancelRequest();
            }
            try
            {
                InterfaceRequest.pluginDownloadFile(mInterface, mainActivity, 118, VersionInfo.PLUGIN_LOGIN_URL, null, ConstantConfigs.pageCachePath, ".cache", true, false, false);
            }
            catch (Exception e)
            {
                 e.printStackTrace();
            }
        }
    }

    /**
     * Order matters here: initPageDownload and initReg must create their helpers before initData,
     * which may request the first page. initData must run before ckHome so that viewFlag already
     * shows whether that request was sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Timing events are recorded only when logging is enabled.
        testFlag = Logging.isEnabled();
        if (testFlag)
        {
            EventLog.getInstance().onEventBegin("EVENT_MAIN_VIEW");
            EventLog.getInstance().onEventBegin("EVENT_MAIN_ONCRATE");
        }
        // Starts the push client with the application context.
        PushManager.startWork(this.getApplicationContext());
        
        /**
         * 初始化参数信息,从本地取
         */
        IflySetting iflySetting = IflySetting.getInstance();
        // Restores the saved plugin user, account, token and login type into SystemInfo; a failure
        // is printed and leaves the remaining fields unchanged.
        try {
            SystemInfo.pluginUserlID = iflySetting.getString("pluginUserlID");
            SystemInfo.userAccount   = iflySetting.getString("userAccount");
            SystemInfo.pluginToken   = iflySetting.getString("pluginToken");
            SystemInfo.loginType     = iflySetting.getSetting("loginType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);

        this.currentTopItemSelectedIndex = 0;

        // 不保存
        ServerInterface.currRequestUrl = null;
        // Clearing currRequestUrl first leaves the 900 branch of interfaceNotify nothing to
        // promote into the context URL info until a new request sets it.
        ServerInterface.setContextUrlInfo(this, null, true);

        // rightMenuWidth is forced to 0 rather than read from the skin.
        this.topBarHeight     = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        this.bottomTabHeight  = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_Bottom_Channel_Height;
        this.topTabHeight     = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_Height;
        this.leftMenuWidth    = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_LeftMenuWidth;
        this.rightMenuWidth   = 0;
        this.fontSize         = ObveLiaSkinManager.currSkinInfo.MainActivity_MenuFontHeight;

        initPageDownload();
        
        initReg();

        initData();
        thisInstance = this;

        // 下载启动图片
        if (SystemInfo.startImageUrl != null)
        {
            String savePath = null;
            // The start image is saved under the app files directory, and an old copy is deleted
            // before the new download begins.
            savePath = getFilesDir().getAbsolutePath() + "/" + "llreadStartImage.png";
            File file = new File(savePath);
            if (file.exists())
            {
                file.delete();
            }
            // A separate ServerInterface carries request type 137; interfaceNotify has no branch
            // for 137, so a completion only hides the error tip.
            imageInterface = new ServerInterface(this, this);
            InterfaceRequest.pluginDownloadFile(imageInterface, this, 137, SystemInfo.startImageUrl, savePath, null, null, false, true, false);
            // Cleared so that each start image URL set in SystemInfo is downloaded once.
            SystemInfo.startImageUrl = null;
        }
        
        // If a cached login reward page exists, it opens at once in GuGuBookDetailActivity from
        // the local file, with loginReward set to 1.
        String path = ConstantConfigs.pageCachePath + "/loginReward.cache";
        File towardLogin = new File(path);
        if (towardLogin.exists())
        {
            startActivity(new Intent(this, GuGuBookDetailActivity.class)
                    .putExtra("contenturl", "")
                    .putExtra("contentfile", "file://" + path)
                    .putExtra("loginReward", "1")
                    .setAction(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // With no network, checkStatus goes straight to 2, which stops the registration and
        // page-download retries in initReg and initPageDownload.
        if(IflyHelper.isConnectNetwork(context))
        {
            ckHome();
        }
        else
        {
            checkStatus = 2;
        }
        
        if (testFlag)
        {
        	Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), 
        			  "EVENT_MAIN_ONCRATE 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_ONCRATE"));
        }
    }

    /**
     * Works on a new thread. It requests registration when the channel cache is stale, and
     * otherwise downloads the first top channel page unless initData already did, then polls every
     * 100 ms for up to 8000 ms. The wait ends early when the network drops, which shows the error
     * tip, or when onPageStarted sets webViewLoadFlag; a timeout also shows the tip. Every exit
     * sets checkStatus to 2.
     */
    private void ckHome()
    {
        new Thread()
        {

            @Override
            public void run()
            {
                long begin = System.currentTimeMillis();
                // Status 1 marks the check window as open; the retry branches in both delegates
                // run only while the status is not 2.
                ObveLiaMainActivity.this.checkStatus = 1;
                if (!RegHelper.hasFreshChannelCache()) 
                {
                    if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_REQ_REG");
                    ObveLiaMainActivity.this.regHelper.request();
                } 
                else if (!viewFlag) 
                {
                    // Entry 0's URL, or null when the list is null or empty, in which case no
                    // download starts.
                    ObveLiaMainActivity.this.firstChannelUrl = (ObveLiaMainActivity.storeTopChannelDatas != null && !ObveLiaMainActivity.storeTopChannelDatas.isEmpty())
                            ? ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelUrl() : null;
                    if (ObveLiaMainActivity.this.checkStatus != 2 && !TextUtils.isEmpty(ObveLiaMainActivity.this.firstChannelUrl)&&
                            ObveLiaMainActivity.this.pageDownloadHelper != null) {
                        if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
                        Logging.e("EVENT_LOG" , "EVENT_LOG" + ObveLiaMainActivity.this.firstChannelUrl);
                        ObveLiaMainActivity.this.pageDownloadHelper.request(ObveLiaMainActivity.this.firstChannelUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
                    }
                }
                
                // Example: if the page starts loading 1.3 s in, about 13 polls pass and the loop
                // returns without a tip; if it never starts, the loop ends after 8 s and the tip
                // is shown.
                while ((System.currentTimeMillis() - begin) < 8000)
                {
                    // The network is rechecked on every pass, not only at the start.
                    if (!IflyHelper.isConnectNetwork(ObveLiaMainActivity.this.context)) 
                    {
                        sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
                        ObveLiaMainActivity.this.checkStatus = 2;
                        return;
                    }
                    if(!webViewLoadFlag)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                    }else
                    {
                        ObveLiaMainActivity.this.checkStatus = 2;
                        return;
                    }
                }
                
                // Reached only on timeout.
                sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
                ObveLiaMainActivity.this.checkStatus = 2;
            }
            
        }.start();
    }

    /**
     * On result 0 the first top channel's URL is taken and its page downloaded; on -1 registration
     * is requested again. Both act only while checkStatus is not 2, so failures keep retrying
     * until the ckHome window closes. Other results are ignored.
     */
    private void initReg()
    {
        this.regDelegate = new RegHelper.RegDelegate()
        {

            @Override
            public void onNotify(int nResult, String data)
            {
                switch (nResult)
                {
                    case 0:
                        // Requires storeTopChannelDatas to hold at least one entry when
                        // registration reports 0.
                        ObveLiaMainActivity.this.firstChannelUrl = ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelUrl();
                        if (ObveLiaMainActivity.this.checkStatus != 2  && !TextUtils.isEmpty(ObveLiaMainActivity.this.firstChannelUrl)&&
                                ObveLiaMainActivity.this.pageDownloadHelper != null) {
                            if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
                            ObveLiaMainActivity.this.pageDownloadHelper.request(ObveLiaMainActivity.this.firstChannelUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
                        }
                        break;
                    case -1:
                    	if (ObveLiaMainActivity.this.checkStatus != 2 && ObveLiaMainActivity.this.regHelper != null) {
                            if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_REQ_REG");
                            ObveLiaMainActivity.this.regHelper.request();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.regHelper = new RegHelper(this, this.regDelegate);
    }

    private void initPageDownload()
    {
        this.pageDownloadDelegate = new PageDownloadHelper.PageDownloadDelegate()
        {

            @Override
            public void onNotify(int requestType, int nResult, String fileName)
            {
                switch (nResult)
                {
                    case 0:
                        if (testFlag)
                        {
                            Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), 
                            		  "EVENT_MAIN_PAGE_DOWNLOAD 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_PAGE_DOWNLOAD"));
                            EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_WEBVIEW");
                        }
                        if (fileName != null) {
                            String url = "file://" + fileName;
                            if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_WEBVIEW");
                            ObveLiaMainActivity.this.handler.sendMessage(ObveLiaMainActivity.this.handler.obtainMessage(MSG_LOAD_WEB_URL, url));
                        }
                        break;
                    case -1:
                        if (ObveLiaMainActivity.this.checkStatus != 2 && !TextUtils.isEmpty(ObveLiaMainActivity.this.firstChannelUrl) && 
                                ObveLiaMainActivity.this.pageDownloadHelper != null) {
                            if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
                            ObveLiaMainActivity.this.pageDownloadHelper.request(ObveLiaMainActivity.this.firstChannelUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.pageDownloadHelper = new PageDownloadHelper(this, this.pageDownloadDelegate);
    }

    /**
     * Builds the view tree. It inflates the center view, sizes the title bar and tabs, and picks
     * the first channel URL. It creates handler, mInterface and mProcess, then wires the adapters
     * and builds the left menu. Last, it places the left menu, center view and right menu into
     * scrollView.
     */
    private void initData()
    {
        setContentView(R.layout.obvelia_activity_main);
        // Replaces the default activity transition with the no_anim enter and out_zoom exit
        // animations.
        overridePendingTransition(R.anim.no_anim, R.anim.out_zoom);
        // Points XYPay's payment callback at this activity's callback object.
        XYPay.getInstance().setPayCallbacker(mMainPayCallbaer);

        this.current_leftMenu_item_selected_indx = 0;
        
        applicationContext = getApplicationContext();

        mainActivity = this;
        
        create_bottomChannelDatas();
        
        LayoutInflater factory = LayoutInflater.from(this);
        
        // Inflated without a parent; it is attached later, as the middle child of scrollView.
        centerView = factory.inflate(R.layout.book_store_main, null);
        
        String channelUrl = null;

        this.channelTab = (HorizontalSlideTab)centerView.findViewById(R.id.HorizontalSlideTab1);
        this.channelTab.setContex(this);
        storeTopHorizontalSlideTab = (HorizontalSlideTabOfStoreTop)centerView.findViewById(R.id.store_top);

        webView = (CustomWebView)centerView.findViewById(R.id.custom_webview);

        mLayoutErrNet = (LinearLayout)centerView.findViewById(R.id.network_state_fade_layer);
        // Tapping the network error layer retries. When connected, it reauthenticates if the
        // channel cache is stale, shows the refresh indicator and refreshes the web view; with no
        // network the tap does nothing.
        mLayoutErrNet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 请求网络
                if (IflyHelper.isConnectNetwork(ObveLiaMainActivity.this.context))
                {
                    if(!RegHelper.hasFreshChannelCache())
                    {
                        mProcess.ObveLiaAuthenticate(false);
                    }
                    sendUITipMsg(MSG_SHOW_PTR_REFRESH);
                    webView.Refresh(false, false);
                }
            }
        });

        webView.setWebViewHandler(mPageLoadStateHandler);
        // The web view reports connection changes here, and both callbacks pass through
        // sendUITipMsg to mUIHandler.
        webView.setNetStateListener(new NetworkStateListener()
        {
            public void onOkConnection()
            {
                sendUITipMsg(MSG_CLOSE_ERR_NET_TIP);
            }

            public void onErrConnection(int err)
            {
                sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
            }
        });
        
        titleView = (GuGuTitleView)centerView.findViewById(R.id.titleView);
        
        if (titleView != null)
        {
            titleView.setOnTitleViewClickListener(this);
            // Button 1 starts hidden; updateLeftMenuAndTitle turns it on when the left menu has
            // more than one item.
            titleView.setButtonVisible(1, false);
        }
        // 设置标题栏的高度
        RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
        // The existing layout params object is changed in place to the skin's title bar height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl.getLayoutParams();
        params.height = topBarHeight;

        // 设置频道栏的高度
        ViewGroup.LayoutParams param = channelTab.getLayoutParams();
        // Both tabs span the plugin width, with heights from the skin.
        param.width  = ConstantConfigs.nPluginWidth;
        param.height = bottomTabHeight;
        channelTab.setLayoutParams(param);

        ViewGroup.LayoutParams top_param = storeTopHorizontalSlideTab.getLayoutParams();
        top_param.width  = ConstantConfigs.nPluginWidth;
        top_param.height = topTabHeight;
        storeTopHorizontalSlideTab.setLayoutParams(top_param);
        
        ObveLiaChannelData channelData = null;
        
        // Title shown for the store pages, also passed to updateLeftMenuAndTitle below.
        String mainTitle = this.getString(R.string.main_activity_book_store);
        // Picks the starting URL: the child at the left-menu index inside the selected top
        // channel, both indexes 0 here. Example: if the first child's URL ends in ?cid=12,
        // channelUrl is that URL and currentCid becomes 12.
        if (storeTopChannelDatas != null && storeTopChannelDatas.size() > currentTopItemSelectedIndex)
        {   
            channelData = storeTopChannelDatas.get(currentTopItemSelectedIndex);
            if (channelData != null && channelData.getChildChannelCount() > current_leftMenu_item_selected_indx)
            {
                ObveLiaChannelData topChannelData = channelData.getChildChannelData(current_leftMenu_item_selected_indx);
                if (topChannelData != null)
                {
                    channelUrl = topChannelData.getChannelUrl();
                    SystemInfo.currentCid = this.getCidFromUrl(topChannelData.getChannelUrl());
                }
            }
        }

        scrollView = (SEEBHorizontalScrollView)this.findViewById(R.id.myScrollView);
        // Created here because the download delegate posts to it; it must exist before the first
        // page request further down.
        handler = new Handler()
        {

            @SuppressLint("NewApi") public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // 加载初始的页面
                    case MSG_LOAD_WEB_URL:
                        ObveLiaMainActivity.this.webView.loadUrl((String)msg.obj);
                        break;
                    case MSG_WHAT_FOR_CHANNEL:
                        Logging.d(TAG, "PluginDownloadFile after MSG_WHAT_FOR_CHANNEL ");
                        // 获取默认的频道请求
                        if (channelAdapter.getCount() == 0)
                        {
                            // Runs only while the bottom adapter is still empty, so repeated
                            // channel notifications fill it once. The first top channel's URL is
                            // then set on the web view and its page downloaded through mInterface
                            // as request type 0.
                            channelAdapter.ResetChannels(bottomChannelDatas);
                            channelTab.setAdapter(channelAdapter);
                            channelTab.requestLayout();
                            channelTab.invalidate();

                            // 第一次浏览试图，默认加载第一个频道
                            ObveLiaChannelData channelData = null;
                            if (storeTopChannelDatas != null && storeTopChannelDatas.size() > 0)
                            {
                                channelData = storeTopChannelDatas.get(0);
                            }
                            if (channelData != null)
                            {
                                String channelUrl = channelData.getChannelUrl();
                                if (channelUrl != null)
                                {
                                    webView.setCurrPageUrl(channelUrl);

                                    try
                                    {
                                        InterfaceRequest.pluginDownloadFile(mInterface, mainActivity, 0, channelUrl, null, ConstantConfigs.pageCachePath, ".cache",
                                                false, true, true);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        break;

                    case MSG_WHAT_FOR_UPDATE:
                        try
                        {
                            if (SystemInfo.updateInfo != null)
                            {
                                // The positive button opens the update URL in a browser, clears
                                // updateInfo, finishes this activity and ends the process with
                                // System.exit(0).
                                final AlertDialog dialog = new AlertDialog(mainActivity);
                                dialog.setPositiveButton("更新", new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        
                                        SystemInfo.startBrowser(mainActivity, SystemInfo.updateInfo.updateUrl);
                                        SystemInfo.updateInfo = null;
                                        ObveLiaMainActivity.this.finish();
                                        System.exit(0);
                                        dialog.dismiss();
                                    }
                                });
                                
                                String messageText = SystemInfo.updateInfo.updateMessage;
                                // A null update message falls back to the built-in prompt text.
                                if(messageText == null)
                                {
                                    messageText = "发现新版本，需要升级后才能继续使用!";
                                }

                                // The cancel button, which dismisses the dialog and clears
                                // updateInfo, is added only when forceUpdate is true.
                                if (SystemInfo.updateInfo.forceUpdate)
                                {

                                    dialog.setNegativeButton("取消", new View.OnClickListener()
                                    {
                                        public void onClick(View v)
                                        {
                                            dialog.dismiss();
                                            SystemInfo.updateInfo = null;
                                        }
                                    });
                                }
                                dialog.setMessage(messageText);
                                dialog.show();
                            }
                            else
                            {
                                // With no pending update info the user is told the app is already
                                // current.
                                Toast.makeText(mainActivity, "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        break;

                    case MSG_WHAT_FOR_SHOW_MINE:
                        Logging.d(TAG, "to  changeWebviewUrl MSG_WHAT_FOR_SHOW_MINE");
                        String htmlContent = (String)msg.obj;
                        // msg.obj is cast to String and handed to changeWebviewUrl, which shows
                        // the error tip when it is empty.
                        changeWebviewUrl(htmlContent);
                        
                        break;
                    case MSG_CLIENT_PAY_STATE:
                        Toast.makeText(ObveLiaMainActivity.this.context, "充值成功", Toast.LENGTH_LONG).show();
                        break;
                    case MSG_FEED_BACK_STATE:
                        Toast.makeText(ObveLiaMainActivity.this.context, "反馈成功", Toast.LENGTH_LONG).show();
                        break;
                    case MSG_CLICK_TOP_CHANNEL:
                        // Reloads the current top channel as if its tab had been pressed.
                        topChannelButtonClicked(ObveLiaMainActivity.this.currentTopItemSelectedIndex);
                        break;

                    default:
                        break;
                }
            }
        };

        // Created after handler, which interfaceNotify posts to for request types 142 and 900.
        mInterface = new ServerInterface(this, this);

        mainLayout = (FrameLayout)centerView.findViewById(R.id.FrameLayoutStoreMain);
        bottomFrameLayout = (FrameLayout) centerView.findViewById(R.id.FrameLayoutBottom);
        
        if(mainLayout != null)
        {
            // The store-area cover is the plugin height minus bottom tab and title bar; example:
            // 1280 high with a 100 tab and 80 bar gives 1100.
            goBackFromMenuView = new GoBackFromMenuView(this, ConstantConfigs.nPluginWidth, ConstantConfigs.nPluginHeight - bottomTabHeight - topBarHeight);
        }
        if(bottomFrameLayout != null)
        {
            goBackFromMenuBottomView = new GoBackFromMenuView(this, ConstantConfigs.nPluginWidth, bottomTabHeight);
        }

        // 初始书城插件流程
        mProcess = new ObveLiaCommonProcess(this, this);
        
        // Zeroing bottomTabHeight for store switch 0 happens after the covers were sized, so they
        // keep the skin height.
        if(SystemInfo.storeSwitch == 0)
        {
            bottomTabHeight = 0;
        }

        // The web view keeps both menu widths and starts scrolled by leftMenuWidth so the center
        // view shows first.
        this.webView.setLeft_menu_width(leftMenuWidth);
        this.webView.setRight_menu_width(rightMenuWidth);

        if (this.webView != null)
        {
            this.webView.setCurrent_scrollView_offset(leftMenuWidth);
            // isOnlyRightMenu still holds its default true here; addLeftCenterRightView sets this
            // again after updateLeftMenuAndTitle has computed it.
            this.webView.setLeftMenuSholdVisibile(isOnlyRightMenu ? false : true);
            this.webView.initCustomData(this);

            // When authenticated with a known channel URL, the first page download starts here and
            // viewFlag is set so ckHome does not request it again; every other path only shows the
            // refresh indicator.
            if (SystemInfo.isAuthenticated)
            {
                if(channelUrl != null)
                {
                    this.firstChannelUrl = channelUrl;
                    this.webView.setCurrPageUrl(channelUrl);
                    Logging.i(TAG, channelUrl);
                    if (testFlag) EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
                    sendUITipMsg(MSG_SHOW_PTR_REFRESH);
                    pageDownloadHelper.request(channelUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
                    viewFlag = true;
                }
                else
                {
                    sendUITipMsg(MSG_SHOW_PTR_REFRESH);
                }
            }
            else
            {
                sendUITipMsg(MSG_SHOW_PTR_REFRESH);
            }
        }

        // 频道的处理
        if (bottomChannelDatas != null)
        {
            if (bottomChannelDatas.size() > 0)
            {
                channelAdapter = new ChannelAdapter(this.bottomChannelDatas, this, this.channelTab);
                // Whichever branch runs, the first bottom channel, the store entry, becomes the
                // selected one.
                if (SystemInfo.pluginPackageID == null && SystemInfo.isAuthenticated 
                        && ObveLiaMainActivity.this.storeTopChannelDatas != null && ObveLiaMainActivity.this.storeTopChannelDatas.size() > 0)
                {
                    if (ObveLiaMainActivity.this.storeTopChannelDatas != null && ObveLiaMainActivity.this.storeTopChannelDatas.size() > 0)
                    {
                        channelAdapter.setCurrentSelectedChannelName((bottomChannelDatas.get(0)).getChannelName());
                    }
                }
                else
                {
                    channelAdapter.setCurrentSelectedChannelName(bottomChannelDatas.get(0).getChannelName());
                }
                
                channelTab.setAdapter(channelAdapter);
            }
        }
        
        // With store channels present, the top tab's per-screen item count is set to the full
        // channel count and entry 0 is selected; otherwise the tab is hidden until
        // channelButtonClicked creates its adapter.
        if (ObveLiaMainActivity.this.storeTopChannelDatas != null && ObveLiaMainActivity.this.storeTopChannelDatas.size() > 0)
        {
            storeTopChannelAdapter = new ChannelAdapterOfStoreTop(ObveLiaMainActivity.this.storeTopChannelDatas, this, storeTopHorizontalSlideTab);
            storeTopChannelAdapter.setCurrentSelectedChannelName((storeTopChannelDatas.get(0)).getChannelName());
            storeTopHorizontalSlideTab.setOne_screen_item_count(storeTopChannelDatas.size());
            storeTopHorizontalSlideTab.setAdapter(storeTopChannelAdapter);
        }
        else
        {
            storeTopHorizontalSlideTab.setVisibility(View.GONE);
        }

        this.leftMenu = (LeftMenuScrollView)factory.inflate(R.layout.book_store_left_menu, null);
        
        this.rightMenu = (RightMenuScrollView)factory.inflate(R.layout.book_store_right_menu, null);
        
        // Must run before addLeftCenterRightView, which reads the isOnlyRightMenu value this call
        // sets.
        updateLeftMenuAndTitle(mainTitle, channelData);

        addLeftCenterRightView();
        
        // 书城开关
        if(SystemInfo.storeSwitch == 0)
        {
            // For store switch 0 the bottom frame and both tabs are hidden.
            FrameLayout frameLayoutBottom = (FrameLayout) findViewById(R.id.FrameLayoutBottom);
            if(frameLayoutBottom != null)
            {
                frameLayoutBottom.setVisibility(View.GONE);
            }

            channelTab.setVisibility(View.GONE);
            storeTopHorizontalSlideTab.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the scroll arrows for a bottom tab that shows four channels per screen, given the
     * leftmost visible index. Four or fewer channels get the arrow_position image on both sides.
     * Otherwise index 0 shows only the right arrow, a middle index both arrows, and the end only
     * the left. Example with 6 channels: index 0 gives right only, 1 gives both since 1+3 < 5, and
     * 2 gives left only since 2 ≥ 1.
     */
    public void currentScreenIndex(int left_channelIndex)
    {
        if (bottomChannelDatas != null && bottomChannelDatas.size() > 0)
        {
            int totalNumber = bottomChannelDatas.size();
            // 一屏显示4个频道
            int mScrollWidth = 4 - 1;

            Resources resources = getResources();

            Drawable leftArrowImage = resources.getDrawable(R.drawable.left_arrow);
            Drawable rightArrowImage = resources.getDrawable(R.drawable.right_arrow);

            Drawable arrowPositionImage = resources.getDrawable(R.drawable.arrow_position);
            
            ImageView leftArrowView = (ImageView)centerView.findViewById(R.id.leftArrow);
            ImageView rightArrowView = (ImageView)centerView.findViewById(R.id.rightArrow);
            
            if (totalNumber <= 4)
            {
                leftArrowView.setBackgroundDrawable(arrowPositionImage);
                rightArrowView.setBackgroundDrawable(arrowPositionImage);
            }
            else
            {
                if (left_channelIndex <= 0)
                {
                    leftArrowView.setBackgroundDrawable(arrowPositionImage);
                    rightArrowView.setBackgroundDrawable(rightArrowImage);
                }
                else if (left_channelIndex > 0 && (left_channelIndex + mScrollWidth) < (totalNumber - 1))
                {
                    leftArrowView.setBackgroundDrawable(leftArrowImage);
                    rightArrowView.setBackgroundDrawable(rightArrowImage);
                }
                else if (left_channelIndex >= (totalNumber - 4 - 1))
                {
                    leftArrowView.setBackgroundDrawable(leftArrowImage);
                    rightArrowView.setBackgroundDrawable(arrowPositionImage);
                }
            }
        }
        else
        {
            ImageView leftArrowView = (ImageView)centerView.findViewById(R.id.leftArrow);
            ImageView rightArrowView = (ImageView)centerView.findViewById(R.id.rightArrow);
            
            // With no bottom channels both arrow backgrounds are set to color 0, which is fully
            // transparent.
            leftArrowView.setBackgroundColor(0);
            rightArrowView.setBackgroundColor(0);
        }
    }
    
    /**
     * Scrolls the container back to offset leftMenuWidth, the position that shows the center view,
     * closing any open menu.
     */
    public void coverContentViewTouched()
    {
        this.webView.setCurrent_scrollView_offset(leftMenuWidth);
        this.webView.scrollIt(leftMenuWidth, false);
    }
    
    /**
     * Adds the covers when a menu opens and removes them when it closes.
     */
    public void showOrHiddenCover(boolean isToShowMenuNow)
    {
        if(isToShowMenuNow)
        {
            showCoverContentViewWhenShowMenu();
        }
        else
        {
            hiddenCoverContentViewWhenShowMenu();
        }
    }
    
    /**
     * The flag keeps the covers from being added twice, since Android rejects adding a view that
     * already has a parent.
     */
    public void showCoverContentViewWhenShowMenu()
    {
        if(goBackFromMenuViewVisible == false)
        {
            mainLayout.addView(this.goBackFromMenuView.getContentView());
            bottomFrameLayout.addView(this.goBackFromMenuBottomView.getContentView());
            goBackFromMenuViewVisible = true;
        }
    }
    
    /**
     * Removal is guarded the same way so the flag matches whether the covers are attached.
     */
    public void hiddenCoverContentViewWhenShowMenu()
    {
        if(goBackFromMenuViewVisible == true)
        {
            mainLayout.removeView(this.goBackFromMenuView.getContentView());
            bottomFrameLayout.removeView(this.goBackFromMenuBottomView.getContentView());
            goBackFromMenuViewVisible = false;
        }
    }

    /**
     * Only the left title button is handled; other button types are ignored.
     */
    @Override
    public void onClick(GuGuTitleView titleView, int buttonType)
    {
        // The left button, shown when the left menu has areas, opens it; the cover leads back.
        if (buttonType == GuGuTitleView.BUTTON_TYPE_LEFT)
        {
            // Offset 0 is the start of the container, where the left menu sits, and this scroll
            // passes true where the closing scrolls pass false.
            this.webView.setCurrent_scrollView_offset(0);
            this.webView.scrollIt(0, true);
        }
    }
    
    /**
     * Sets the title and rebuilds the left menu buttons from the children of subChannelData. With
     * two or more children one button per child is built and the left title button is shown. With
     * zero or one child isOnlyRightMenu becomes true and the menu is emptied. A null
     * subChannelData only updates the title and flag, leaving the old buttons.
     */
    private void updateLeftMenuAndTitle(String mainTitle, ObveLiaChannelData subChannelData)
    {
        String topTitle = mainTitle;
        int items = 0;
        if (subChannelData != null && subChannelData.getChildChannelCount() > current_leftMenu_item_selected_indx)
        {
        }
        
        if (subChannelData != null && subChannelData.getChildChannelCount() > 1)
        {
            isOnlyRightMenu = false;
            items = subChannelData.getChildChannelCount();
        }else
        {
            isOnlyRightMenu = true;
        }
        
        if (titleView != null)
        {
            titleView.setTitle(topTitle, 0, 0, false);
            titleView.setButtonVisible(1, isOnlyRightMenu ? false : true);
        }
        
        if (subChannelData != null)
        {
            Resources resources = getResources();
            LayoutInflater inflater = LayoutInflater.from(this);
            // Example: three children build three items, and the one at
            // current_leftMenu_item_selected_indx starts highlighted while the rest keep the
            // layout's background.
            final View[] leftMenuItems = new View[items];

            final Drawable normalImage = resources.getDrawable(R.drawable.left_menu_item_normal);
            final Drawable selectedImage = resources.getDrawable(R.drawable.left_menu_item_selected);

            final String _mainTitle = mainTitle;
            for (int i = 0; i < items; i++)
            {
                View item = inflater.inflate(R.layout.left_menu_item, null);
                
                Button button = (Button)item.findViewById(R.id.item_title_button);
                button.setHeight(topBarHeight);
                
                ObveLiaChannelData tempChannelData = subChannelData.getChildChannelData(i);
                String name = tempChannelData.getChannelName();
                final String tempChannelUrl = tempChannelData.getChannelUrl();
                
                button.setText(name);
                button.setTextSize(this.fontSize);
                
                if(current_leftMenu_item_selected_indx == i)
                {
                    button.setBackgroundDrawable(selectedImage);
                }
                leftMenuItems[i] = item;
                final int index = i;
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // A click on the already selected item does nothing. Otherwise every item
                        // is reset to normal, the new one is highlighted, and the cid is taken
                        // from its URL, whose page is then loaded.
                        if(current_leftMenu_item_selected_indx != index )
                        {
                            current_leftMenu_item_selected_indx = index;
                            
                            for(int j=0; j< leftMenuItems.length; j++)
                            {
                                Button tempButton = (Button)leftMenuItems[j].findViewById(R.id.item_title_button);
                                tempButton.setBackgroundDrawable(normalImage);
                                if(current_leftMenu_item_selected_indx == j)
                                {
                                    tempButton.setBackgroundDrawable(selectedImage);
                                }
                            }
                            if (ObveLiaMainActivity.this.titleView != null)
                            {
                                ObveLiaMainActivity.this.titleView.setTitle(_mainTitle, 0, 0, false);
                            }
                            SystemInfo.currentCid = getCidFromUrl(tempChannelUrl);
                            Logging.d(TAG, "button.setOnClickListener changeWebviewUrl(tempChannelUrl) ");                            
                            changeWebviewUrl(tempChannelUrl);
                        }
                    }
                });

                // 按下时高亮当前按钮，取消时恢复选中项
                button.setOnTouchListener(new View.OnTouchListener()
                {
                    
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires on release.
                    public boolean onTouch(View view, MotionEvent ev)
                    {
                       Button tempButton01 = (Button)view;
                       // Reads the selected item by index, so current_leftMenu_item_selected_indx
                       // must be below the number of items built.
                       Button nowButton = (Button)leftMenuItems[current_leftMenu_item_selected_indx].findViewById(R.id.item_title_button);
                       if (ev.getAction() == MotionEvent.ACTION_DOWN)
                       {
                           nowButton.setBackgroundDrawable(normalImage);
                           tempButton01.setBackgroundDrawable(selectedImage);
                       }
                       else if (ev.getAction() == MotionEvent.ACTION_CANCEL)
                       {
                           nowButton.setBackgroundDrawable(selectedImage);
                           tempButton01.setBackgroundDrawable(normalImage);
                       }
                       return false;
                    }
                });
            }
            ((ViewGroup)this.leftMenu.getChildAt(0)).removeAllViews();
            // The old buttons are removed from the menu's first child before the new ones are
            // added, sized by menu width and title bar height.
            leftMenu.addAllSubViews(leftMenuItems, leftMenuWidth, topBarHeight);
        }
    }
    
    /**
     * Opens GuGuAuthActivity with viewtype 0 through the static mainActivity, clearing activities
     * above it; exceptions are printed and ignored.
     */
    private void DoPluginLogin()
    {
        try
        {
            ObveLiaMainActivity.mainActivity.startActivity(new Intent(ObveLiaMainActivity.mainActivity.getApplicationContext(), GuGuAuthActivity.class)
                    .putExtra("viewtype", 0).setAction(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Puts the three views into scrollView in left, center, right order with the menu widths; the
     * web view offset is set to leftMenuWidth first so the center view shows.
     */
    private void addLeftCenterRightView()
    {
        this.webView.setCurrent_scrollView_offset(leftMenuWidth);
        this.webView.setLeftMenuSholdVisibile(isOnlyRightMenu ? false : true);
        View[] childView = {leftMenu, centerView, rightMenu};
        scrollView.addAllSubViews(childView, leftMenuWidth, rightMenuWidth);
    }
    
    /**
     * Closes the menu, records url as the web view's current page and refreshes it. A null or
     * empty url shows the network error tip instead. With no network the url is still recorded but
     * the tip replaces the refresh.
     */
    private void changeWebviewUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            this.webView.setCurrent_scrollView_offset(leftMenuWidth);
            this.webView.scrollIt(leftMenuWidth, false);
            this.webView.setCurrPageUrl(url);
            Logging.i(TAG, "url=" + url);
            if(!IflyHelper.isConnectNetwork(context)) 
            {
               sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
            }
            else
            {
                this.webView.Refresh(true, true);
            }
        }
        else 
        {
            sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
        }
    }

    /**
     * Fills the bottom tab once, when authenticated and the adapter is still empty, then scrolls
     * back to the center view. When isCMCCLogined is false, fee type is 0, the user is
     * authenticated and loginType is not 4, it starts the process's authentication.
     * isDoCMCCAuthenticate stays true only if that call returns true.
     */
    public void UpdateChannelData()
    {
        // 频道的处理
        if (bottomChannelDatas != null && SystemInfo.isAuthenticated)
        {
            // Requires channelAdapter to exist, which initData ensures when bottomChannelDatas is
            // non-empty.
            if (bottomChannelDatas.size() > 0 && channelAdapter.getCount() == 0)
            {
                channelAdapter.ResetChannels(bottomChannelDatas);
                channelTab.setAdapter(channelAdapter);
                this.channelTab.requestLayout();
                channelAdapter.notifyDataSetChanged();
            }
        }
        
        this.webView.setCurrent_scrollView_offset(leftMenuWidth);
        this.webView.scrollIt(webView.getCurrent_scrollView_offset(), false);

        if(!SystemInfo.isCMCCLogined)
        {
            if (mProcess != null && SystemInfo.pluginSupportFeeType == 0 && SystemInfo.isAuthenticated && SystemInfo.loginType != 4)
            {
                isDoCMCCAuthenticate = true;
                if(!mProcess.CMCCAuthenticate(false, true, false, false))
                {
                    isDoCMCCAuthenticate = false;
                }
            }
        }
        
    }
    
    /**
     * The static instance references are cleared only if they still point at this activity, so a
     * newer instance keeps its own; mProcess and mInterface are destroyed whenever they are
     * non-null.
     */
    @Override
    public void onDestroy()
    {
        if (mProcess != null)
            mProcess.Destroy();
        if (mInterface != null)
            mInterface.destroy();
        if (mainActivity == this)
        {
            mainActivity = null;
        }
        if (thisInstance == this)
            thisInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
    	// Ends page tracking before the superclass pause runs.
    	BookPageHelper.onEnd();
        super.onPause();
    }

    /**
     * Reports the visible page to BookPageHelper from currentChannelUrl. The bookshelf marker, the
     * purchase record URL and the store marker each map to a page, the store one through the
     * selected top channel's name; anything else counts as search. With no channel yet it reports
     * the store and records channel_of_store.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        BookPage.getInstance().init();
        if (!TextUtils.isEmpty(currentChannelUrl))
        {
            if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf"))
            {
                BookPageHelper.onClick("PAGE_BOOK_SHELF");
            }
            else if (currentChannelUrl.equalsIgnoreCase(VersionInfo.PLUGIN_PURCHASE_RECORD_URL))
            {
                BookPageHelper.onClick("PAGE_MINE");
            }
            else if (currentChannelUrl.equalsIgnoreCase("channel_of_store"))
            {
                // The lookup throws when the top list is null or the index is out of range; the
                // exception is only printed.
                try
                {
                    BookPageHelper.onClick(BookPageHelper.ids.get(storeTopChannelDatas.get(currentTopItemSelectedIndex).getChannelName()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                BookPageHelper.onClick("PAGE_BOOK_SEARCH");
            }
        }
        else
        {
            BookPageHelper.onClick(BookPageHelper.ids.get("书城"));
            currentChannelUrl = "channel_of_store";
        }
        
        /**
         * 启动推送服务，根据本地的存储决定是否开启。
         */
        SharedPreferences sPreferences = context.getSharedPreferences(
                "PushState", 0);
        // pushSwitch 1 starts PushService and 0, also the default when unset, stops it; any other
        // value leaves the service as it is.
        int pushSwitch = sPreferences.getInt("pushSwitch", 0);
        Intent intent_send = new Intent(this, PushService.class);
        if(pushSwitch == 1)
        {
            startService(intent_send);
        }
        else if(pushSwitch == 0)
        {
            stopService(intent_send);
        }
    }
    
    /**
     * Selects top channel channelIndex, resets the left menu to its first child, rebuilds menu and
     * title, and loads that child's page. Example: index 2 whose first child URL has cid=5 sets
     * currentCid to 5 and highlights tab 2. When the index is out of range or the channel has no
     * child, loadingUrl stays null and changeWebviewUrl shows the error tip.
     */
    public void topChannelButtonClicked(int channelIndex)
    {
        
        this.currentTopItemSelectedIndex = channelIndex;
        current_leftMenu_item_selected_indx = 0;
        String loadingUrl = null;
        if (storeTopChannelDatas != null && storeTopChannelDatas.size() > currentTopItemSelectedIndex)
        {
            ObveLiaChannelData channelData = storeTopChannelDatas.get(currentTopItemSelectedIndex);
            updateLeftMenuAndTitle(this.getString(R.string.main_activity_book_store), channelData);
            if (channelData != null && channelData.getChildChannelCount() > current_leftMenu_item_selected_indx)
            {
                ObveLiaChannelData leftMenuSelectedChannelData = channelData.getChildChannelData(current_leftMenu_item_selected_indx);
                if (leftMenuSelectedChannelData != null)
                {
                    loadingUrl = leftMenuSelectedChannelData.getChannelUrl();
                    SystemInfo.currentCid = this.getCidFromUrl(leftMenuSelectedChannelData.getChannelUrl());

                    storeTopChannelAdapter.updateView(channelIndex);
                }
            }
        }
        try
        {
            // The analytics id is looked up by channel name; a failure such as a null list is
            // printed and skipped.
            BookPageHelper.onClick(BookPageHelper.ids.get(storeTopChannelDatas.get(channelIndex).getChannelName()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        sendUITipMsg(MSG_SHOW_PTR_REFRESH);
        this.changeWebviewUrl(loadingUrl);
        // Set after the menu rebuild so the web view knows whether the left menu may open.
        this.webView.setLeftMenuSholdVisibile(isOnlyRightMenu ? false : true);
    }
    
    /**
     * Handles a bottom tab press and returns 1 on every path. The bookshelf marker clears
     * currentCid and builds the left menu from that channel's children. The store marker restores
     * the top tab, switches to the selected top channel and builds the menu from it. Any other URL
     * is only reported as search, and a null argument just makes the web view visible.
     */
    public int channelButtonClicked(ObveLiaChannelData _channelData)
    {
        this.webView.setVisibility(View.VISIBLE);
        
        if (_channelData != null)
        {
            currentChannelUrl = _channelData.getChannelUrl();
            
            String mainTitle = _channelData.getChannelName();
            
            if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf"))
            {
                 BookPageHelper.onClick("PAGE_BOOK_SHELF");
                //书架的处理
                 SystemInfo.currentCid = "";
                 updateLeftMenuAndTitle(mainTitle, _channelData);
                this.webView.setLeftMenuSholdVisibile(isOnlyRightMenu ? false : true);
                // Width and height -1 are MATCH_PARENT, so the web view fills its parent.
                ViewGroup.LayoutParams param = this.webView.getLayoutParams();
                param.width = -1;
                param.height = -1;
                this.webView.setLayoutParams(param);
            }
            else if (currentChannelUrl.equalsIgnoreCase("channel_of_store"))
            {
                //书城的处理
                if (storeTopChannelDatas != null && storeTopChannelDatas.size() > currentTopItemSelectedIndex)
                {
                    // Restores the skin's top tab height and shows the tab again.
                    topTabHeight = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_Height;
                    storeTopHorizontalSlideTab.setVisibility(View.VISIBLE);
                    storeTopHorizontalSlideTab.setOne_screen_item_count(storeTopChannelDatas.size());
                    ObveLiaChannelData channelData = storeTopChannelDatas.get(currentTopItemSelectedIndex);
                    mainTitle = this.getString(R.string.main_activity_book_store);
                    // From here the selected top store channel, not the pressed bottom entry,
                    // drives the title and the left menu.
                    _channelData = channelData;
                    if (channelData != null && channelData.getChildChannelCount() > current_leftMenu_item_selected_indx)
                    {
                        ObveLiaChannelData leftMenuSelectedChannelData = channelData.getChildChannelData(current_leftMenu_item_selected_indx);
                        if (leftMenuSelectedChannelData != null)
                        {
                            SystemInfo.currentCid = this.getCidFromUrl(leftMenuSelectedChannelData.getChannelUrl());
                        }
                    }
                    
                    // Created here when initData found no store channels and skipped creating it.
                    if(storeTopChannelAdapter == null)
                    {
                        storeTopChannelAdapter = new ChannelAdapterOfStoreTop(ObveLiaMainActivity.this.storeTopChannelDatas, this, storeTopHorizontalSlideTab);
                        storeTopChannelAdapter.setCurrentSelectedChannelName((storeTopChannelDatas.get(0)).getChannelName());
                        
                        storeTopHorizontalSlideTab.setAdapter(storeTopChannelAdapter);
                    }
                }
                
                try
                {
                    BookPageHelper.onClick(BookPageHelper.ids.get(storeTopChannelDatas.get(currentTopItemSelectedIndex).getChannelName()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                this.updateLeftMenuAndTitle(mainTitle, _channelData);
                this.webView.setLeftMenuSholdVisibile(isOnlyRightMenu ? false : true);
                ViewGroup.LayoutParams param = this.webView.getLayoutParams();
                param.width = -1;
                param.height = -1;
                this.webView.setLayoutParams(param);
                
                // A web view with no URL yet loads the selected top channel, but only with a
                // network.
                if(this.webView.getUrl() == null && IflyHelper.isConnectNetwork(context))
                {
                    topChannelButtonClicked(currentTopItemSelectedIndex);
                }

                // A stale channel cache triggers reauthentication, again only with a network.
                if(!RegHelper.hasFreshChannelCache() && IflyHelper.isConnectNetwork(context))
                {
                    mProcess.ObveLiaAuthenticate(false);
                }
            }
            else
            {
                BookPageHelper.onClick("PAGE_BOOK_SEARCH");
            }
        }
        
       return 1;     
    }

    /**
     * Returns the value after the first cid= up to the next &, or to the end. Example:
     * ...?cid=12&p=1 gives 12, and ...?cid=7 gives 7. Returns an empty string for null or empty
     * input, when cid= is absent, or when it starts at position 0, since the index must exceed 0.
     */
    public String getCidFromUrl(String url) {
        String cid = "";
        if (url != null && url.length() > 0) {
            int index = url.indexOf("cid=");
            if (index > 0) {
                String tempString = url.substring(index);
                int index2 = tempString.indexOf("&");
                // tempString begins with cid=, so the first = it contains is the one right after
                // cid.
                int index3 = tempString.indexOf("=");

                if (index2 > 0) {
                    cid = tempString.substring(index3 + 1, index2);
                } else {
                    cid = tempString.substring(index3 + 1, tempString.length());
                }
            }
        }
        return cid;
    }
    
    /**
     * Only posts MSG_WHAT_FOR_LOGIN to handler, so any thread may call it.
     */
    public void UpdateLoginState() 
    {
        Message msg = handler.obtainMessage();
        msg.what = MSG_WHAT_FOR_LOGIN;
        handler.sendMessage(msg);
    }
    

    /**
     * Clears isDoCMCCAuthenticate for every result, and a nonzero result shows the error tip. On
     * success it posts the channel fill message when the bottom adapter exists, else the login
     * message. For request type 101, timed as EVENT_MAIN_REQ_REG, it also closes the refresh
     * indicator and posts MSG_CLICK_TOP_CHANNEL. Both posts go to the same handler, so the channel
     * fill runs before the top channel reload.
     */
    @Override
    public void ProcessNotify(final ObveLiaCommonProcess theInstance, final int requestType, final int nResult)
    {
        isDoCMCCAuthenticate = false;
        Message msg;
        if (nResult != 0) 
        {
            sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
        }
        else
        {
            if (channelAdapter != null) 
            {
                msg = handler.obtainMessage();
                msg.what = MSG_WHAT_FOR_CHANNEL;
                handler.sendMessage(msg);
            }
            else 
            {
                msg = handler.obtainMessage();
                msg.what = MSG_WHAT_FOR_LOGIN;
                handler.sendMessage(msg);
            }
            if (requestType == 101) 
            {
                if (testFlag) 
                {
                    Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), 
                    		  "EVENT_MAIN_REQ_REG 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_REQ_REG"));
                }
                sendUITipMsg(MSG_CLOSE_PTR_REFRESH);
                msg = handler.obtainMessage();
                msg.what = MSG_CLICK_TOP_CHANNEL;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Page load callbacks passed to the web view in initData.
     */
    PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler()
    {
        // Closes the refresh indicator 500 ms after the page's script reports it has finished.
        public void onJSPageFinished(String url)
        {
            if (testFlag) 
            {
            	Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), 
            			  "EVENT_MAIN_PAGE_WEBVIEW 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_PAGE_WEBVIEW"));
            	Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), 
            			  "EVENT_MAIN_VIEW 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_VIEW"));
            }
            // 等待延时关闭
            Dispatch.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sendUITipMsg(MSG_CLOSE_PTR_REFRESH);
                }
            }, 500);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            sendUITipMsg(MSG_CLOSE_PTR_REFRESH);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Ends ckHome's wait as soon as any page starts loading, not when it finishes.
            webViewLoadFlag = true;
        }
    };
    
    private void showErrNetTip()
    {
        // Closes the refresh indicator first so it does not stay over the error layout.
        sendUITipMsg(MSG_CLOSE_PTR_REFRESH);
        if (mLayoutErrNet != null)
        {
            mLayoutErrNet.setVisibility(View.VISIBLE);
        }
        if (mLayoutErrNet2 != null)
        {
            mLayoutErrNet2.setVisibility(View.VISIBLE);
        }
    }

    private void closeErrNetTip()
    {
        if (mLayoutErrNet != null)
        {
            mLayoutErrNet.setVisibility(View.GONE);
        }
        if (mLayoutErrNet2 != null)
        {
            mLayoutErrNet2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Message each call, since Android does not allow one Message to be sent again
     * while still in use, and has Dispatch deliver it to mUIHandler after 10 ms.
     */
    private void sendUITipMsg(int msgWhat)
    {
        Message msg = new Message();
        msg.what = msgWhat;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 10, TAG, this.mUIHandler);
    }

    /**
     * Acts on the two error-tip codes; every other code, including the refresh ones, falls to the
     * empty default.
     */
    HandleListener mUIHandler = new HandleListener()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_SHOW_ERR_NET_TIP:
                showErrNetTip();
                break;
            case MSG_CLOSE_ERR_NET_TIP:
                closeErrNetTip();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Routes completed server requests by type when the result code is 0, after hiding the error
     * tip. An ERROR state shows the tip, and a completed request with a nonzero code does nothing.
     * Most branches need fileName, the local copy of the downloaded page.
     */
    @Override
    public void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType, byte[] data, int dataLen, String fileName, Header[] receivedHeaders)
    {
        switch (nNetworkState)
        {
        case COMPLETE:
            if (nResultCode == 0)
            {
                sendUITipMsg(MSG_CLOSE_ERR_NET_TIP);
                switch (requestType)
                {
                //充值
                case 121:
                    if(fileName != null)
                    {
                        // Logged-in users go straight to recharge; otherwise an authenticated user
                        // goes through the login download and an unauthenticated one to
                        // GuGuAuthActivity.
                        if(SystemInfo.isLogin())
                        {
                            Intent i = new Intent(this, GuGuRechargeActivity.class);
                            i.setAction(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        else
                        {
                            if (SystemInfo.isAuthenticated)
                            {
                                DoAuthenticate();
                            }
                            else
                            {
                                DoPluginLogin();
                            }
                        }
                    }
                break;
                //登录
                case 118:                     
                    if(fileName != null)
                    {
                        GuGuLoginActivity.start(this);
                    }
                break;
                //充值记录
                case 144:
                    if(fileName != null)
                    {
                        // The record page opens from its local file, while contenturl carries its
                        // remote URL.
                        startActivity(new Intent(this, GuGuBookDetailActivity.class)
                              .putExtra("contenturl", VersionInfo.PLUGIN_PAY_RECORD_URL)
                              .putExtra("contentfile", "file://"+fileName)
                              .putExtra("contentname", "充值记录")
                              .setAction(Intent.ACTION_VIEW)
                              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    break;
                //消费记录
                case 109:
                    if(fileName != null)
                    {
                        startActivity(new Intent(this, GuGuBookDetailActivity.class)
                              .putExtra("contenturl", VersionInfo.PLUGIN_PURCHASE_RECORD_URL)
                              .putExtra("contentfile", "file://"+fileName)
                              .putExtra("contentname", "消费记录")
                              .setAction(Intent.ACTION_VIEW)
                              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    break; 
                //评论
                case 105:
                    if(fileName != null)
                    {
                        String encodeChapterName = null;
                        try
                        {
                            // The chapter name is URL-encoded as UTF-8 and appended to the comment
                            // URL.
                            encodeChapterName = URLEncoder.encode(VersionInfo.PLUGIN_COMMENT_CHAPTERNAME, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(this, GuGuBookDetailActivity.class)
                        .putExtra("contenturl", VersionInfo.PLUGIN_COMMENT_URL + encodeChapterName)
                        .putExtra("contentfile", "file://"+fileName)
                        .putExtra("openNewPage", "false")
                        .setAction(Intent.ACTION_VIEW));
                    }
                    break; 
                    //反馈
                    case 142:
                        // Only posts the toast message; no fileName is needed.
                        this.handler.sendEmptyMessage(MSG_FEED_BACK_STATE);
                        break;
                    //下载网页
                    case 900:
                        {
                            Logging.d(TAG, "MSG_LOAD_WEB_URL Request_DownloadFile, main InterfaceNotify ");
                            if (fileName != null) {
                                // The pending request URL is moved into the context URL info once
                                // and then cleared, so a later download does not reuse it.
                                if (ServerInterface.currRequestUrl != null) {
                                    ServerInterface.setContextUrlInfo(this, ServerInterface.currRequestUrl, false);
                                    ServerInterface.currRequestUrl = null;
                                }
                                String url = "file://" + fileName;
                                this.handler.sendMessage(this.handler.obtainMessage(MSG_LOAD_WEB_URL, url));
     
                            }
                            break;
                        }
                        

                default:
                    break;
                }
            }
            break;
        case ERROR:
        {
            // Any network error shows the tip, whatever the request type.
            sendUITipMsg(MSG_SHOW_ERR_NET_TIP);
            break;
        }
        default:
            break;
        }
    }
}
