package com.melrefen.dove.android;

/**
 * Used by name, so renaming a constant changes what name() returns and what valueOf() accepts.
 */
public enum LoginActionEnum {
	//密码登录
	login,
	//自动登录
	loginByTgt,
	//短信登录页面跳转
	goPageBySms;
}
