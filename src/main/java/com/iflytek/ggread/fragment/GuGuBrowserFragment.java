/*
 * Shows a web page loaded from the URL given to newInstance and, next to it, a three-column grid
 * of cover items fetched by a block-content presenter. The web view reports when a page starts and
 * finishes loading, which drives the pull-to-refresh spinner, and reports network state, which
 * shows or hides the base error view. Pull-to-refresh and the base reload button both refresh the
 * web view. Presenter results replace the contents of mDatas, which the adapter shares, and the
 * adapter is notified on the UI thread. Tapping a cover opens the detail screen for its item ID.
 */
package com.iflytek.ggread.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.iflytek.business.migucontent.adapter.CoverItemsAdapter;
import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.business.migucontent.presenter.BlockContentPresenter;
import com.iflytek.business.migucontent.view.IBlockContentView;
import com.iflytek.business.migucontent.view.MiguBookDetailActivity_;
import com.iflytek.business.migucontent.view.OnItemClickListener;
import com.iflytek.ggread.R;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器Fragment
 */
public class GuGuBrowserFragment extends GuGuBaseFragment implements GuGuOnReloadListener ,IBlockContentView{

    /**
     * Argument key for the page URL. onViewCreated reads it back, so the fragment must be created
     * through newInstance; without arguments, getArguments() returns null.
     */
    private static final String KEY_URL = "URL";

    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomWebView webView;

    private RelativeLayout extraBlock;
    /**
     * Taken from the view in onViewCreated and used later to open the detail screen from grid
     * clicks.
     */
    private Context context;

    /**
     * The same list instance is handed to the adapter. setBookList changes it in place, so the
     * adapter sees the new items without being rebuilt.
     */
    private List<CoverItem> mDatas;
    private CoverItemsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    BlockContentPresenter blockPresenter=null;

    /**
     * Stores the URL in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static GuGuBrowserFragment newInstance(String url) {

        GuGuBrowserFragment fragment = new GuGuBrowserFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public GuGuBrowserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progress_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads through the custom web view. The spinner is turned off
                // again in onPageFinished.
                webView.Refresh(false,false);
            }
        });
        webView = (CustomWebView) view.findViewById(R.id.webView);
        // Page events drive the spinner: a page start hides the error view and turns the spinner
        // on, and a page finish turns it off.
        webView.setWebViewHandler(new PageLoadStateHandler(){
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
                hideErrorView();
                // Posted so that setRefreshing runs from the layout's message queue, after the
                // current pass.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        });
        // Network callbacks only switch the base error view on or off; the page itself is not
        // reloaded here.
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
        webView.loadUrl(getArguments().getString(KEY_URL));
        setOnReloadListener(this);


        //巨额补贴
        extraBlock= (RelativeLayout) view.findViewById(R.id.extra_block);
        // Even an empty listener makes the block clickable, so taps on it are consumed and do not
        // pass to views behind it.
        extraBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Must run before the adapter is built, because the adapter is given mDatas.
        initDatas();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        // A vertical staggered grid with three columns.
        StaggeredGridLayoutManager layoutManager =new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CoverItemsAdapter(view.getContext(),mDatas);
        mAdapter.setOnItemClickListener(new OnItemClickListener<CoverItem>() {
            @Override
            public void onItemClick(View v, CoverItem coverItem) {
               // Taps without an item are ignored.
               if(coverItem!=null){
                   MiguBookDetailActivity_.start(context,coverItem.getItemId());
               }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The fetch starts only after the adapter is attached, so setBookList always has an
        // adapter to notify.
        blockPresenter = new BlockContentPresenter(this);
        blockPresenter.getMiguBlockBookList();
    }

    private void initDatas(){
        mDatas = new ArrayList<>();
    }

    @Override
    public void onClickReload() {
        // A manual reload hides the error view, shows the spinner and refreshes the page.
        // onPageFinished clears the spinner.
        hideErrorView();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        webView.Refresh(false,false);
    }

    @Override
    public void setBookList(final List<CoverItem> items) {
        // Replaces the list contents in place rather than assigning a new list, keeping the
        // adapter's reference valid.
        mDatas.clear();
        mDatas.addAll(items);
        // Posted to the UI thread with no delay, so the adapter is notified there whichever thread
        // the presenter calls from.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRecyclerView.invalidate();
            }
        }, 0);
    }

    @Override
    public void onGetBookListFailed(IflyException e) {

    }
}
