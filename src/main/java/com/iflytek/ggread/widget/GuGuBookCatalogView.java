/*
 * Builds and drives the in-reader table-of-contents panel: an expandable chapter list split into
 * groups of PER_GROUP_COUNT, a bookmark list, and a button that caches chapters from the current
 * one onward. setCatalog must run before updateViewWithData, because it fills chapters, the group
 * list and the expand position that updateViewWithData uses. Tapping a chapter goes through read,
 * which opens chapters BookManager reports as free and sends the others to login or to the order
 * check. Caching takes one of two paths. Book source 1 goes chapter by chapter through
 * DownloadChapterPresenter, whose showDownloadSuccessView requests the next chapter; other books
 * go through BookDownloadManager's catalog and chapter listeners, whose results reach the views as
 * messages handled by mUIHandler.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ICatalogDownloadListener;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.presenter.DownloadChapterPresenter;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.GuGuOnReloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录展示
 * 
 */
public class GuGuBookCatalogView
		implements GuGuTitleView.OnTitleViewClickListener, IDownloadChapterView {

	/**
	 * Used as the log tag and as the tag passed to Dispatch with every download message.
	 */
	protected final static String TAG = GuGuBookCatalogView.class
			.getSimpleName();
	/**
	 * Name given to the placeholder chapters that initParam creates before real catalog entries
	 * replace them.
	 */
	private static final String CONST_STR_UNINIT = "UNINIT";
	private ExpandAdapter adapter;
	/**
	 * Full chapter list for the book. Position i is expected to hold chapter index i + 1, and
	 * updateChaptersCacheData and isFollowChaptersDownComplete both index it that way.
	 */
	private List<Chapter> chapters; // 章节目录
	/**
	 * Group and child position of selectedChapterIndex, computed by initDataWithPartData. Either
	 * one staying at -1 makes updateViewWithData skip expanding and selecting.
	 */
	private int currentExpandGroupIndex = -1;
	private int currentExpandGroupChildIndex = -1;
	/**
	 * false shows the catalog tab and true shows the bookmark tab. The two tab listeners flip it,
	 * and setCurrentSelectedStatus applies it to the views.
	 */
	private boolean currentSelectedIsBookmark;
	private Context context;
	public View contentView;
	/**
	 * ExpandAdapter is given this same list instance, so clearing and refilling it in
	 * initDataWithPartData changes what the adapter shows.
	 */
	private List<GroupViewHolder> listCatalogData = new ArrayList<GuGuBookCatalogView.GroupViewHolder>();
	private ExpandableListView listView;
	private RelativeLayout catalogDownloadView;
	/**
	 * Set true by the catalog listener's onStart and false on its success or error. While true, a
	 * tap on the download button does not stop a running download.
	 */
	private boolean isAutoCaching = false;
	/**
	 * Chapters per group. For example, 120 chapters give 3 groups holding 50, 50 and 20.
	 */
	private static final int PER_GROUP_COUNT = 50;
	/** 为true时只查看目录，不进行阅读等处理 */
	private boolean mIsOnly = false;
	
	private String bookId;
	private GuGuBook book;
	private String bookName;
	private TextView downloadTip;
	private ImageView downloadImgView;
	private GuGuTitleView mTitleView;
	/** 整本书的totalChapterSize */
	private int totalChapterSize;
	/** 最近一次缓存过的关注章节的index */
	private int lastDownloadChapterIndex;
	private boolean isFlipping;
	/**
	 * Compared with Chapter.getChapterIndex, so it is 1-based. It drives the reading highlight,
	 * the expanded group and the start of caching.
	 */
	private int selectedChapterIndex = 1;// 选中当前阅读章节
	private ListView bookmarkListView;
	private TextView bookmarkTextView;
	private TextView catalogTextView;
	private View bookmarkViewSelector;
	private View catalogViewSelector;
	private List<Bookmark> bookmarks = new ArrayList<Bookmark>();
	private TextView noBookmarkView;
	private BookmarkEfficientAdapter bookmarkAdapter;
	/**
	 * Passed unchanged to BookManager.isChapterFree in read.
	 */
	private String mFeeChapterIndex;
	/**
	 * Holds the latest current count from onProgress and is reported through DataCollection on
	 * success and on error. It is static, so every instance shares one value.
	 */
	public static int downSize=0;
	/***
	 * 是否正在同步关注章节
	 */
	private boolean isChapterSyncing=false;
	
	/**
	 * Handles the chapter-by-chapter caching used for book source 1 and reports back through the
	 * IDownloadChapterView methods below.
	 */
	private DownloadChapterPresenter downloadChapterPresenter;
	
	private View loadingView;
	private View mainView;
	private View mErrorView;
	private GuGuOnReloadListener mOnReloadListener;
	
	private Animation enterAnim;
	private Animation exitAnim;
	
	/**
	 * The Activity passed in must be a GuGuBookReadActivity, because chapter taps, bookmark taps,
	 * dialogs and the back button all cast context to it.
	 */
	public GuGuBookCatalogView(Activity ctx) {
		context = ctx;
		downloadChapterPresenter = new DownloadChapterPresenter(this);
		contentView = LayoutInflater.from(context).inflate(R.layout.gugu_activity_book_catalog, null);
		// Below API 19 the status bar placeholder view is hidden.
		if (Build.VERSION.SDK_INT < 19) {
			View statusBar = contentView.findViewById(R.id.status_bar);
			if (statusBar != null) {
				statusBar.setVisibility(View.GONE);
			}
		}
		loadingView = contentView.findViewById(R.id.loading_layout);
		mainView = contentView.findViewById(R.id.mainLayout);
		mErrorView = contentView.findViewById(R.id.error_loading);
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
		noBookmarkView = (TextView) contentView.findViewById(R.id.no_data_button);
		mTitleView = (GuGuTitleView) contentView.findViewById(R.id.titleView);
		mTitleView.setOnTitleViewClickListener(this);
		// bookName is not yet set during construction, so setCatalog sets the title again once it
		// is known.
		mTitleView.setTitle(bookName);
		if (Build.VERSION.SDK_INT < 19) {
			View statusBar = contentView.findViewById(R.id.status_bar);
			if (statusBar != null) {
				statusBar.setVisibility(View.GONE);
			}
		}
		listView = (ExpandableListView) contentView.findViewById(R.id.bookCatalogList);
		// The default indicator is removed because getGroupView draws its own up or down arrow.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Chapter chapter = adapter.getChild(groupPosition,
						childPosition);
				try {
					// With downloadSwitch[2] on, chapters past IflytekConfigs.read_chapter open
					// the upgrade dialog instead of the reader. For example, with read_chapter 30,
					// chapter 31 shows the dialog and chapter 30 reads. Any exception thrown
					// during this check falls back to reading the chapter.
					if (IflytekConfigs.downloadSwitch[2]) {
						if (chapter.getChapterIndex() > IflytekConfigs.read_chapter) {
							UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) context,
									"提示", IflytekConfigs.UP_30_CONTENT, "取消", 1, 1, 2);
						} else {
							read(chapter);
						}
					} else {
						read(chapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					read(chapter);
				}
				// Returning false leaves the click unconsumed, so the ExpandableListView still
				// runs its own child-click handling.
				return false;
			}
		});

		bookmarkListView = (ListView) contentView.findViewById(R.id.bookmarkList);
		bookmarkListView.setOnItemClickListener(bookmarkListListener);

		catalogTextView = (TextView) contentView.findViewById(R.id.catalog);
		catalogViewSelector = contentView.findViewById(R.id.catalog_sel_pointer);
		catalogTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab switches only when the other tab is active, so tapping the active tab
				// does nothing.
				if (currentSelectedIsBookmark) {
					currentSelectedIsBookmark = !currentSelectedIsBookmark;
					setCurrentSelectedStatus();
				}
			}
		});

		bookmarkTextView = (TextView) contentView.findViewById(R.id.bookmark);
		bookmarkViewSelector = contentView.findViewById(R.id.bookmark_sel_pointer);
		bookmarkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!currentSelectedIsBookmark) {
					currentSelectedIsBookmark = !currentSelectedIsBookmark;
					setCurrentSelectedStatus();
				}
			}
		});

		downloadTip = (TextView) contentView.findViewById(R.id.catalog_download_tip);
		downloadImgView = (ImageView) contentView.findViewById(R.id.catalog_download_img);
		catalogDownloadView = (RelativeLayout) contentView.findViewById(R.id.catalog_download_view);
		catalogDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With downloadSwitch[1] on, the button only shows the upgrade dialog, and only
				// when a guide download link exists. Caching itself runs only in the else branch.
				if (IflytekConfigs.downloadSwitch[1]) {
					String downLink = IflytekConfigs.getGuideDownloadLink();
					if (!TextUtils.isEmpty(downLink))
						UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) context,
								"提示", IflytekConfigs.BATCH_CONTENT, "取消", 1, 1, 1);
				} else {
					// The label text serves as the completed state. updateDownloadComplete sets
					// exactly this string, and once it is showing, taps are ignored.
					if (downloadTip.getText().toString()
							.equals(context.getString(R.string.catalog_download_complete))) {
						return;
					}

					// 是否网络连接
					if (!IflyHelper.isConnectNetwork(context)) {
						// When offline, the toast appears only if some chapter from the current
						// one onward is still uncached. This check also updates
						// lastDownloadChapterIndex.
						if (!isFollowChaptersDownComplete()) {
							ToastUtil.showToast(
									R.string.catalog_download_net_not_connect);
						}
						return;
					}
					// 是否chapters还未初始化而造成下载章节数为0的问题
					if (chapters != null && chapters.size() == 0) {
						ToastUtil.showToast(
								R.string.catalog_download_net_not_connect);
						return;
					}
	
					// 当前是否自动缓存状态
					if (!isAutoCaching()) {
						// 当前是否下载状态
						if (isDownloading()) {
							Logging.d(TAG, "stopDownload : call stop");
							stopDownload();
							return;
						}
					}
	
					// On Wi-Fi caching starts at once. Otherwise a dialog asks first: its negative
					// button continues the download and its positive button cancels.
					if (IflyHelper.isWifiConnect(context)) {
						startDownloadChapters();
					} else {
						final AlertDialog dialog = new AlertDialog(context);
						dialog.setTitle(R.string.catalog_download_no_wifi_title);
						dialog.setMessage(R.string.catalog_download_no_wifi);
						dialog.setNegativeButton(
								R.string.catalog_download_continue_download,
								new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										startDownloadChapters();
									}
								});
						dialog.setHighlight(0);
						dialog.setPositiveButton(R.string.catalog_download_cancel, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
						dialog.show();
					}
				}
			}
		});

		// isAutoCaching is still false at construction, so the chapter listener is registered with
		// BookDownloadManager here.
		if (!isAutoCaching()) {
			// 设置章节下载监听
			BookDownloadManager.getInstance(context).setChapterDownloadListener(mChapterDownloadListener);
		}
		// The enter animation makes the panel visible as it starts, so the animation can be seen,
		// and leaves full-screen mode when it ends.
		enterAnim = AnimationUtils.loadAnimation(context,
			R.anim.book_reading_catalog_enter);
		enterAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					contentView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					SystemInfo.changeFullScreenState((Activity) context, false);
				}
			}
		);
		// The exit animation hides the panel only when it ends and then restores full-screen mode,
		// so isShow stays true while the panel slides out.
		exitAnim = AnimationUtils.loadAnimation(context,
			R.anim.book_reading_catalog_exit);
		exitAnim.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				contentView.setVisibility(View.GONE);
				SystemInfo.changeFullScreenState((Activity) context, true);
			}
		});
	}

	/**
	 * Also rebuilds the placeholder list through initParam, which only has an effect once
	 * setCatalog has given chapters a list.
	 */
	public void setTotalChapterSize(int size) {
		totalChapterSize = size;
		initParam();
	}
	
	public void setLastDownloadChapterIndex(int index) {
		lastDownloadChapterIndex = index;
	}
	
	public GuGuBook getBook() {
		return book;
	}

	public void setBook(GuGuBook book) {
		this.book = book;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * Expects a chapter index as compared with Chapter.getChapterIndex, not a list position.
	 */
	public void setSelectedChapter(int currentChapterId) {
		selectedChapterIndex = currentChapterId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setFeeChapterIndex(String feeChapterIndex) {
		mFeeChapterIndex = feeChapterIndex;
	}
	
	public boolean isChapterSyncing() {
		return isChapterSyncing;
	}

	// ***********************************
	// 章节相关
	// ***********************************

	private boolean isDownloading() {
		return BookDownloadManager.getInstance(context).isDownloading();
	}

	/**
	 * Chapters BookManager reports as free go straight to the reader. Paid chapters need a login
	 * first (the login screen opens with a toast); when logged in, they go to the activity's order
	 * check.
	 */
	public void read(Chapter chapter) {
		if (!BookManager.getInstance().isChapterFree(chapter.getChapterIndex(), mFeeChapterIndex)) { // 检查是否免费章节
			if (!SystemInfo.isLogin()) {
				GuGuLoginActivity.start((Activity) context);
				ToastUtil.showToast(R.string.catalog_login_first);
			} else {
				toCheckIsOrder(chapter); // 如果是收费章节，检查是否已订阅
			}
		} else {
			toReadingPage(chapter);
		}
	}

	private void stopDownload() {
		BookDownloadManager.getInstance(context).stopDownload();
	}

	/**
	 * Chooses between three outcomes. A stored index past the book's end shows a server-error
	 * toast, for example 121 with 120 chapters. If everything is already cached, the button shows
	 * the complete state. Otherwise one of the two download paths starts.
	 */
	private void startDownloadChapters() {

		if (lastDownloadChapterIndex > totalChapterSize) {
			ToastUtil.showToast(R.string.catalog_download_server_exception);
		} else if (isFollowChaptersDownComplete()) { // 关注章节已经下载完成
			updateDownloadComplete();
		} else {
			// Book source 1 caches one chapter at a time from the selected chapter. Each success
			// in showDownloadSuccessView requests the next one.
			if (book != null && 1 == book.getBookSource()) {
				// 书源为1时从当前章节起逐章下载
				downloadChapterPresenter.download(bookId, selectedChapterIndex, 1);
			} else {
				// Other sources first fetch the catalog list. The catalog listener's onSuccess
				// then starts the purchased-chapter download.
				BookDownloadManager.getInstance(context).downloadCatalogList(bookId, totalChapterSize, mCatalogDownloadListener);
				updateDownloadPrepare();				
			}
		}
	}

	/**
	 * Complete state: completed label and colour, icon hidden. The label text is what the download
	 * button's click handler checks to ignore further taps.
	 */
	protected void updateDownloadComplete() {
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_download_cmpl));
			downloadTip.setText(R.string.catalog_download_complete);
		}
		downloadImgView.setSelected(true);
		downloadImgView.setVisibility(View.GONE);
	}

	/**
	 * Idle state: follow-chapters label with an unselected, visible icon. updateViewWithData uses
	 * it when uncached chapters remain.
	 */
	protected void updateDownloadInit() {
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_def));
			downloadTip.setText(R.string.catalog_download_follow_chapters);
		}
		downloadImgView.setSelected(false);
		downloadImgView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Preparing state shown right after the catalog request starts, before any progress arrives.
	 */
	protected void updateDownloadPrepare() {
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_downloading));
			downloadTip.setText(R.string.catalog_download_prepare);
		}
		downloadImgView.setSelected(true);
		downloadImgView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the button to its startable idle look and adds a network-error toast.
	 */
	protected void showDownloadError() {
		downloadImgView.setVisibility(View.VISIBLE);
		downloadImgView.setSelected(false);
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_def));
			downloadTip.setText(R.string.catalog_download_follow_chapters);
		}
		ToastUtil.showToast(R.string.catalog_download_net_err);
	}

	/**
	 * Same idle look as showDownloadError but without the toast. It is used for error code 1004.
	 */
	protected void showDownloadStop() {
		downloadImgView.setVisibility(View.VISIBLE);
		downloadImgView.setSelected(false);
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_def));
			downloadTip.setText(R.string.catalog_download_follow_chapters);
		}
	}

	/**
	 * Fills chapters with totalChapterSize placeholders numbered from 1. For example, a size of 3
	 * gives indices 1, 2 and 3, each named UNINIT. It does nothing while chapters is null.
	 */
	private void initParam() {
		if (chapters != null) {
			if (chapters != null) {
				chapters.clear();
			}
			try {
				for (int i = 0; i < totalChapterSize; i++) {
					Chapter chapter = new Chapter();
					chapter.setChapterIndex(i + 1);
					chapter.setChapterName(CONST_STR_UNINIT);
					chapters.add(chapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * chapters becomes the list returned by catalog.getChapters. The groups are then rebuilt and a
	 * new adapter is attached on every call, which resets the list's expansion state.
	 */
	public void setCatalog(Catalog catalog, int openedChapterIndex) {
		showMainView();
		selectedChapterIndex = openedChapterIndex;
		if (bookName != null && mTitleView != null) {
			mTitleView.setTitle(bookName, 0, 0, false);
		}
		chapters = catalog.getChapters();

		initDataWithPartData(chapters);
		adapter = new ExpandAdapter(context, listCatalogData);
		listView.setAdapter(adapter);
	}

	/**
	 * Entries are copied into the bookmarks field, which is the list the adapter reads. The first
	 * call creates the adapter and later calls only notify it.
	 */
	public void setBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks.clear();
		this.bookmarks.addAll(bookmarks);

		if (bookmarkAdapter == null) {
			bookmarkAdapter = new BookmarkEfficientAdapter(context, bookmarks);
			bookmarkListView.setAdapter(bookmarkAdapter);
		} else {
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	// 收到目录数据之后刷新界面
	public void updateViewWithData() {
		isFlipping = false;

		if (currentExpandGroupIndex != -1 && currentExpandGroupChildIndex != -1) {
			if (chapters != null && chapters.size() > 0) {
				listView.expandGroup(currentExpandGroupIndex);
				int groups;
				// Group count is rounded up. For example, 120 chapters give 120 / 50 = 2 with 20
				// left over, so 3 groups; 100 chapters give exactly 2.
				if (totalChapterSize % PER_GROUP_COUNT == 0) {
					groups = totalChapterSize / PER_GROUP_COUNT;
				} else {
					groups = totalChapterSize / PER_GROUP_COUNT + 1;
				}
				for (int i = 0; i < groups; i++) {
					if (i != currentExpandGroupIndex) {
						listView.collapseGroup(i);
					}
				}

				listView.setSelectedChild(currentExpandGroupIndex,
						currentExpandGroupChildIndex, true);
			}
		}

		setCurrentSelectedStatus();

		if (isFollowChaptersDownComplete()) { // 关注章节已经下载完成显示完成
			updateDownloadComplete();
		} else { // 关注章节未下载完成显示初始状态
			updateDownloadInit();
		}
	}

	/**
	 * 从当前章节起的后续章节是否都已下载
	 */
	private boolean isFollowChaptersDownComplete() {
		if (chapters != null) {
			boolean allDownLoadOk = true;
			BookModel model = new BookModel();
			for (int i = selectedChapterIndex - 1; i >= 0 && i < chapters
					.size(); i++) {
				Chapter chapter = chapters.get(i);
				if (chapter == null) {
					continue;
				}
				if (model.isChapterCached(chapter)) {
					continue;
				} else {
					allDownLoadOk = false;
					// As a side effect, this records the chapter index of the first uncached
					// chapter at or after the current one.
					lastDownloadChapterIndex = chapter.getChapterIndex();
					break;
				}
			}
			return allDownLoadOk;
		}
		return false;
	}

	/**
	 * Ignored while isFlipping is set; the reader opens the chapter at position 0.
	 */
	private void toReadingPage(Chapter chapter) {
		if ((!isFlipping) && (chapter != null)) {
			// 进入阅读页
			((GuGuBookReadActivity) context).enterReadingPageFromCatalog(
					chapter, 0);
		}
	}

	private void toCheckIsOrder(Chapter chapter) {
		if ((!isFlipping) && (chapter != null)) {
			// 检查订阅
			((GuGuBookReadActivity) context).openPendChapter(chapter);
		}
	}

	/**
	 * Builds a Chapter from the bookmark's index and name, then opens the reader at the bookmark's
	 * stored position. Taps are ignored while isFlipping is set.
	 */
	AdapterView.OnItemClickListener bookmarkListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isFlipping) {
				return;
			}
			if (bookmarks != null) {
				Bookmark bookmark = bookmarks.get(position);
				if (bookmark != null) {
					Chapter chapter = new Chapter();
					chapter.setChapterIndex(bookmark.chapterIndex);	
					chapter.setChapterName(bookmark.chapterName);
					((GuGuBookReadActivity) context).enterReadingPageFromCatalog(
							chapter, bookmark.position);
				}
			}
		}
	};

	/**
	 * Shows one tab and hides the other, along with its list and selector. The download button
	 * shows only on the catalog tab.
	 */
	private void setCurrentSelectedStatus() {
		if (!currentSelectedIsBookmark) {
			catalogViewSelector.setVisibility(View.VISIBLE);
			catalogTextView.setSelected(true);

			bookmarkViewSelector.setVisibility(View.GONE);
			bookmarkTextView.setSelected(false);

			catalogDownloadView.setVisibility(View.VISIBLE);

			listView.setVisibility(View.VISIBLE);
			bookmarkListView.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			noBookmarkView.setVisibility(View.GONE);
		} else {
			catalogViewSelector.setVisibility(View.GONE);
			catalogTextView.setSelected(false);

			bookmarkViewSelector.setVisibility(View.VISIBLE);
			bookmarkTextView.setSelected(true);

			catalogDownloadView.setVisibility(View.GONE);

			bookmarkListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			if (bookmarkAdapter != null) {
				bookmarkAdapter.notifyDataSetChanged();
			}
			bookmarkListView.invalidate();

			// The empty-state text shows only on the bookmark tab when there are no bookmarks.
			if (bookmarks == null || bookmarks.isEmpty()) {
				noBookmarkView.setVisibility(View.VISIBLE);
				noBookmarkView.setText(R.string.catalog_no_bookmark_yet);
			} else {
				noBookmarkView.setVisibility(View.GONE);
			}
		}
		// This runs last so it overrides either branch. Book source 1 never shows the download
		// button.
		if (book != null && 1 == book.getBookSource()) {
			catalogDownloadView.setVisibility(View.GONE);
		}
	}

	// 第一次获取本地数据之后初始化界面

	private void initDataWithPartData(List<Chapter> orgCatalogChapters) {
		updateChaptersCacheData(orgCatalogChapters);
		if (chapters == null || chapters.size() <= 0) {
			return;
		}
		totalChapterSize = chapters.size();
		if (listCatalogData != null && listCatalogData.size() > 0) {
			listCatalogData.clear();
		}
		
		int groups;
		if (totalChapterSize % PER_GROUP_COUNT == 0) {
			groups = totalChapterSize / PER_GROUP_COUNT;
		} else {
			groups = totalChapterSize / PER_GROUP_COUNT + 1;
		}
		
		// 每组的额外偏移量，目前均为0
		int[] offsetList = new int[groups];
		for (int j=0; j<groups; j++) {
			for (int i=0; i<offsetList[j] + PER_GROUP_COUNT; i++) {
				int index = i + j * PER_GROUP_COUNT;
				if (index >= chapters.size()) {
					break;
				}
			}
		}

		int lastEnd = 0;
		for (int i = 0; i < groups; i++) {

			// start follows the previous unclamped end, so groups are contiguous. end is clamped
			// to the last position just below.
			int start = i == 0 ? 0 : lastEnd + 1;
			int end = start + PER_GROUP_COUNT - 1 + offsetList[i];
			lastEnd = end;

			if (end >= chapters.size()) {
				end = chapters.size() - 1;
			}

			GroupViewHolder groupViewHolder = new GroupViewHolder();
			// The title is computed from the group number alone. For example, group 1 gets 51—100.
			groupViewHolder.title = (i * PER_GROUP_COUNT + 1) + "—"
					+ (i * PER_GROUP_COUNT + PER_GROUP_COUNT);
			List<Chapter> listTmpChapters = new ArrayList<Chapter>();

			for (int j = start; j <= end && j < chapters.size(); j++) {
				Chapter chapter = chapters.get(j);
				if (chapter != null) {
					int chapterId = chapter.getChapterIndex();
					listTmpChapters.add(chapter);

					// 计算当前选中章节所在的group和child
					if (selectedChapterIndex == chapterId) {
						currentExpandGroupIndex = i;
						currentExpandGroupChildIndex = j - start;
					}
				}
			}
			groupViewHolder.catalogChapters = listTmpChapters;
			listCatalogData.add(groupViewHolder);
		}
	}

	/**
	 * Refreshes the list so newly cached chapters change colour, then writes the progress text in
	 * the downloading colour.
	 */
	private void updateChapterState(String str) {
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}
		if (downloadTip != null) {
			downloadTip.setTextColor(context.getResources().getColor(R.color.catalog_download_view_state_downloading));
			downloadTip.setText(str);
		}
	}

	// 根据每次获取的数据更新最新的存储数据
	// 存储数据保存在chapters中，和orgCatalogChapters一一对应，只是保存起来方便用于刷新页面时候刷新
	private void updateChaptersCacheData(List<Chapter> orgCatalogChapters) {
		try {
			if(orgCatalogChapters != null && orgCatalogChapters.size() > 0) {
				int start = orgCatalogChapters.get(0).getChapterIndex() - 1;
				for (int k = start; k < orgCatalogChapters.size() + start; k++) {
					chapters.set(k, orgCatalogChapters.get(k - start));
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only button type 1 is handled. In catalog-only mode it closes the reading activity;
	 * otherwise it just hides the panel.
	 */
	@Override
	public void onClick(GuGuTitleView titleView, int buttonType) {
		// 1: 左侧返回按钮
		if (buttonType == 1) {
			if (isOnlyViewCatalog()) {
				finishReadingPage();
			} else {
				hide();
			}
		}
	}

	private void finishReadingPage() {
		((GuGuBookReadActivity) context).finishReadingActivity();
	}

	/**
	 * The visibility guards stop the animation from restarting when the panel is already in the
	 * requested state.
	 */
	public void hide() {
		if (contentView.getVisibility() == View.VISIBLE) {
			contentView.startAnimation(exitAnim);
		}
	}

	public void show() {
		if (contentView.getVisibility() != View.VISIBLE) {
			contentView.startAnimation(enterAnim);
		}
	}

	public boolean isShow() {
		return contentView.getVisibility() == View.VISIBLE;
	}

	// 树节点持有的数据
	private class GroupViewHolder {
		String title;
		List<Chapter> catalogChapters;
	}

	/**
	 * Serves listCatalogData to the ExpandableListView. Ids are plain positions, and hasStableIds
	 * reports them as unstable.
	 */
	private class ExpandAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private List<GroupViewHolder> mData;
		private LayoutInflater mInflater;

		public ExpandAdapter(Context ctx, List<GroupViewHolder> list) {
			mContext = ctx;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = list;
		}

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).catalogChapters.size();
		}

		@Override
		public GroupViewHolder getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public Chapter getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).catalogChapters.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.bookcatalog_list_group_item, null);
			}

			TextView groupView = (TextView) convertView
					.findViewById(R.id.chapterName);
			ImageView groupExpandedImg = (ImageView) convertView
					.findViewById(R.id.group_expanded_img);
			if (isExpanded) {
				groupExpandedImg
						.setImageResource(R.drawable.catalog_arrow_up);
			} else {
				groupExpandedImg
						.setImageResource(R.drawable.catalog_arrow_down);
			}
			groupView.setText(mData.get(groupPosition).title);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.bookcatalog_list_item, null);
			}
			// Asks a new BookModel about the cache on every bind, so the colour follows the
			// current cache state. Uncached is the default colour, cached overrides it, and the
			// reading chapter overrides both.
			Chapter chapter = getChild(groupPosition, childPosition);
			int chapterIndex = chapter.getChapterIndex();
			boolean isDownload = new BookModel().isChapterCached(chapter);
			boolean isPurchase = chapter.isChapterOrder();

			TextView chapterName = (TextView) convertView.findViewById(R.id.chapterName);
			chapterName.setEllipsize(TextUtils.TruncateAt.END);
			chapterName.setSingleLine(true);
			chapterName.setText(chapter.getChapterName());
			chapterName.setTextColor(context.getResources().getColor(R.color.catalog_item_state_uncached));

			if (isDownload) {
				if (isPurchase) {
					chapterName.setTextColor(context.getResources().getColor(R.color.catalog_item_state_cached));
				} else {
					chapterName.setTextColor(context.getResources().getColor(R.color.catalog_item_state_cached));
				}
			}

			if (selectedChapterIndex == chapterIndex) {
				chapterName.setTextColor(context.getResources().getColor(R.color.catalog_item_state_reading));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	/**
	 * Refreshing the adapter after a change lets the visible rows rebind.
	 */
	public boolean isAutoCaching() {
		return isAutoCaching;
	}

	public void setAutoCaching(boolean isAutoCaching) {
		this.isAutoCaching = isAutoCaching;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setOnlyViewCatalogFlag(boolean isOnly) {
		this.mIsOnly = isOnly;
	}
	
	public boolean isOnlyViewCatalog() {
		return mIsOnly;
	}
	
	/**
	 * Reads the outer bookmarks list directly, so updates made by setBookmarks show after
	 * notifyDataSetChanged.
	 */
	private class BookmarkEfficientAdapter extends BaseAdapter {
		private int bookmarkTextSize = 13;
		private LayoutInflater mInflater;

		private int chapterTextColor = Color.BLACK;
		private int volumnTextColor = Color.GRAY;

		public BookmarkEfficientAdapter(Context context,
				List<Bookmark> bookmarks) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items is the number of bookmarks.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			if (bookmarks != null) {
				return bookmarks.size();
			}
			return 0;
		}

		/**
		 * Returns the position itself.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the list index as the id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.bookmark_list_item, null);
			if (bookmarks != null) {
				Bookmark bookmark = null;
				// Positions outside the list leave the row empty rather than throwing.
				if (bookmarks.size() > 0 && position < bookmarks.size()) {
					bookmark = bookmarks.get(position);
				}

				if (bookmark != null) {
					TextView chapterName = (TextView) view
							.findViewById(R.id.chapterName);
					chapterName.setText(bookmark.chapterName);
					chapterName.setTextColor(chapterTextColor);
					chapterName.setEllipsize(TextUtils.TruncateAt.END);
					chapterName.setSingleLine(true);

					TextView bookmarkInfoView = (TextView) view.findViewById(R.id.bookmarkInfo);
					// Position is an integer percentage. For example, 250 of 1000 gives 25%. With
					// totalCount 0 the bookmark time is shown instead, which avoids dividing by
					// zero.
					if (bookmark.totalCount > 0) {
						bookmarkInfoView.setText("位置: " + (bookmark.position * 100 / bookmark.totalCount) + "% ");
					} else {
						bookmarkInfoView.setText(bookmark.bookmarkTime);
					}
					bookmarkInfoView.setTextSize(bookmarkTextSize);
					bookmarkInfoView.setEllipsize(TextUtils.TruncateAt.END);
					bookmarkInfoView.setSingleLine(true);
					bookmarkInfoView.setTextColor(volumnTextColor);

					TextView bookmarkTimeView = (TextView) view
							.findViewById(R.id.bookmarkTime);
					bookmarkTimeView.setText(bookmark.bookmarkTime);
					bookmarkTimeView.setTextSize(bookmarkTextSize);
					bookmarkTimeView.setEllipsize(TextUtils.TruncateAt.END);
					bookmarkTimeView.setSingleLine(true);
					bookmarkTimeView.setTextColor(volumnTextColor);
				}
			}

			return view;
		}
	}
	
	/**
	 * The panel has three states (loading, main content and error), and each show method hides the
	 * others it conflicts with.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		hideErrorView();
	}
	
	private void showMainView() {
		mainView.setVisibility(View.VISIBLE);
		hideLoadingView();
		hideErrorView();
	}
	
	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}
	
	public void showErrorView() {
		hideLoadingView();
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
			// The reload listener is read at click time, so a listener set later through
			// setOnReloadListener still applies.
			mErrorView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (mOnReloadListener != null) {
						mOnReloadListener.onClickReload();
					}
					
				}
			});
		}
		
	}
	
	public void hideErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}
	
	public void setOnReloadListener(GuGuOnReloadListener listener) {
		mOnReloadListener = listener;
	}
	
	
	
	@Override
	public void showDownloadingView() {
		
	}

	@Override
	public void showDownloadSuccessView(Chapter chapter) {
		lastDownloadChapterIndex = chapter.getChapterIndex();

		if (chapter.getChapterIndex() + 1 > book.getFeeChapterIndex()) {
			if (!SystemInfo.isLogin()) {
				ToastUtil.showToast("免费章节下载完毕");
			} else {
				if (chapter.isChapterOrder()) {
					String str = context.getString(
							R.string.catalog_downloading_with_args,
							lastDownloadChapterIndex, chapters.size());
					downloadImgView.setVisibility(View.VISIBLE);
					downloadImgView.setSelected(true);
					updateChapterState(str);
					downloadChapterPresenter.download(bookId, chapter.getChapterIndex() + 1, 1);
					String filePath = String.format(
							BookDownloadConstants.PATH_BOOK_CHAPTER, bookId,
							chapter.getChapterIndex());
					try {
						BookDownloadHelper.writeDataToFile(filePath, AESUtil.encrypt("iflytek_lereader", chapter.getChapterContent()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			String str = context.getString(
					R.string.catalog_downloading_with_args,
					lastDownloadChapterIndex, chapters.size());
			downloadImgView.setVisibility(View.VISIBLE);
			downloadImgView.setSelected(true);
			updateChapterState(str);
			downloadChapterPresenter.download(bookId, chapter.getChapterIndex() + 1, 1);
			String filePath = String.format(
					BookDownloadConstants.PATH_BOOK_CHAPTER, bookId,
					chapter.getChapterIndex());
			try {
				BookDownloadHelper.writeDataToFile(filePath, AESUtil.encrypt("iflytek_lereader", chapter.getChapterContent()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showDownloadErrorView() {
		ToastUtil.showToast("下载失败");
	}
	
	@Override
	public void hideDownloadingView() {
	}

	//***********************************
	// 关注章节下载相关
	//***********************************
	
	ICatalogDownloadListener mCatalogDownloadListener = new ICatalogDownloadListener() {
		
		@Override
		public void onSuccess(String resposeInfo) {
			int startIndex = selectedChapterIndex;
			if (lastDownloadChapterIndex != 0 && lastDownloadChapterIndex > startIndex) {
				startIndex = lastDownloadChapterIndex;
			}
			setAutoCaching(false);
			BookDownloadManager.getInstance(context).downloadPurchasedChapters(bookId, startIndex, mChapterDownloadListener);
		}
		
		@Override
		public void onStart() {
			setAutoCaching(true);
		}
		
		@Override
		public void onError(int error) {
			setAutoCaching(false);
		}
	};
	
	/**
	 * Chapter-download callbacks for the BookDownloadManager path. View changes are not made here;
	 * each result is passed as a message to mUIHandler. The shared isChapterSyncing flag is set on
	 * start and cleared on success or error.
	 */
	IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {

		@Override
		public void onSuccess(String resposeInfo) {
			isChapterSyncing = false;
			Message msg = new Message();
			msg.what = MSG_COMPLETE_DOWNLOAD;
			DataCollection.collectDownLoadChapter(bookId, downSize+"","0");
			Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,mUIHandler);
		}

		@Override
		public void onStart() {
			isChapterSyncing = true;
		}

		// progress is used both as the chapter number in the label (progress of chapters.size())
		// and as the new lastDownloadChapterIndex, so a later restart resumes from it.
		@Override
		public void onProgress(int total, int current, int progress, int speed) {
			downSize = current;
			String str = context.getString(
					R.string.catalog_downloading_with_args,
					progress, chapters.size());
				lastDownloadChapterIndex = progress;
				Message msg = new Message();
				msg.what = MSG_UPDATE_DOWNLOAD_PROGRESS;
				msg.obj = str;
				msg.arg1 = progress;
				Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,mUIHandler);
		}

		@Override
		public void onError(int error) {
			isChapterSyncing = false;
			// Statistics are sent on error only when more than one chapter was counted.
			if(downSize!=1&&downSize!=0){
				DataCollection.collectDownLoadChapter(bookId, downSize+"","0");
			}
			switch (error) {
			// Code 1001 changes nothing in the view, 1004 shows the stopped state, and any other
			// code shows the error state with a toast.
			case 1001:
				break;
			case 1004:
				Message msg = new Message();
				msg.what = MSG_ERROR_STOP;
				Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,mUIHandler);
				break;

			default:
				Message msg1 = new Message();
				msg1.what = MSG_ERROR_DOWNLOAD;
				Dispatch.getInstance().sendMessageDelayedUiThread(msg1, 0, TAG,mUIHandler);
				break;
			}
		}
	};
	
	/**
	 * The what codes used for messages sent from mChapterDownloadListener to mUIHandler.
	 */
	protected static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 10100;
	protected static final int MSG_COMPLETE_DOWNLOAD = 10101;
	protected static final int MSG_ERROR_DOWNLOAD = 10102;
	protected static final int MSG_ERROR_STOP = 10104;
	
	/**
	 * Applies download results to the button. Progress marks the icon selected and shows the text
	 * from msg.obj; completion, error and stop map to their update methods. Unknown codes are
	 * ignored.
	 */
	HandleListener mUIHandler = new HandleListener() {

		@Override
		public void handleMessage(Message msg) {
			String tmpStr;
			switch (msg.what) {
			case MSG_UPDATE_DOWNLOAD_PROGRESS:
				downloadImgView.setVisibility(View.VISIBLE);
				downloadImgView.setSelected(true);
				tmpStr = String.valueOf(msg.obj);
				updateChapterState(tmpStr);
				break;
			case MSG_COMPLETE_DOWNLOAD:
				updateDownloadComplete();
				break;
			case MSG_ERROR_DOWNLOAD:
				showDownloadError();
				break;
			case MSG_ERROR_STOP:
				showDownloadStop();
				break;
			default:
				break;
			}
		}
	};
}
