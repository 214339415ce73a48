/*
 * Shows a web page with pull-to-refresh, a title bar that follows the page's title, and an error
 * view driven by network state. Callers open it through start, which puts the URL under the
 * "weburl" extra that onCreate reads back and loads into the CustomWebView. Both a pull gesture
 * and the reload button turn the swipe spinner on and reload the page. The page-load handler turns
 * the spinner on when a page starts and off when it finishes. The handler and listeners all use
 * the view fields that onCreate assigns.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.WebView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;

public class GuGuWebViewActivity extends GuGuBaseActivity implements GuGuOnReloadListener{

    private final static String TAG = GuGuWebViewActivity.class.getSimpleName();

    private GuGuTitleView titleView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private CustomWebView customWebView;

    /**
     * Starts empty and is replaced in onCreate by the intent extra, which is null if the activity
     * was started without the "weburl" key.
     */
    private String webUrl = "";

    /**
     * The "weburl" key must match the one onCreate reads.
     */
    public static void start(Context activity, String weburl){
        Intent intent = new Intent(activity, GuGuWebViewActivity.class);
        intent.putExtra("weburl", weburl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        showMenuAudioBt();

        titleView = (GuGuTitleView) findViewById(R.id.titleView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progress_color));
        // A pull reloads through the web view; the spinner the gesture shows is cleared later by
        // onPageFinished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                customWebView.Refresh(false, false);
            }
        });

        // This is assigned after the refresh listener is registered, which works because that
        // listener only reads the field when the user pulls.
        customWebView = (CustomWebView) findViewById(R.id.webView);

        webUrl = getIntent().getStringExtra("weburl");
        customWebView.loadUrl(webUrl);
        setOnReloadListener(this);
        customWebView.setWebViewHandler(mPageLoadStateHandler);

        // Connection callbacks show or hide the error view. onPageStarted also hides it, so a new
        // load clears an error left from an earlier failure.
        customWebView.setNetStateListener(new NetworkStateListener() {
            @Override
            public void onErrConnection(int errState) {
                showErrorView();
            }

            @Override
            public void onOkConnection() {
                hideErrorView();
            }
        });
    }

    @Override
    public void onClickReload() {
        hideErrorView();
        swipeRefreshLayout.setRefreshing(true);
        customWebView.Refresh(false, true);
    }

    PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler() {
        @Override
        public void onJSPageFinished(String s) {
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // The spinner is posted to the view's queue rather than set directly, because the
            // first page starts loading during onCreate, before the layout has been drawn.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            hideErrorView();
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            // Empty titles are skipped, so the bar keeps its last title.
            if(!TextUtils.isEmpty(s) && null != titleView){
                titleView.setTitle(s);
            }
        }
    };

}
