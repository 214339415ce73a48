/*
 * Shows a full-width sheet anchored to the bottom, with an order summary above a
 * JavaScript-enabled WebView recharge page. The page is either the url extra or is built from a
 * token that TokenPresenter fetches for the login phone; its ITokenView callbacks show loading,
 * load the page or show the error view. The order summary is filled only when an OrderType extra
 * was passed, with price and balance strings chosen by the login user's carrier check. Back first
 * steps through WebView history, and every path that closes the sheet sets RESULT_OK.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.TokenPresenter;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.view.GuGuOnReloadListener;

public class GuGuMiGuRechargeActivity extends GuGuBaseActivity implements
		View.OnClickListener, ITokenView {

	private static String TAG = GuGuMiGuRechargeActivity.class.getSimpleName();
	private String url;
	private WebView webView;
	private View btnBack;
	private View btnClose;
	private TextView titleView;
	private TextView priceView;
	private TextView descView;
	private TextView balanceView;
	private OrderType orderType;

	/**
	 * The caller receives RESULT_OK from both the back and close paths.
	 */
	public static void startForResult(Activity activity, String url,
			OrderType orderType, int requestCode) {
		Intent intent = new Intent(activity, GuGuMiGuRechargeActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("orderType", orderType);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the sheet from the reader, whose MiGu balance is short; the page comes from the user's token. */
	public static void start(Context context) {
		context.startActivity(new Intent(context, GuGuMiGuRechargeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_migu_recharge);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// 弹出框宽度与屏幕同宽，贴底显示
		wlp.width = CommonUtils.getScreenWidth(context);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(wlp);
		url = getIntent().getStringExtra("url");
		orderType = getIntent().getParcelableExtra("orderType");
		Logging.d(TAG, "URL:" + url);
		initView();
		initListener();
		// With no url, the page comes from the token path; showTokenSuccessView then assigns url,
		// which the reload listener also uses.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			new TokenPresenter(this).getToken(SystemInfo.getLoginPhone());
		}
		// Opened from the reader there is no order type, only the recharge page.
		if (orderType == null) {
			return;
		}
		// Both the price and the local balance come from PayModel, in units chosen by
		// loginUserIsChinaMobile().
		if (SystemInfo.loginUserIsChinaMobile()) {
			priceView.setText(getString(R.string.price_migu,
					orderType.getPrice()));
			balanceView.setText(getString(R.string.recharge_balance_migu,
					new PayModel().getLocalBalanceMiGu()));
		} else {
			priceView.setText(getString(R.string.price_gugu,
					orderType.getPrice()));
			balanceView.setText(getString(R.string.recharge_balance_gugu,
					new PayModel().getLocalBalanceGuGu()));
		}

		descView.setText(orderType.getDescription());
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.titleNameTextView);
		btnBack = findViewById(R.id.img_back);
		btnClose = findViewById(R.id.btn_close);
		priceView = (TextView) findViewById(R.id.price);
		descView = (TextView) findViewById(R.id.price_desc);
		balanceView = (TextView) findViewById(R.id.balance);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 非 http/https 链接交给系统处理
				final boolean result;
				// Only http and https links stay in the WebView; any other scheme is handed to an
				// ACTION_VIEW intent, and returning true stops the WebView from loading it.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					result = false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					result = true;
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Checks connectivity as each page starts: online removes a stale error view,
				// offline shows it at once.
				if (IflyHelper.isConnectNetwork(context)) {
					hideErrorView();
				} else {
					showErrorView();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Any reported load error replaces the page with the error view; reload then loads
				// url again.
				showErrorView();
			}

		});

		setOnReloadListener(new GuGuOnReloadListener() {
			@Override
			public void onClickReload() {
				// Reads the url field at click time, so after a successful token fetch it reloads
				// the built page.
				webView.loadUrl(url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			if (webView.canGoBack()) {
				// Once the user has navigated inside the page, the close button appears so they
				// can leave in one tap instead of walking back through history.
				btnClose.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case R.id.btn_close:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void showTokenLoadingView() {
		showLoadingDialog(getString(R.string.get_recharge_page_url), false);
	}

	@Override
	public void showTokenSuccessView(String token) {
		// The page address is formed by appending the token to a fixed recharge address, and is
		// stored in url so reload reuses it.
		url = "http://wap.cmread.com/r/p/choosemoney.jsp?cm=M3710015&tokenid=" + token;
		webView.loadUrl(url);
	}

	@Override
	public void showTokenFailedView() {
		// A failed token fetch leaves url null, so the error view's reload would have no page to
		// load.
		showErrorView();
	}

	@Override
	public void hideTokenLoadingView() {
		hideLoadingDialog();
	}

	@Override
	public void onBackPressed() {
		// Matches the img_back button: step back in history, otherwise report RESULT_OK and close.
		if (webView.canGoBack()) {
			btnClose.setVisibility(View.VISIBLE);
			webView.goBack();
		} else {
			setResult(Activity.RESULT_OK);
			super.onBackPressed();
		}
	}

}
