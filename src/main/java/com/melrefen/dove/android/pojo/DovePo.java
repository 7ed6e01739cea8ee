/*
 * Generic envelope holding a result code and message as text beside a typed result payload.
 */
package com.melrefen.dove.android.pojo;

/**
 * 接口返回的公共结构: resultCode and resultMsg beside the parsed result
 */
public class DovePo<T> extends BasePO {

	/**
	 * Kept as text, so codes compare as strings, e.g. "0" rather than 0.
	 */
	private String resultCode;
	private String resultMsg;
	/**
	 * Typed by the caller; null until setResult.
	 */
	private T result;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
