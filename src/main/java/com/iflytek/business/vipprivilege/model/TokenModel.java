/*
 * Fetches a session token: getToken calls base.init at the business URL without passing a token,
 * and TokenParser reduces the reply to the token string given to the callback.
 */
package com.iflytek.business.vipprivilege.model;

import com.iflytek.business.vipprivilege.parser.TokenParser;
import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.ggread.net.RequestManagerPayImpl;
import com.iflytek.lab.callback.ActionCallback;

public class TokenModel {

	String url = UrlMiGuConfig.BASE_BUSSNESS_URL;

	public void getToken(ActionCallback<String> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(url)
		.service("base.init")
		.signature(true)
		.parser(TokenParser.class)
		.enqueue(callback);
	}
}
