/*
 * Holds the encryption settings for one exchange as strings: separate method types for the request
 * and the response, and two key pairs. HNAUtil passes this object to ReportBodyUtil to encrypt
 * parameters and decrypt results.
 */
package com.drabera.mobile.android.frameworks.service.bean;

/**
 * 加解密key：请求与返回的加密方式及其密钥
 */
public class HNAKey {

	private String requestType;
	private String responseType;
	private String publicKey1;
	private String privateKey1;
	/**
	 * The second pair has setters only, so code outside this class can set it but not read it
	 * back.
	 */
	private String publicKey2;
	private String privateKey2;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getPublicKey1() {
		return publicKey1;
	}

	public void setPublicKey1(String publicKey1) {
		this.publicKey1 = publicKey1;
	}

	public String getPrivateKey1() {
		return privateKey1;
	}

	public void setPrivateKey1(String privateKey1) {
		this.privateKey1 = privateKey1;
	}

	public void setPublicKey2(String publicKey2) {
		this.publicKey2 = publicKey2;
	}

	public void setPrivateKey2(String privateKey2) {
		this.privateKey2 = privateKey2;
	}
}
