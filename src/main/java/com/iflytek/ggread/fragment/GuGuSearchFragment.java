/*
 * Shows a search page in a custom web view loaded from the URL given to newInstance, under a title
 * set to "搜索". Page start and finish events turn the pull-to-refresh spinner on and off, network
 * callbacks show or hide the base error view, and both pull-to-refresh and the base reload button
 * refresh the page. Whenever the fragment is hidden or shown, it broadcasts the current playing
 * flag locally.
 */
package com.iflytek.ggread.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;

/**
 * 搜索界面
 */
public class GuGuSearchFragment extends GuGuBaseFragment implements GuGuOnReloadListener {

    /**
     * Argument key for the search page URL. It is written in newInstance and read in
     * onViewCreated, so the fragment must be created through newInstance.
     */
    private static final String KEY_URL = "URL";


    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomWebView webView;

    private GuGuTitleView titleView;

    /**
     * The URL is kept in the arguments so it is restored if Android recreates the fragment.
     */
    public static GuGuSearchFragment newInstance(String url) {

        GuGuSearchFragment fragment = new GuGuSearchFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sent on both hide and show, carrying the global playing flag under "isPlaying".
        Intent intent2 = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        intent2.putExtra("isPlaying", ConstantConfigs.isPlaying);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public GuGuSearchFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (titleView != null) {
            // Hides the title's button at index 1 and sets the fixed title text.
            titleView.setButtonVisible(1, false);
            titleView.setTitle("搜索");
        }
        // Uses the base fragment's helper to show the audio menu button.
        showMenuAudioBt();
        webView = (CustomWebView) view.findViewById(R.id.webView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progress_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the page; onPageFinished turns the spinner off.
                webView.Refresh(false,false);
            }
        });
        webView = (CustomWebView) view.findViewById(R.id.webView);
        webView.loadUrl(getArguments().getString(KEY_URL));

        setOnReloadListener(this);
        // A page start posts the spinner on and hides the error view; a page finish turns the
        // spinner off.
        PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler(){

            @Override
            public void onJSPageFinished(String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Posted so that setRefreshing runs from the layout's message queue, after the
                // current pass.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                hideErrorView();
            }
        };
        webView.setWebViewHandler(mPageLoadStateHandler);
        // Network callbacks only switch the base error view on or off.
        webView.setNetStateListener(new NetworkStateListener() {
            @Override
            public void onErrConnection(int err) {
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
        // Here the spinner is turned on directly rather than posted. The refresh passes true as
        // its second flag, whereas pull-to-refresh passes false.
        swipeRefreshLayout.setRefreshing(true);
        webView.Refresh(false,true);
    }
}
