/*
 * Reads one server reply string and may reject it by throwing ErrorMsg.
 */
package com.drabera.mobile.android.frameworks.service.net;

/**
 * 处理服务器返回的数据
 */
public interface DataProcessor {
	void read(String ret) throws ErrorMsg;
}
