/*
 * Sends the VIP requests. Each method starts a fresh GET builder, sets a URL and a service name,
 * adds parameters, marks the request for signing, names the reply parser and enqueues it, so
 * results reach the caller only through the callback. Lookups go to the business URL, and order
 * creation and confirmation go to the pay URL. The token argument is the string that base.init
 * returns.
 */
package com.iflytek.business.vipprivilege.model;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.bean.ChargeType;
import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.business.vipprivilege.bean.PayInfo;
import com.iflytek.business.vipprivilege.bean.Vip;
import com.iflytek.business.vipprivilege.parser.AccountParser;
import com.iflytek.business.vipprivilege.parser.OSdkPayUrlParser;
import com.iflytek.business.vipprivilege.parser.PayInfoParser;
import com.iflytek.business.vipprivilege.parser.SmsPayUrlParser;
import com.iflytek.business.vipprivilege.parser.TokenParser;
import com.iflytek.business.vipprivilege.parser.VipParser;
import com.iflytek.business.vipprivilege.parser.WapPayUrlParser;
import com.iflytek.business.vipprivilege.parser.WebPayUrlParser;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.ggread.net.RequestManagerPayImpl;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.util.common.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class VipModel {

	String btUrl = UrlMiGuConfig.BASE_BUSSNESS_URL;
	String openUrl = UrlMiGuConfig.BASE_PAY_URL;
	
	/**
	 * Lists the VIP plans on offer via base.cp_list; VipParser turns each entry of the reply's
	 * list array into a VipItem.
	 */
	public void getVipPrivileges(String token, ActionCallback<Vip> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(btUrl).service("base.cp_list")
		.token(token).signature(true)
		.parser(VipParser.class)
		.enqueue(callback);
	}
	

	
	/**
	 * Calls base.init, which needs no token, to get the token that the other methods take.
	 */
	public void getVipSerToken(ActionCallback<String> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(btUrl).service("base.init")
		.signature(true).parser(TokenParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Looks up an order by its number via base.query_order_info; PayInfoParser fills in the price,
	 * result and message.
	 */
	public void getPayInfo(String token, String orderNo, ActionCallback<PayInfo> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(btUrl).service("base.query_order_info")
		.token(token)
		.addParams("orderNo", orderNo)
		.signature(true).parser(PayInfoParser.class)
		.enqueue(callback);
	}

	/**
	 * Same request as AccountModel.getAccountInfo, yielding the expiry time and the balance.
	 */
	public void getAccountInfo(String token, String usrId, ActionCallback<AccountInfo> callback) {
		RequestManagerPayImpl.newInstance().get()
		.url(btUrl)
		.service("base.query_account_info")
		.token(token)
		.addParams("third_uid", usrId)
		.signature(true).parser(AccountParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Creates an order via wap.pay for the plan code and phone; the Order carries the order number
	 * and holds wapOrderUrl as its pay URL.
	 */
	public void getWapPayUrl(String token, String cpCode, String phone, String usrId,
			ActionCallback<Order> callback) {
		// The order-creating calls send their extras as one JSON string parameter, customized,
		// built from a map of third_uid and platform_id.
		Map<String, Object> customized = new HashMap<String, Object>();
		customized.put("third_uid", usrId);
		// platform_id is read from a string resource through the application object.
		customized.put("platform_id", GuGuApp.getApp().getString(R.string.bill_bc_conf_platformId));
		String custommizedStr = JsonUtil.mapToJson(customized);
		RequestManagerPayImpl.newInstance().get().url(openUrl)
		.service("wap.pay")
		.token(token)
		.addParams("cp_code", cpCode)
		.addParams("phone", phone)
		.addParams("customized", custommizedStr)
		.signature(true)
		.parser(WapPayUrlParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Like getWapPayUrl but via sms.pay; the Order carries smsPort and smsContent instead of a pay
	 * URL.
	 */
	public void doSmsPay(String token, String cpCode, String phone, String usrId,
			ActionCallback<Order> callback) {
		Map<String, Object> customized = new HashMap<String, Object>();
		customized.put("third_uid", usrId);
		customized.put("platform_id", GuGuApp.getApp().getString(R.string.bill_bc_conf_platformId));
		String custommizedStr = JsonUtil.mapToJson(customized);
		RequestManagerPayImpl.newInstance().get().url(openUrl)
		.service("sms.pay")
		.token(token)
		.addParams("cp_code", cpCode)
		.addParams("phone", phone)
		.addParams("customized", custommizedStr)
		.signature(true)
		.parser(SmsPayUrlParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Starts a web payment; the service name is the ChargeType.web_pay constant, and only the
	 * order number is parsed back.
	 */
	public void doWebPayUrl(String token, String cpCode, String phone, String usrId,
			ActionCallback<Order> callback) {
		Map<String, Object> customized = new HashMap<String, Object>();
		customized.put("third_uid", usrId);
		customized.put("platform_id", GuGuApp.getApp().getString(R.string.bill_bc_conf_platformId));
		String custommizedStr = JsonUtil.mapToJson(customized);
		RequestManagerPayImpl.newInstance().get().url(openUrl)
		.service(ChargeType.web_pay)
		.token(token)
		.addParams("cp_code", cpCode)
		.addParams("phone", phone)
		.addParams("customized", custommizedStr)
		.signature(true)
		.parser(WebPayUrlParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Confirms a web payment with an order number, such as the one doWebPayUrl returned, and a
	 * validation code; no phone or customized data is sent.
	 */
	public void doWebPayConfirm(String token, String cpCode, String order_no, String validate_code, 
			ActionCallback<Order> callback) {
		RequestManagerPayImpl.newInstance().get().url(openUrl)
		.service("web.pay_confirm")
		.token(token)
		.addParams("cp_code", cpCode)
		.addParams("order_no", order_no)
		.addParams("validate_code", validate_code)
		.signature(true)
		.parser(WebPayUrlParser.class)
		.enqueue(callback);
	}
	
	/**
	 * Creates an order via sdk.order_gen; OSdkPayUrlParser stores the reply's ex_code in the
	 * Order's SMS port field.
	 */
	public void doOsdkPay(String token, String cpCode, String phone, String usrId,
			ActionCallback<Order> callback) {
		Map<String, Object> customized = new HashMap<String, Object>();
		customized.put("third_uid", usrId);
		customized.put("platform_id", GuGuApp.getApp().getString(R.string.bill_bc_conf_platformId));
		String custommizedStr = JsonUtil.mapToJson(customized);
		RequestManagerPayImpl.newInstance().get().url(openUrl)
		.service("sdk.order_gen")
		.token(token)
		.addParams("cp_code", cpCode)
		.addParams("phone", phone)
		.addParams("customized", custommizedStr)
		.signature(true)
		.parser(OSdkPayUrlParser.class)
		.enqueue(callback);
	}
}
