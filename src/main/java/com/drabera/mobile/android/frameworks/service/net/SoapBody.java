/*
 * Builds a SOAP 1.1 request body. Callers set the method name and put named parameters, each value
 * optionally AES-encrypted. toString renders the parameters, in insertion order, as child elements
 * of the method element.
 */
package com.drabera.mobile.android.frameworks.service.net;

import com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SOAP请求参数：方法名、返回节点名及按顺序的参数
 */
public class SoapBody {

	private static final String NAMESPACE = "http://gateway.example/Base/WSGateT/";

	private String method;
	private String action;
	/**
	 * LinkedHashMap keeps insertion order, so parameters appear in the XML in the order they were
	 * put. Putting the same name again replaces its value but keeps its first position.
	 */
	private Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * 放入参数，key不为空时以AES加密其值
	 */
	public void putValues(String name, String value, String key) {
		// Encryption is skipped when key is null or empty or when value is null. A null value is
		// stored as null and later rendered as an empty element.
		values.put(name, HNAUtil.isEmpty(key) || value == null ? value : AESHelper.encrypt(value, key));
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * SOAP 1.1 报文，参数值原样写入（已转义的值由调用方给出）
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			sb.append("<").append(entry.getKey()).append(">")
					.append(entry.getValue() == null ? "" : entry.getValue())
					.append("</").append(entry.getKey()).append(">");
		}
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}
}
