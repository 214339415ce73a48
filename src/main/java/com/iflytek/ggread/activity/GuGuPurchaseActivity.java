/*
 * Shows a bottom-anchored purchase sheet for a book chapter, with up to four order types passed in
 * by the caller and a web view loaded from intent extras. A buy click stores the chosen OrderType
 * and compares its price with userCoins. With enough coins it asks OrderCreationPresenter for an
 * order, and that callback opens a confirm dialog that passes the order id to
 * OrderConfirmPresenter; otherwise it routes to login or a recharge screen. The balance starts
 * from PayModel's local cache and is replaced by BalancePresenter callbacks, which run again after
 * a recharge broadcast or a successful recharge result.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.BalancePresenter;
import com.iflytek.ggread.mvp.presenter.OrderConfirmPresenter;
import com.iflytek.ggread.mvp.presenter.OrderCreationPresenter;
import com.iflytek.ggread.mvp.presenter.TokenPresenter;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.mvp.view.IOrderConfirmView;
import com.iflytek.ggread.mvp.view.IOrderCreationView;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.setting.IflySetting;
import com.obvelia.CustomWebView;

import java.util.ArrayList;

public class GuGuPurchaseActivity extends GuGuBaseActivity implements CustomWebView.CustomWebViewDelegate, View.OnClickListener, IOrderCreationView, IOrderConfirmView, IBalanceView, ITokenView {

    private static final String TAG = GuGuPurchaseActivity.class
            .getSimpleName();

    private CustomWebView webView;

    private BalancePresenter presenter;

    private OrderCreationPresenter orderCreationPresenter;

    private OrderConfirmPresenter orderConfirmPresenter;

    /**
     * Balance that createOrder checks prices against; it holds the cached local value until
     * showGuGuBalance or showMiGuBalance replaces it.
     */
    private float userCoins;

    private TextView balanceView;

    /**
     * Set by onClick before createOrder runs and read later by showConfirmView and
     * showTokenSuccessView, so those callbacks depend on a buy click having happened first.
     */
    private OrderType selectedOrderType;

    private String bookId;
    private String chapterIndex;

    /**
     * The first four entries map, by position, to the four buy buttons; onCreate and onClick must
     * keep the same index-to-button order.
     */
    private ArrayList<OrderType> orderTypes;

    /**
     * Launches the sheet for a result with the book, chapter and order types as extras; the caller
     * gets RESULT_OK after a confirmed purchase or RESULT_CANCELED from the cancel button. The
     * enter animation pairs with the exit animation used on close.
     */
    public static void startForResult(Activity activity, int requestCode,
                                      String bookId, String chapIndex, ArrayList<OrderType> orderTypes) {
        Intent intent = new Intent(activity, GuGuPurchaseActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterIndex", chapIndex);
        intent.putParcelableArrayListExtra("orderTypes", orderTypes);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.purchase_dialog_bottom_enter, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_purchase);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Stretching the window to the full screen width and pinning it to the bottom makes it
        // appear as a bottom sheet.
        params.width = CommonUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        presenter = new BalancePresenter(this);
        orderCreationPresenter = new OrderCreationPresenter(this);
        orderConfirmPresenter = new OrderConfirmPresenter(this);
        tokenPresenter = new TokenPresenter(this);
        bookId = getIntent().getStringExtra("bookId");
        chapterIndex = getIntent().getStringExtra("chapterIndex");
        orderTypes = getIntent().getParcelableArrayListExtra("orderTypes");
        RelativeLayout btnBuy1 = (RelativeLayout) findViewById(R.id.btn_buy_one);
        RelativeLayout btnBuy2 = (RelativeLayout) findViewById(R.id.btn_buy_ten);
        RelativeLayout btnBuy3 = (RelativeLayout) findViewById(R.id.btn_buy_fifty);
        RelativeLayout btnBuy4 = (RelativeLayout) findViewById(R.id.btn_buy_one_hundred);
        // All four buttons start hidden; the size checks below reveal one button per available
        // order type, so a list of two shows only the first two.
        btnBuy1.setVisibility(View.GONE);
        btnBuy2.setVisibility(View.GONE);
        btnBuy3.setVisibility(View.GONE);
        btnBuy4.setVisibility(View.GONE);
        btnBuy1.setOnClickListener(this);
        btnBuy2.setOnClickListener(this);
        btnBuy3.setOnClickListener(this);
        btnBuy4.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        // The cached balance source follows the account type; the same loginUserIsChinaMobile test
        // later chooses balance strings, price strings, presenter calls and the channel code, so
        // they all take the same side for one account.
        if (SystemInfo.loginUserIsChinaMobile()) {
            userCoins = new PayModel().getLocalBalanceMiGu();
        } else {
            userCoins = new PayModel().getLocalBalanceGuGu();
        }

        // Reads the chapterIndex extra again from the extras bundle, giving the same value as the
        // intent read above.
        chapterIndex = bundle.getString("chapterIndex");

        webView = (CustomWebView) findViewById(R.id.webView);
        if (webView != null) {
            webView.initCustomData(this);
            webView.SetDelegate(this);

            // Only the literal "false", in any letter case, turns off openNewPage; a missing extra
            // leaves the web view's own value.
            String openNewPage = bundle.getString("openNewPage");
            if (openNewPage != null && openNewPage.equalsIgnoreCase("false")) {
                webView.openNewPage = false;
            }

            webView.pageParam = bundle.getString("pageparam");

            String pageUrl = bundle.getString("contentfile");
            webView.loadUrl(pageUrl);
        }
        balanceView = (TextView) findViewById(R.id.tv_balance);
        if (SystemInfo.loginUserIsChinaMobile()) {
            balanceView.setText(getString(R.string.order_balance_migu, userCoins));
        } else {
            balanceView.setText(getString(R.string.order_balance_gugu, userCoins));
        }
        // Each block fills the price and description of one button from the order type at that
        // index; e.g. three order types fill and show the first three buttons and leave the fourth
        // hidden.
        if (orderTypes.size() > 0) {
            OrderType orderType = orderTypes.get(0);
            String priceTip;
            if (SystemInfo.loginUserIsChinaMobile()) {
                priceTip = getString(R.string.order_price_migu, orderType.getPrice());
            } else {
                priceTip = getString(R.string.order_price_gugu, orderType.getPrice());
            }
            ((TextView) findViewById(R.id.tv_price_one)).setText(priceTip);
            ((TextView) findViewById(R.id.tv_buy_one_desc)).setText(orderType.getDescription());
            btnBuy1.setVisibility(View.VISIBLE);
        }
        if (orderTypes.size() > 1) {
            OrderType orderType = orderTypes.get(1);
            String priceTip;
            if (SystemInfo.loginUserIsChinaMobile()) {
                priceTip = getString(R.string.order_price_migu, orderType.getPrice());
            } else {
                priceTip = getString(R.string.order_price_gugu, orderType.getPrice());
            }
            ((TextView) findViewById(R.id.tv_price_ten)).setText(priceTip);
            ((TextView) findViewById(R.id.tv_price_ten_desc)).setText(orderType.getDescription());
            btnBuy2.setVisibility(View.VISIBLE);
        }
        if (orderTypes.size() > 2) {
            OrderType orderType = orderTypes.get(2);
            String priceTip;
            if (SystemInfo.loginUserIsChinaMobile()) {
                priceTip = getString(R.string.order_price_migu, orderType.getPrice());
            } else {
                priceTip = getString(R.string.order_price_gugu, orderType.getPrice());
            }
            ((TextView) findViewById(R.id.tv_price_fifty)).setText(priceTip);
            ((TextView) findViewById(R.id.tv_price_fifty_desc)).setText(orderType.getDescription());
            btnBuy3.setVisibility(View.VISIBLE);
        }
        if (orderTypes.size() > 3) {
            OrderType orderType = orderTypes.get(3);
            String priceTip;
            if (SystemInfo.loginUserIsChinaMobile()) {
                priceTip = getString(R.string.order_price_migu, orderType.getPrice());
            } else {
                priceTip = getString(R.string.order_price_gugu, orderType.getPrice());
            }
            ((TextView) findViewById(R.id.tv_price_one_hundred)).setText(priceTip);
            ((TextView) findViewById(R.id.tv_price_one_hundred_desc)).setText(orderType.getDescription());
            btnBuy4.setVisibility(View.VISIBLE);
        }
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so a recharge finished elsewhere
        // refreshes this sheet's balance while it is alive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // Requests a fresh balance right away; the cached value shown above is replaced when the
        // presenter calls back.
        getBalance();
    }

    /**
     * Event type 1 from the web page closes the sheet without setting a result; other event types
     * are ignored.
     */
    @Override
    public void CustomWebViewEvent(CustomWebView webView, int eventType) {
        switch (eventType) {
            case 1:
                finish();
                break;
        }
    }

    /**
     * The result arrives later through showMiGuBalance or showGuGuBalance, which update both
     * userCoins and the balance label.
     */
    private void getBalance() {
        if (SystemInfo.loginUserIsChinaMobile()) {
            presenter.balanceMiGu();
        } else {
            presenter.balanceGuGu();
        }
    }

    /**
     * Back is consumed and sent to the page's goBack script when the web view reports it cannot go
     * back; otherwise the default key handling runs, as it does for every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Let the page handle back navigation when the web view has no history
                if (!webView.canGoBack) {
                    webView.loadUrl("javascript:goBack()");
                    bRet = true;
                } else {
                    bRet = super.onKeyDown(keyCode, event);
                }
            }
            break;
            default:
                bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * @return the webView
     */
    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * @param webView the webView to set
     */
    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * Each buy button selects the order type at its fixed index before creating the order; cancel
     * returns RESULT_CANCELED with the exit animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_one:
                selectedOrderType = orderTypes.get(0);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_ten:
                selectedOrderType = orderTypes.get(1);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_fifty:
                selectedOrderType = orderTypes.get(2);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_one_hundred:
                selectedOrderType = orderTypes.get(3);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, R.anim.purchase_dialog_bottom_exit);
                break;
        }
    }

    /**
     * Prices strictly above userCoins take the top-up path: e.g. price 50 with 30.5 coins goes to
     * login or recharge, while price 30.5 with 30.5 coins goes on to order creation. The price
     * comes from selectedOrderType and the type code from the argument, and onClick passes the
     * same object as both.
     */
    private void createOrder(OrderType orderType) {
        if (selectedOrderType.getPrice() > userCoins) {
            // A logged-out user is sent to login; a logged-in loginUserIsChinaMobile account
            // requests a token so a recharge page can be opened, while other accounts open
            // GuGuRechargeActivity directly.
            if (SystemInfo.isLogin()) {
                if (SystemInfo.loginUserIsChinaMobile()) {
                    tokenPresenter.getToken(IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM"));
                } else {

                    GuGuRechargeActivity.start(context);
                }
            } else {
                GuGuLoginActivity.start((Activity) context);
            }
        } else {
            // The first argument is a channel code, "2" on the loginUserIsChinaMobile path and "1"
            // otherwise; showConfirmView sends the same code to confirmOrder, so the two must
            // match.
            if (SystemInfo.loginUserIsChinaMobile()) {
                orderCreationPresenter.createOrder("2",
                        SystemInfo.pluginUserlID, SystemInfo.getLoginPhone(),
                        bookId, chapterIndex, orderType.getType());
            } else {
                orderCreationPresenter.createOrder("1",
                        SystemInfo.pluginUserlID, SystemInfo.getLoginPhone(),
                        bookId, chapterIndex, orderType.getType());
            }
        }
    }

    /**
     * Called back by the order creation flow with the new order id; the positive listener keeps
     * that id, so confirming pays exactly this order. Cancel only dismisses, leaving the order
     * unconfirmed and the sheet open.
     */
    @Override
    public void showConfirmView(final String orderId) {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.confirm_order_tip);
        String message;
        if (SystemInfo.loginUserIsChinaMobile()) {
            message = getString(R.string.confirm_order_message_migu,
                    selectedOrderType.getDescription(),
                    selectedOrderType.getPrice());
        } else {
            message = getString(R.string.confirm_order_message_gugu,
                    selectedOrderType.getDescription(),
                    selectedOrderType.getPrice());
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.alert_purchase,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (SystemInfo.loginUserIsChinaMobile()) {
                            orderConfirmPresenter.confirmOrder("2", orderId);
                        } else {
                            orderConfirmPresenter.confirmOrder("1", orderId);
                        }
                    }
                });
        dialog.setNegativeButton(R.string.alert_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setHighlight(0);
        dialog.show();
    }

    @Override
    public void showCreationFailedView() {
        ToastUtil.showToast(R.string.order_create_failed);
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.order_submitting, false);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(IflyException e) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void showConfirmProgress() {
        showLoadingDialog(R.string.order_paying, false);
    }

    /**
     * The local PURCHASE_SUCCESS broadcast lets other registered components react, in addition to
     * the caller receiving RESULT_OK.
     */
    @Override
    public void showConfirmSuccessView() {
        setResult(RESULT_OK);
        Intent intent = new Intent("com.iflytek.ggread.action.PURCHASE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.purchase_dialog_bottom_exit);
    }

    @Override
    public void showConfirmFailedView(IflyException e) {
        ToastUtil.showToast(R.string.order_confirm_failed);
    }

    /**
     * An empty body means the default back press never finishes the sheet; it closes through
     * cancel, web event 1 or a confirmed purchase.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public String getUserId_2() {
        return SystemInfo.pluginUserlID;
    }

    /**
     * Reads the same stored phone setting that createOrder passes to the token request.
     */
    @Override
    public String getPhone() {
        return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
    }

    /**
     * Both balance callbacks overwrite userCoins, so the next createOrder check uses the
     * presenter's value rather than the cached one.
     */
    @Override
    public void showGuGuBalance(float balance) {
        userCoins = balance;
        balanceView.setText(getString(R.string.order_balance_gugu, balance));
    }

    @Override
    public void showMiGuBalance(float balance) {
        userCoins = balance;
        balanceView.setText(getString(R.string.order_balance_migu, balance));
    }

    /**
     * Refreshes the balance on the recharge-success action, the only action the filter admits.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    getBalance();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Created in onCreate; used only on the low-balance path of a loginUserIsChinaMobile account.
     */
    TokenPresenter tokenPresenter;

    @Override
    public void showTokenLoadingView() {
        showLoadingDialog(getString(R.string.get_recharge_page_url), false);
    }

    /**
     * Appends the token to a fixed recharge page address and opens the recharge activity for a
     * result with request code 0 and the selected order type; onActivityResult refreshes the
     * balance when it returns RESULT_OK.
     */
    @Override
    public void showTokenSuccessView(String token) {
        String url = "http://wap.cmread.com/r/p/choosemoney.jsp?cm=M3710015&tokenid=" + token;
        GuGuMiGuRechargeActivity.startForResult(this, url, selectedOrderType, 0);
    }

    @Override
    public void showTokenFailedView() {
    }

    @Override
    public void hideTokenLoadingView() {
        hideLoadingDialog();
    }

    /**
     * Request code 0 matches the one passed in showTokenSuccessView; other codes and non-OK
     * results leave the balance unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    getBalance();
                }
                break;
        }
    }
}
