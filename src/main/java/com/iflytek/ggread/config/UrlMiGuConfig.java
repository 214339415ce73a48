package com.iflytek.ggread.config;

import android.content.Context;

import com.iflytek.ggread.R;

/**
 * The addresses of the content server and the VIP/pay platform, from the server-address
 * resources (the test ones when the TEST_FLAG is set).
 */
public class UrlMiGuConfig {
    public static String BASE_MIGU_CONTENT_URL = "";
    public static String BASE_BUSSNESS_URL = "";
    public static String BASE_PAY_URL = "";

    public static final String REST_RES_BOOK_BOOKDETAIL = "/book/detail";
    public static final String REST_RES_BOOK_BOOKLIST = "/book/list";
    public static final String REST_RES_RECHARGE_URL = "/recharge/url";
    public static final String SOURCE_MIGU = "2";

    public static void init(Context context, boolean test) {
        BASE_MIGU_CONTENT_URL = context.getString(test ? R.string.miguContentServerDebug : R.string.miguContentServer);
        BASE_BUSSNESS_URL = context.getString(test ? R.string.bussnessServerDebug : R.string.bussnessServer);
        BASE_PAY_URL = context.getString(test ? R.string.payServerDebug : R.string.payServer);
    }
}
