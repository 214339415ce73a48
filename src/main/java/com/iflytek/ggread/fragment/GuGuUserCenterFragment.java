/*
 * Drives the user-center screen. It shows the login state, a recharge entry, a balance line and a
 * VIP expiry line, and routes taps to the login, recharge, record, about and feedback screens.
 * Presenters created in onViewCreated report back through the view interfaces this fragment
 * implements. Balance results are stored through PayModel before any view is touched, and account
 * results store an expiry time in VipConfig and then render it. A local broadcast receiver
 * refreshes login state and balance after login, recharge or purchase, and isServiceRegister makes
 * account info wait until VIP service registration has succeeded.
 */
package com.iflytek.ggread.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.config.VipConfig;
import com.iflytek.business.vipprivilege.presenter.AccountPresenter;
import com.iflytek.business.vipprivilege.presenter.VipTokenPresenter;
import com.iflytek.business.vipprivilege.view.IAccountView;
import com.iflytek.business.vipprivilege.view.ISerRegisterView;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuAboutActivity;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBrowserActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuRechargeActivity;
import com.iflytek.ggread.activity.GuGuUserAccountActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.BalancePresenter;
import com.iflytek.ggread.mvp.presenter.TokenPresenter;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.HttpUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;

/**
 * 咕咕阅读，我的界面
 */

public class GuGuUserCenterFragment extends GuGuBaseFragment implements View.OnClickListener, IBalanceView, ITokenView, IAccountView, ISerRegisterView {
    private ImageView imgRightArrow; // 右边的图片
    private RelativeLayout layoutAccount; // 账号的布局
    private TextView tvUserID; //用户id
    private Button btnLogin; //登录的按钮
    private TextView balanceMiGuView; //咪咕余额
    private RelativeLayout guguRechargeView;   //充值布局
    /**
     * Shown only while logged in; initView hides it first and changeLoginState then sets it on
     * every login change.
     */
    private View dividerRechargeMigu;
    private ImageView imgMineUserIcon;
    private TextView tvServiceTime;
    /**
     * Its registration outcome arrives in onVipSerRegisterSuccess or onVipSerRegisterFailed, which
     * set isServiceRegister.
     */
    private VipTokenPresenter vipTokenPresenter;
    /**
     * Answers through showMiGuBalance and showGuGuBalance.
     */
    private BalancePresenter balancePresenter;
    /**
     * Its results arrive through the showToken callbacks further down.
     */
    private TokenPresenter tokenPresenter;
    private AccountPresenter accountPresenter;
    /**
     * Written only by changeLoginState; when false, a tap on the account layout does nothing.
     */
    private boolean isToUserAccountActivity; //true：点击账户布局时启动账户页面
    /**
     * Set true only on registration success. While false, onResume and onActivityResult retry
     * registration instead of requesting account info.
     */
    private boolean isServiceRegister = false; //VIP服务是否注册成功

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.gugu_fragment_user_center, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener reads layoutAccount and btnLogin, which
        // initView assigns.
        initView(view);
        initListener(view);
        // Presenters are created after the views exist, since their callbacks write into those
        // views.
        balancePresenter = new BalancePresenter(this);
        tokenPresenter = new TokenPresenter(this);
        accountPresenter = new AccountPresenter(this);
        vipTokenPresenter = new VipTokenPresenter(this);
        // Registration is started at once; account info is only requested after the success
        // callback.
        vipTokenPresenter.registerVipSer();
        // A logged-out user has no balance to fetch; the login broadcast fetches it later.
        if (SystemInfo.isLogin()) {
            getBalance();
        }
    }

    private void getBalance() {
        balancePresenter.balanceMiGu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume because login or logout may have happened on another screen.
        changeLoginState(SystemInfo.isLogin());
        // Until registration succeeds, every resume retries it; after that, resumes only refresh
        // account info.
        if (!isServiceRegister) {
            vipTokenPresenter.registerVipSer();
        } else {
            updateAccountInfo();
        }
    }

    /**
     * 标签切换时会调用这个方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logging.d("UserFragment", "isVisibleToUser " + isVisibleToUser);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.LOGIN_SUCCESS");
        intentFilter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        intentFilter.addAction("com.iflytek.ggread.action.PURCHASE_SUCCESS");
        // Registered against the attach context and removed in onDetach, and both calls must use
        // this same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Field initializers run at construction, so the receiver already exists when onAttach
     * registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.LOGIN_SUCCESS":
                    // Flips the UI to logged-in directly from the broadcast, without re-reading
                    // SystemInfo.
                    changeLoginState(true);
                    getBalance();
                    break;
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    getBalance();
                    break;
                case "com.iflytek.ggread.action.PURCHASE_SUCCESS":
                    getBalance();
                    break;
            }
        }
    };

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while mActivity is still available.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        super.onDetach();
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        GuGuTitleView guGuTitleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (guGuTitleView != null) {
            guGuTitleView.setTitle(R.string.navigator_tab_text_user_center);
            guGuTitleView.setButtonVisible(1, false);
        }

        //账户信息
        imgRightArrow = (ImageView) view.findViewById(R.id.img_right_arrow);
        layoutAccount = (RelativeLayout) view.findViewById(R.id.layout_account);
        tvUserID = (TextView) view.findViewById(R.id.tv_userid);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        imgMineUserIcon = (ImageView) view.findViewById(R.id.img_mine_user_icon);

        //充值
        guguRechargeView = (RelativeLayout) view.findViewById(R.id.layout_pay);
        tvServiceTime = (TextView) view.findViewById(R.id.service_time_vip);
        dividerRechargeMigu = view.findViewById(R.id.divider_recharge_migu);
        balanceMiGuView = (TextView) view.findViewById(R.id.tv_balance_migu);

        // Starts hidden; the changeLoginState call below shows it again if a user is logged in.
        dividerRechargeMigu.setVisibility(View.GONE);

        changeLoginState(SystemInfo.isLogin());
        // Runs after changeLoginState; both may start a network check for the recharge entry's
        // visibility.
        updateRechageView();
    }

    /**
     * 更新充值布局是否可见
     */
    private void updateRechageView() {
        // A true flag hides the recharge entry at once with no network request.
        if (SystemInfo.LXYD_BUY) {
            guguRechargeView.setVisibility(View.GONE);
        } else {
            //网络请求不能在主线程执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread because this network call may not run on the main
                    // thread.
                    final boolean b = HttpUtil.getLXYDBuy();
                    Activity activity = getActivity();
                    // The fragment may have been detached before the reply arrives; then there is
                    // no activity to post to and the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guguRechargeView.setVisibility(b ? View.GONE : View.VISIBLE); //b:true:不可见,b:false 可见
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 初始化监听
     */
    private void initListener(View view) {
        //关于
        view.findViewById(R.id.layout_about).setOnClickListener(this);

        //意见反馈
        view.findViewById(R.id.layout_feed_back).setOnClickListener(this);

        //充值记录
        view.findViewById(R.id.layout_pay_history).setOnClickListener(this);

        //消费记录
        view.findViewById(R.id.layout_consume_history).setOnClickListener(this);

        //充值
        view.findViewById(R.id.layout_pay).setOnClickListener(this);
        // Clicks here are acted on only when isToUserAccountActivity is true.
        layoutAccount.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    /**
     * 修改登录状态
     *
     * @param isLogin true：已登录才显示右边图片,false:未登录
     */
    private void changeLoginState(boolean isLogin) {
        if (isLogin) {
            isToUserAccountActivity = true;
            layoutAccount.setSelected(false);
            if (imgRightArrow != null) {
                imgRightArrow.setVisibility(View.VISIBLE);
            }
            imgMineUserIcon.setImageResource(R.drawable.mine_icon_login);
            // Fills the username format string with the plugin user id.
            tvUserID.setText(getString(R.string.username, SystemInfo.pluginUserlID));
            tvUserID.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);

            //已登录显示分隔线
            dividerRechargeMigu.setVisibility(View.VISIBLE);

            //重新判断充值布局是否可见
            SystemInfo.LXYD_BUY = false;
            updateRechageView();
        } else {
            //未登录
            layoutAccount.setSelected(true);

            imgMineUserIcon.setImageResource(R.drawable.mine_icon_unlogin);
            isToUserAccountActivity = false;
            tvUserID.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            if (imgRightArrow != null) {
                imgRightArrow.setVisibility(View.INVISIBLE);
            }

            //未登录隐藏分隔线
            dividerRechargeMigu.setVisibility(View.GONE);

            //设置缺省值，显示充值布局
            SystemInfo.LXYD_BUY = false;
            guguRechargeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account:
                // A logged-out tap is ignored here; the separate login button covers that case.
                if (isToUserAccountActivity) {
                    GuGuUserAccountActivity.start(mActivity);
                }
                break;

            case R.id.btn_login:  //登录按下进入登陆页面
                GuGuLoginActivity.start(mActivity);
                break;

            case R.id.layout_pay:
                //登录方式检测
                if (SystemInfo.isLogin()) {
                    GuGuRechargeActivity.start(mActivity);
                } else {
                    //未登陆
                    GuGuLoginActivity.start(mActivity);
                }
                break;
            case R.id.layout_pay_history:
                if (!SystemInfo.isLogin()) {
                    GuGuLoginActivity.start(mActivity);
                } else {
                    // Opens the record page in the book-detail activity, passing the page URL and
                    // title as extras, with CLEAR_TOP so an existing instance on the stack is
                    // reused.
                    startActivity(
                            new Intent(mActivity, GuGuBookDetailActivity.class)
                                    .putExtra("contenturl", VersionInfo.PLUGIN_PAY_RECORD_URL)
                                    .putExtra("contentname", "充值记录")
                                    .setAction(Intent.ACTION_VIEW)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;

            case R.id.layout_consume_history:
                if (!SystemInfo.isLogin()) {
                    GuGuLoginActivity.start(mActivity);
                } else {
                    startActivity((
                            new Intent(mActivity, GuGuBookDetailActivity.class)
                                    .putExtra("contenturl", VersionInfo.PLUGIN_PURCHASE_RECORD_URL)
                                    .putExtra("contentname", "消费记录")
                                    .setAction(Intent.ACTION_VIEW)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
                }
                break;

            //关于
            case R.id.layout_about:
                GuGuAboutActivity.start(mActivity);
                break;

            //意见反馈
            case R.id.layout_feed_back:
                GuGuFeedBackActivity.start(mActivity);
                break;

            default:
                break;
        }
    }

    @Override
    public String getUserId_2() {
        // Returns the same plugin user id as getUsrId; each serves a different presenter
        // interface.
        return SystemInfo.pluginUserlID;
    }

    @Override
    public String getPhone() {
        // Reads the stored phone number from settings under a fixed key.
        String phone = IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
        return phone;
    }

    @Override
    public void showGuGuBalance(float balance) {
        // The balance is stored even if the fragment is detached; only the view update needs
        // isAdded.
        new PayModel().setLocalBalanceGuGu(balance);
        if (isAdded()) {
            // A zero balance on a "mobile" carrier hides recharge. Zero on any other carrier shows
            // it, and a balance of 5 shows it regardless of carrier.
            if (balance == 0 && loginUserIsChinaMobile()) {
                guguRechargeView.setVisibility(View.GONE);
            } else {
                guguRechargeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showMiGuBalance(float balance) {
        new PayModel().setLocalBalanceMiGu(balance);
        if (isAdded()) {
            // getString needs an attached fragment, hence the isAdded check above.
            balanceMiGuView.setText(getString(R.string.balance_migu, balance));
        }
    }

    /**
     * The progress and error callbacks have no visible effect on this screen.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(IflyException e) {
    }

    @Override
    public void hideError() {
    }

    @Override
    public void showTokenLoadingView() {
        showLoadingDialog(getString(R.string.get_recharge_page_url), false);
    }

    @Override
    public void showTokenSuccessView(String token) {
        // The token is appended to the recharge page URL. Request code 0 is the value
        // onActivityResult checks for.
        String url = "https://wap.cmread.com/r/p/choosemoney.jsp?cm=M3710015&tokenid=" + token;
        GuGuBrowserActivity.startForResult(this, url, 0);
    }

    @Override
    public void showTokenFailedView() {
    }

    @Override
    public void hideTokenLoadingView() {
        hideLoadingDialog();
    }

    /**
     * 当前登录用户是否是中国移动用户
     */
    private boolean loginUserIsChinaMobile() {
        String carrier = IflySetting.getInstance().getString("carrier");
        // Comparing from the literal side makes a missing carrier value yield false instead of
        // throwing.
        return "mobile".equals(carrier);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each hide or show broadcasts the current playing state so that local listeners can
        // resync.
        Intent playingIntent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        playingIntent.putExtra("isPlaying", ConstantConfigs.isPlaying);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(playingIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK return from the request-code-0 browser page that
        // showTokenSuccessView starts.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 请求咪咕余额
            getBalance();
            // Same order as onResume: finish registration first, otherwise refresh account info.
            if (!isServiceRegister) {
                vipTokenPresenter.registerVipSer();
            } else {
                updateAccountInfo();
            }
        }
    }

    /**
     * 请求账户信息
     */
    private void updateAccountInfo() {
        // When logged out, nothing is requested and the expiry text is left as it was.
        if (SystemInfo.isLogin()) {
            accountPresenter.getAccountInfo();
            // The prompt text shows until onGetAccountInfoSuccess replaces it with the stored
            // expiry.
            tvServiceTime.setText(getString(R.string.open_vip_service));
        }
    }

    @Override
    public void onGetAccountInfoSuccess(AccountInfo accountInfo) {
        // A null result keeps the previously stored expiry, which is still rendered below.
        if (accountInfo != null) {
            VipConfig.setVipExpirationTime(accountInfo.getExpirationTime());
        }
        // Rendering is posted to the UI thread with zero delay, so it runs there whichever thread
        // delivered this callback.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the post runs; getString would then
                // fail.
                if (!isAdded()) {
                    return;
                }
                String date = VipConfig.getVipExpirationTimeStr();
                // A null or empty expiry shows the prompt to open VIP service; otherwise the date
                // fills the expiry format string.
                if (date == null || date.length() == 0) {
                    tvServiceTime.setText(getString(R.string.open_vip_service));
                } else {
                    tvServiceTime.setText(getString(R.string.expiration_time, date));
                }
            }
        }, 0);
    }

    @Override
    public void onGetAccountInfoFailed(IflyException error) {
        // do nothing
    }

    @Override
    public String getUsrId() {
        return  SystemInfo.pluginUserlID;
    }

    @Override
    public void onVipSerRegisterSuccess (){
        isServiceRegister = true;
        // Account info can be requested only now, once registration has succeeded.
        updateAccountInfo();
    }

    @Override
    public void onVipSerRegisterFailed (IflyException iflyException){
        // Left false, so the next onResume or successful recharge return retries registration.
        isServiceRegister = false;
    }
}
