/*
 * Shows a web page inside the app: start or startForResult puts the address in the "url" extra,
 * and onCreate reads it, finds the views, installs the clients, then loads it. The WebViewClient
 * keeps http and https links in the WebView and hands other schemes to external apps. It also
 * drives the swipe-refresh spinner and toggles the error view, using connectivity at page start
 * and main-frame load errors. The WebChromeClient copies each page title into the header. Back
 * steps through WebView history before finishing, and the back button, close button and system
 * back all set RESULT_OK.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.view.GuGuOnReloadListener;

public class GuGuBrowserActivity extends GuGuBaseActivity implements View.OnClickListener {
	private static String TAG = GuGuBrowserActivity.class.getSimpleName();

	private TextView titleView;
	private View btnBack;
	private View btnClose;
	private WebView webView;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Starting address from the intent; swipe refresh and the reload listener both load this
	 * again, not the page currently shown.
	 */
	private String url;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, GuGuBrowserActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void startForResult(Fragment fragment, String url, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), GuGuBrowserActivity.class);
		intent.putExtra("url", url);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_browser);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		Logging.d(TAG, "URL:" + url);
		// Views must be found before initListener attaches to them, and the clients are set before
		// loadUrl so the first load already drives the spinner, title and error view.
		initView();

		initListener();

		webView.loadUrl(url);
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.titleNameTextView);
		btnBack = findViewById(R.id.img_back);
		btnClose = findViewById(R.id.btn_close);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		int[] colors = new int[] { getResources().getColor( R.color.theme_color)};
		swipeRefreshLayout.setColorSchemeColors(colors);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.loadUrl(url);
			}
		});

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
				// The parameter url shadows the field here; it is the link being followed.
				boolean handled = false;
				// Non-web schemes are handed to other apps
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logging.d(TAG, "No activity for URL:" + url);
					}
					handled = true;
				}
				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				swipeRefreshLayout.setRefreshing(true);
				// Connectivity is checked at each page start, so a reload with the network back
				// hides the error view again.
				if (IflyHelper.isConnectNetwork(context)) {
					hideErrorView();
				} else {
					showErrorView();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures show the error view, so a broken image or script inside
				// a loaded page leaves it visible.
				if (request.isForMainFrame()) {
					showErrorView();
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});

		setOnReloadListener(new GuGuOnReloadListener() {
			@Override
			public void onClickReload() {
				webView.loadUrl(url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Once the user has stepped back, the close button is shown so the whole page can be
			// left in one tap.
			if (webView.canGoBack()) {
				btnClose.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btn_close:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			btnClose.setVisibility(View.VISIBLE);
			webView.goBack();
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

}
