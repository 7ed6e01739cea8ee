package com.melrefen.dove.android;

public class Constants {
	/** 当前所选中的运行环境 */
	public static Build currentBuild = Build.Produciton;
	/** 运行环境列表 */
	public enum Build { Produciton , UAT , Developer }
	/** 运行环境对应URL的配置 */
	public static final String PRO_DOMAIN = "https://rest.example";
	public static final String UAT_DOMAIN = "https://rest-dev.example:9601";
	public static final String DEV_DOMAIN = "https://rest-dev.example:9601";
	/** 当前所选中的URL配置 */
	public static String DOMAIN;
	/** 中文简体语言代码配置项 */
	public static String LANG_ZH_CN = "zh-cn";
	/** 美国英文语言代码配置项 */
	public static String LANG_EN_US = "en-us";

	/*------------------------- 运行环境URL的配置 ---------------------------*/

	static {
		// Must stay above the URL constants: static initializers run in source order, and DOMAIN
		// would still be null there, giving URLs that start with "null". This runs once, so
		// changing currentBuild later does not change DOMAIN or the URLs.
		if (currentBuild.equals(Build.Developer))
			DOMAIN = DEV_DOMAIN;
		else if (currentBuild.equals(Build.UAT))
			DOMAIN = UAT_DOMAIN;
		else
			DOMAIN = PRO_DOMAIN;
		// The system property "dove.domain" points the app at another server (the stand-in on
		// this machine when the app is started or tested).
		DOMAIN = System.getProperty("dove.domain", DOMAIN);
	}

	/*------------------------------ 接口请求URL ------------------------------*/

	/** 获取消息分组接口 */
	public static final String OBTAIN_MESSAGE_GROUP = DOMAIN + "/dove-rest/rest/notice/query_notice_group";
	/** 获取消息内容列表接口 */
	public static final String OBTAIN_MESSAGE_LIST = DOMAIN + "/dove-rest/rest/notice/query_not_receipts";
	/** 提交消息回执列表接口 */
	public static final String POST_MESSAGE_LIST = DOMAIN + "/dove-rest/rest/notice/post_receipts";
	/** 获取Mpush配置信息接口 */
	public static final String MPUSH_CONFIG = DOMAIN + "/dove-rest/rest/msgDevice/getMpushConfig";
	/** Crash日志上传接口 */
	public static final String CRASH_SENDER_URL = DOMAIN + "/dove-rest/rest/crash/save_report";

}
