/*
 * Holds app-wide constants and a few mutable static fields that other code reads and writes as
 * shared global state: intent and parameter keys, download status codes, storage path roots and
 * suffixes, feedback content types and recharge amounts. The non-final fields start at the
 * defaults given here and nothing in this class assigns them, so code that reads them depends on
 * startup code having set them first.
 */
package com.iflytek.ggread.config;

public class ConstantConfigs {
	public static final int INT_SUCCESS = 0;
	public static final int INT_FAIL = -1;
	public static boolean isPlaying=false;

	public static final String  SELECT_USER_NUMBER_KEY = "user_number";

	// 全局参数
	public static String webPageGlobalParam; // 最新全局参数
	public static boolean saveBook = true;
	public static final int SELECT_USER_NUMBER_CODE = 109988;
	// 翻页缓存目录名称
	public static final String pageCacheDirName = "pageCache";
	// 翻页缓存扩展名
	public static final String pageCacheExtName = ".cache";
	public static final String K_READING_ONLINE_DIRNAME  ="contentonline";

	/**
	 * Starts null and is set by no code in this class, so building page-cache file paths from it
	 * needs it assigned first.
	 */
	public static String pageCachePath;
	public static final String GET_BOOKID_WHEN_ENTER  ="com.iflytek.read.GET_BOOKID_WHEN_ENTER";
	public static boolean intoAudioLayout = false;
	// webpage打开书籍内容参数
	public static final String K_READING_PARAM_CONTENTID = "contentID";
	public static final String K_READING_PARAM_ISVIEW_CATALOG = "ISVIEW_CATALOG";
	public static final String K_READING_PARAM_CHAPTERID = "openedChapterID";
	public static final String K_READING_PARAM_IS_LISTEN = "isListen";
	
	// 手机屏幕宽度
	public static int nScreenWidth = 0;
	// 手机屏幕高度
	public static int nScreenHeight = 0;
	// Plugin宽度
	public static int nPluginWidth = 0;
	// Plugin高度
	public static int nPluginHeight = 0;
	// Plugin状态栏高度
	public static int nPluginStatusHeight = 0;
	
	public static final String PAY_PRICE = "com.iflytek.read.PAY_PRICE";
	// 书签扩展名
	public static final String bookmarkExtName = ".mark";
	
	// WebPage获取书籍参数key
	public static final String KEY_OPEN_WEBPAGE_TYPE = "TYPE";
	public static final String KEY_OPEN_WEBPAGE_URL = "contenturl";
	public static final String KEY_OPEN_WEBPAGE_PAGEPARAM = "pageparam";
	public static final String KEY_OPEN_WEBPAGE_ISNEWPAGE = "openNewPage";
	public static final String KEY_TYPE_WEBPAGE_BOOKDETAIL = "BOOKDETAIL";
	public static final String KEY_TYPE_WEBPAGE_MORE_BOOKS = "MORE_BOOKS";
	public static final String KEY_TYPE_WEBPAGE_MORE_COMMENT = "MORE_COMMENT";

    public static final int CHANNEL_ITEMS_FOR_ONE_SCRENN = 4;          // 一屏显示频道个数

	public static final String K_BOOK_SOURCE = "bookSource";
	
	//下载状态
	public static final int K_DOWNLOAD_FINISHED = 1;
	/**
	 * Download states are distinct codes from 1 to 5 and are compared by equality, so a new state
	 * needs a value not already used here.
	 */
	public static final int K_DOWNLOAD_ING = 2;
	public static final int K_DOWNLOAD_WATING = 3;
	public static final int K_DOWNLOAD_PAUSE = 4;
	public static final int K_DOWNLOAD_STOPED = 5;

	//保存路径
	public static String K_DOWNLOAD_PATH = "/sdcard";
	/**
	 * Path roots are plain statics defaulting to a fixed external-storage root and can be
	 * reassigned at runtime. Each suffix below begins with a slash and the root has none at its
	 * end, so this root plus K_DOWNLOAD_BOOK_PATH concatenates to /sdcard/guguread/download/books.
	 */
	public static String K_DOWNLOADINFO_PATH = "/sdcard";//得到所有下载信息的路径
	/**
	 * Null by default, unlike the two roots above, so joining it with K_BOOKMARK_PATH before it is
	 * set yields the text "null/seebbookmarks".
	 */
	public static String bookmarkPath = null;
	
	//保存路径后缀名
	public static final String K_DOWNLOAD_CONTENT_PATH = "/guguread/download/content";
	public static final String K_DOWNLOAD_BOOK_PATH = "/guguread/download/books";
	public static final String K_DOWNLOAD_IMAGE_PATH = "/guguread/download/images";

	public static final String K_BOOKMARK_PATH = "/seebbookmarks";
	
	//保存路径后缀名
	public static final String K_DOWNLOAD_BOOKEXT = ".seeb";
	public static final String K_DOWNLOAD_INFOEXT = ".info";
	public static final String K_DOWNLOAD_INFO_PATH = "/downloadinfos";//得到所有下载信息的路径
	/**
	 * 1000 * 60 * 10 = 600000 ms, ten minutes, which still fits easily in an int.
	 */
	public static final int PAGE_CACHE_DELAY = 1000 * 60 * 10;//翻页缓存操作上次目录文件时间
	
	/**
	 * -1 marks a position that has not been set yet.
	 */
	public static final int CONST_PARAM_POS_INIT = -1;
	/**
	 * Chapter indexes count from 1, not 0.
	 */
	public static final int CONST_START_CHAPTER_INDEX = 1;//起始章节索引位置
	public static final int CONST_WIFI_AUTO_CACHE_CHAPTERS = 5;//wifi环境下自动缓存后续章节数
	
	/**
	 * Feedback type codes are not contiguous (0, 2, 3, 10, 11, 12), so they cannot index an array
	 * directly.
	 */
	public static final int FEEDBACK_CONTENTTYPE_USER_FEED = 0;//用户反馈
	public static final int FEEDBACK_CONTENTTYPE_SEEK_UPDATE = 2;//寻找更新
	public static final int FEEDBACK_CONTENTTYPE_ERR_CORRECT = 3;//错误纠正
	public static final int FEEDBACK_CONTENTTYPE_BOOK_NOT_COMPLETE = 10;//未完结书籍加更提醒
	public static final int FEEDBACK_CONTENTTYPE_BOOK_REMINDER_UPDATE = 11;//更多书籍加更提醒
	public static final int FEEDBACK_CONTENTTYPE_BOOK_FOR_BOOK = 12;//更多书籍加更
	public static final String FEEDBACK_CACHE_TYPE_URGE_BOOK = "feedback_urge_new";
	public static final String FEEDBACK_CACHE_TYPE_BOOK_NOTCMPL = "feedback_book_not_cmpl";
	
	public static final int FEEDBACK_TODO = 0;
	public static final int FEEDBACK_DONE = 1;


	/**
	 * Compared as a string, so the text "2" matches and the number 2 does not.
	 */
	public static final String BOOK_TYPE_SERIAL = "2";                 //书籍类型（系列）

	//充值金额选择
	public  static  final  String RECHARGE_FEE_PRICE_ONE= "1";
	/**
	 * Recharge amounts are kept as strings: "1", "2", "5" and "9".
	 */
	public  static  final  String RECHARGE_FEE_PRICE_TWO= "2";
	public  static  final  String RECHARGE_FEE_PRICE_THREE= "5";
	public  static  final  String RECHARGE_FEE_PRICE_FOUR= "9";
}
