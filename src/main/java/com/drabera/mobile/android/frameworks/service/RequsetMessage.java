/*
 * Request that keeps the raw server reply: parseXml copies the text into result and reports
 * success, and no further parsing is done. It is built either from a Context, which resolves the
 * control URL, or from an explicit URL with a SoapBody or OldPostBody.
 */
package com.drabera.mobile.android.frameworks.service;

import android.content.Context;

import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.net.AbstractRequest;
import com.drabera.mobile.android.frameworks.service.net.ErrorMsg;
import com.drabera.mobile.android.frameworks.service.net.OldPostBody;
import com.drabera.mobile.android.frameworks.service.net.PostBody;
import com.drabera.mobile.android.frameworks.service.net.SoapBody;

/**
 * 通用请求，保存服务器返回的原始结果
 */
public class RequsetMessage extends AbstractRequest {

	/**
	 * These start as "" and are never written in this class.
	 */
	public String errorInfo = "";
	public String errorCode = "";
	public String result = "";

	/**
	 * RequsetMessage实例化
	 */
	public RequsetMessage(Context context, PostBody postBody) {
		// The URL comes from HNADictionary.getControlURL for the given context.
		super(HNADictionary.getControlURL(context), postBody);
	}

	public RequsetMessage(Context context, SoapBody soapBody) {
		super(HNADictionary.getControlURL(context), soapBody);
	}

	public RequsetMessage(OldPostBody postBody, String url) {
		super(url, postBody);
	}

	/**
	 * RequsetMessage实例化
	 */
	public RequsetMessage(SoapBody soapBody, String url) {
		super(url, soapBody);
	}

	/**
	 * 以下为必须实现的方法
	 */

	/**
	 * 保存服务器返回的结果
	 * 
	 * @return 总是返回 true
	 */
	@Override
	protected boolean parseXml(String result) {
		// Any reply, empty included, is stored and accepted.
		this.result = result;
		return true;
	}

	/**
	 * 自身解析额外数据的方法
	 */
	@Override
	protected void parseRemaingInfo() throws ErrorMsg {

	}
}
