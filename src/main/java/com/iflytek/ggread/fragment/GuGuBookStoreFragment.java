/*
 * Builds the book store screen: a title, a refresh spinner, and tabs linked to a pager that holds
 * one browser page per channel supplied by a presenter. Channels are loaded in onViewCreated and
 * again when the base reload button is clicked. When they arrive, showChannels installs a new
 * adapter and links the tabs to the pager. While loading, the swipe layout is shown and spinning,
 * and it is hidden when loading ends; on error the base error view is shown. Selecting pager
 * positions 0 to 3 reports a page name to BookPageHelper.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.presenter.BookStoreChannelsPresenter;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.ObveLiaChannelData;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 书城主界面
 */
public class GuGuBookStoreFragment extends GuGuBaseFragment implements IBookStoreChannelsView, GuGuOnReloadListener {
    /**
     * Pager positions that onPageSelected maps to page names for BookPageHelper. A position above
     * 3 matches no case and reports nothing.
     */
    private static final int CHANNEL_RECOMMEND = 0;
    private static final int CHANNEL_MALE = 1;
    private static final int CHANNEL_FEMALE = 2;
    private static final int CHANNEL_CATEGORY = 3;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean isAdShow; // 广告是否正显示

    private SwipeRefreshLayout swipeRefreshLayout;
    private GuGuTitleView titleView;
    /**
     * Created when the field is initialized, with this fragment as its view, so it exists before
     * onViewCreated calls loadChannels.
     */
    private BookStoreChannelsPresenter channelsPresenter
            = new BookStoreChannelsPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_book_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setTitle(R.string.navigator_tab_text_bookstore);
            // Hides the title's button at index 1 on this screen.
            titleView.setButtonVisible(1, false);
        }
        // The tabs are found by the platform ID android.R.id.tabs, not by an app resource ID.
        tabLayout = (TabLayout) view.findViewById(android.R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progress_color));
        // The presenter drives this screen through showProgress, showChannels, showError and
        // hideProgress.
        channelsPresenter.loadChannels();
        // Makes the base error view's reload button call onClickReload below.
        setOnReloadListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case CHANNEL_RECOMMEND:
                        BookPageHelper.onClick("PAGE_BOOK_STORE");
                        break;
                    case CHANNEL_MALE:
                        BookPageHelper.onClick("PAGE_BOOK_MALE");
                        break;
                    case CHANNEL_FEMALE:
                        BookPageHelper.onClick("PAGE_BOOK_FEMALE");
                        break;
                    case CHANNEL_CATEGORY:
                        BookPageHelper.onClick("PAGE_BOOK_SORT");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void showChannels(List<ObveLiaChannelData> channels) {
        // A new adapter is built each time channels arrive. It uses the child fragment manager, so
        // the channel pages are nested inside this fragment. setupWithViewPager takes the tab
        // titles from getPageTitle.
        viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), channels));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showProgress() {
        // The swipe layout is used here only as a loading indicator: it is made visible and set
        // spinning. The spinner call is posted so it runs from the view's message queue after the
        // current pass.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        hideErrorView();
    }

    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
        // The layout is hidden completely once loading ends, not just stopped.
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showError(IflyException e) {
        showErrorView();
    }

    @Override
    public void hideError() {
        hideErrorView();
    }

    @Override
    public void onClickReload() {
        // Retrying simply loads the channels again; the presenter shows the progress and results.
        channelsPresenter.loadChannels();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 频道ViewPager适配器
     */
    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        /**
         * Caches pages by position with soft references. The garbage collector may clear a cached
         * page under memory pressure, and getItem then creates it again.
         */
        private SparseArray<SoftReference<Fragment>> mFragments = new SparseArray<>();
        private List<ObveLiaChannelData> mChannels;

        public ChannelPagerAdapter(FragmentManager fm, List<ObveLiaChannelData> channels) {
            super(fm);
            mChannels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null, tmpFragment = null;
            SoftReference<Fragment> tmpFragmentRef= mFragments.get(position);
            // A missing entry and a cleared reference both lead to creating a new page below.
            if (tmpFragmentRef != null) {
                tmpFragment = tmpFragmentRef.get();
            }

            if (tmpFragment == null) {
                // Each page is a browser fragment for its channel's URL. The new page is cached
                // under its position.
                fragment = GuGuBrowserFragment.newInstance(mChannels.get(position).getChannelUrl());
                mFragments.put(position,new SoftReference<>(fragment));
            }else{
                fragment = tmpFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // One page and one tab per channel.
            return mChannels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the channel name at the same position.
            return mChannels.get(position).getChannelName();
        }

        /**
         * Does not call the superclass, so pages that scroll out of range are not detached from
         * the fragment manager and keep their loaded web content.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁fragment

        }
    }


}
