/*
 * Issues the three content requests of this package and routes each response through its parser to
 * the caller's callback. Each method builds a fresh GET with RequestManagerMiguImpl, adds the
 * fixed source id, asks for a signature and picks the parser class that turns the body into the
 * callback's type. Results arrive only through the ActionCallback; the methods themselves return
 * nothing.
 */
package com.iflytek.business.migucontent.model;

import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.business.migucontent.parser.BookDetailParser;
import com.iflytek.business.migucontent.parser.BookListParser;
import com.iflytek.business.migucontent.parser.ChargeUrlParser;
import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.ggread.net.RequestManagerMiguImpl;
import com.iflytek.lab.callback.ActionCallback;

import java.util.List;

public class BookModel {
    String bookDetailUrl;
    String bookListUrl;
    String rechargeUrl;

    /**
     * Each endpoint is the shared base URL joined with its path constant, fixed once per instance.
     */
    public BookModel() {
        bookDetailUrl = UrlMiGuConfig.BASE_MIGU_CONTENT_URL + UrlMiGuConfig.REST_RES_BOOK_BOOKDETAIL;
        bookListUrl = UrlMiGuConfig.BASE_MIGU_CONTENT_URL + UrlMiGuConfig.REST_RES_BOOK_BOOKLIST;
        rechargeUrl = UrlMiGuConfig.BASE_MIGU_CONTENT_URL + UrlMiGuConfig.REST_RES_RECHARGE_URL;
    }

    public void getBookDetail(String bookId, ActionCallback<MiguBook> actionCallback) {
        RequestManagerMiguImpl.newInstance().get()
                .url(bookDetailUrl)
                .addParams("sourceid", UrlMiGuConfig.SOURCE_MIGU)
                .addParams("bookid", bookId)
                .signature(true)
                .parser(BookDetailParser.class)
                .enqueue(actionCallback);
    }

    /**
     * No paging or filter parameter is sent, so the list is whatever the service returns for the
     * source id alone.
     */
    public void getBookList(ActionCallback<List<CoverItem>> actionCallback) {
        RequestManagerMiguImpl.newInstance().get()
                .url(bookListUrl)
                .addParams("sourceid", UrlMiGuConfig.SOURCE_MIGU)
                .signature(true)
                .parser(BookListParser.class)
                .enqueue(actionCallback);
    }

    public void getRechargeUrl(String phone, ActionCallback<String> actionCallback) {
        RequestManagerMiguImpl.newInstance().get()
                .url(rechargeUrl)
                .addParams("phone", phone)
                .addParams("sourceid", UrlMiGuConfig.SOURCE_MIGU)
                .signature(true)
                .parser(ChargeUrlParser.class)
                .enqueue(actionCallback);
    }
}
