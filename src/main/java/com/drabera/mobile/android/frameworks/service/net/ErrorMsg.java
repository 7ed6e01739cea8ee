/*
 * An exception whose message is a bare key string, which toString also returns. Keys starting with
 * "network" count as network errors, and a null key never does.
 */
package com.drabera.mobile.android.frameworks.service.net;

/**
 * 请求错误，带错误信息的key，如"network.io.exception"
 */
public class ErrorMsg extends Exception {

	private final String key;

	public ErrorMsg(String key) {
		super(key);
		this.key = key;
	}

	/**
	 * "network"及其下的key都是网络错误
	 */
	public boolean isNetWorkError() {
		return key != null && key.startsWith("network");
	}

	@Override
	public String toString() {
		return key;
	}
}
