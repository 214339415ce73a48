/*
 * Queries a user's account: getAccountInfo sends base.query_account_info with the caller's token
 * and the user id as third_uid to the business URL, and AccountParser turns the reply into the
 * AccountInfo given to the callback.
 */
package com.iflytek.business.vipprivilege.model;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.parser.AccountParser;
import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.ggread.net.RequestManagerPayImpl;
import com.iflytek.lab.callback.ActionCallback;

public class AccountModel {

	String url = UrlMiGuConfig.BASE_BUSSNESS_URL;

	
	public void getAccountInfo(String token, String usrId, ActionCallback<AccountInfo> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(url)
		.service("base.query_account_info")
		.token(token)
		.addParams("third_uid", usrId)
		.signature(true).parser(AccountParser.class)
		.enqueue(callback);
	}


}
