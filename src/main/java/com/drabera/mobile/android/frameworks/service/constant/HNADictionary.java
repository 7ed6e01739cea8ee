/*
 * Holds one shared, mutable instance of device, app and server settings, plus static helpers that
 * choose which control-center address callers get. getControlURL reads the instance's flag: 0
 * returns URL_CONTROL_Z and 1 returns URL_CONTROL_C. setHHTControlURL may replace URL_CONTROL_Z
 * with URL_CONTROL_HHT. checkHas then sets HASSESSIONID once the two are equal. Call order
 * matters: setURLType must run before setHHTControlURL, and once setControlURL or
 * setControlTestURL has set CHANGESERVERURL, setHHTControlURL no longer changes anything.
 */
package com.drabera.mobile.android.frameworks.service.constant;

import android.content.Context;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;

/**
 * 架构基础值
 * 
 * 使用总则：
 * 1、与平台无关，只与项目相关的基础值请不要放入。
 * 2、常量请尽量大写表达，非常量请使用驼峰形表达，带下划线一般用于一个逻辑含义的多个值或单纯调用做判断的boolean值使用。
 * 3、请尽量规范，适当添加注释
 * 
 * @Discription:HNADictionary
 * @Name : com.drabera.mobile.android.frameworks.service.constant.HNADictionary.java
 */
public class HNADictionary {
	/**
	 * The constructor is public, so other instances can exist, but every static method here reads
	 * and writes only the one returned by getInstance.
	 */
	public HNADictionary() {
	}

	/**
	 * Created when the class loads; getInstance and readResolve both hand out this same object.
	 */
	private static HNADictionary _inst = new HNADictionary();

	public static HNADictionary getInstance() {
		return _inst;
	}

	private Object readResolve() {
		return _inst;
	}

	public HNAKey key;

	/**
	 * 设备及应用信息
	 */
	public String PLATFORM_TYPE = "Android Phone";
	public String OS = "Android";
	public String USER_ACCOUNT = "";
	public String APP_NAME = "com.evdalix.android.statisticsplatform-98";
	/**
	 * DEVICE_TYPE and DEVICE_TYPE_ID are parallel arrays, so index 0 pairs "Android Phone" with
	 * "5" and index 1 pairs "Android Pad" with "6".
	 */
	public static final String[] DEVICE_TYPE = { "Android Phone", "Android Pad" };
	public static final String[] DEVICE_TYPE_ID = { "5", "6" };
	public String LANGUAGE = Language.CHINESE;
	public String[] SECRET_KEY_TYPE = { "3DES", "AES" };
	public String DES_KEY = "";
	/**
	 * 下载的文件错误 key
	 */
	public static String FILE_ERROR = "FileError";

	public static final String URL_CITY_CODE = "http://mdm.example:81/GetCityNumBridge.asmx/GetCityNum"; // 获取城市编码接口

	/**
	 * 版本安装相关
	 */
	public Boolean IS_FIRST_SYSTEM = false;

	/**
	 * MDM设置
	 */
	public static boolean HASSESSIONID = false;// 是否有sessionid
	/**
	 * Once true, it stays true in the shown code, and setHHTControlURL stops overriding
	 * URL_CONTROL_Z.
	 */
	public static boolean CHANGESERVERURL = false;// 是否已手动设置服务器地址
	public String PACKAGE_NAME = "";// 应用包名
	public static String PACKAGE_NAME_HHT = "com.drabera.worklife";// HHT工作生活包名
	public static String PACKAGE_NAME_HHTBROWSER = "com.drabera.browser";// HHT浏览器包名
	public Boolean IS_MDM_MANAGER = false;// 是否设备激活
	public Boolean IS_MDM_BIND_SERVICE = false;// 是否执行bindService
	public String visitRecordID = "";// sessionid

	/**
	 * 设备安全设置
	 */
	public String DEVICE_INFO = "";// 设备信息

	/**
	 * 堆内存设置
	 */
	public static final int MIN_HEAP_SIZE = 6291456;
	public static final float HEAP_UTILIZATION = 0.75f;

	/**
	 * Cursor查询的表
	 */
	public static final String TABLE_USER = "assistant_user";

	/**
	 * 日志tag
	 */
	public static final String TAG = "evdalix-technology";
	/**
	 * 控制中心服务器url域的选择——测试中心或正式
	 */
	public int flag = 0;

	/**
	 * 加解密密钥
	 */
	public String KEY_ENCRYPT = "CLIENT_KEY_PLACEHOLDER";
	public String KEY_DENCRYPT = "SERVER_KEY_PLACEHOLDER";
	public String C2SKEY = "";
	public String S2CKEY = "";

	/**
	 * 旧接口参数
	 */
	public String XMLNS = "http://ws.example/mobileX/WSGate/";
	public String URL_OLD = "http://203.0.113.10:903/mobileXGate.asmx/Call";
	/**
	 * Appended to every control address, including addresses passed to setControlURL and
	 * setControlTestURL, so callers pass the base address without it.
	 */
	public static final String METHOD = "/PlatformBase";// 方法
	public static final String SERVER_OK = "Suc-A-001-0001";
	public static final String SERVER_BUSINESS_OK = "Success";

	/**
	 * 数据库设置
	 */
	public static final String DIR_NAME = "HNA_Mobile_Assistant/Database";
	public static final String DB_NAME = "Assistant.db";
	/**
	 * 控制中心接口地址
	 */
	public String URL_CONTROL_C = "http://203.0.113.20:8088/webser2.0/MobilePlatform.asmx"
			+ METHOD;// 测试地址
	/**
	 * Field initializers run in order and METHOD is a compile-time constant, so all three
	 * addresses already end with it here.
	 */
	public String URL_CONTROL_Z = "http://mdm.example:81/MobilePlatformBridge.asmx"
			+ METHOD;// 正式地址
	public String URL_CONTROL_HHT = "http://push.example/MobilePlatformBridge.asmx"
			+ METHOD;// HHT服务地址

	/**
	 * 得到控制中心url的测试或正式接口
	 * 
	 * @return 当前控制中心url
	 */
	public static String getControlURL(Context context) {
		String url = null;
		// For any flag other than 0 or 1, the method returns a fixed message text instead of an
		// address, so the result is never null.
		switch (HNADictionary.getInstance().flag) {
		case 0:
			url = HNADictionary.getInstance().URL_CONTROL_Z; // 正式
			break;
		case 1:
			url = HNADictionary.getInstance().URL_CONTROL_C; // 测试
			break;
		default:
			url = "艾玛,大哥,你的入参有问题啊,传0或者1啊,int类型的,你传的啥玩意嘛,赶紧重新传。";
			break;
		}
		return url;
	}

	/**
	 * Any int is accepted and not checked; see getControlURL for what other values lead to.
	 */
	public static void setURLType(int flag) {
		HNADictionary.getInstance().flag = flag;
	}

	/**
	 * 若为HHT应用包名，将地址改为HHT专属地址
	 * 
	 * @param context
	 */
	public static void setHHTControlURL(Context context) {
		setHHTControlURL(context.getPackageName());
	}

	public static void setHHTControlURL() {
		// Relies on PACKAGE_NAME having been assigned beforehand; otherwise no HHT package name
		// matches.
		setHHTControlURL(HNADictionary.getInstance().PACKAGE_NAME);
	}

	public static void setHHTControlURL(String packageName) {

		// 未指定测试地址时
		if (!CHANGESERVERURL) {
			// Applies only to the production address (flag 0). A null packageName reaches equals
			// here and throws NullPointerException.
			if (HNADictionary.getInstance().flag == 0
					&& (packageName.equals(PACKAGE_NAME_HHT) || packageName
							.equals(PACKAGE_NAME_HHTBROWSER))) {// 使用正式地址，且属于HHT应用包名就改成HHT接口。
				HNADictionary.getInstance().URL_CONTROL_Z = HNADictionary
						.getInstance().URL_CONTROL_HHT;
				// Right after the copy, URL_CONTROL_Z equals URL_CONTROL_HHT, so this call always
				// sets HASSESSIONID to true.
				checkHas();
			}
		}

	}

	/**
	 * 检查接口设置
	 */
	public static void checkHas() {

		// Compares string content. The method can only set the flag to true and never clears it.
		if (HNADictionary.getInstance().URL_CONTROL_Z
				.equals(HNADictionary.getInstance().URL_CONTROL_HHT)) {
			setHASSESSIONID(true);
		}

	}

	public static boolean isHASSESSIONID() {
		return HASSESSIONID;
	}

	public static void setHASSESSIONID(boolean hASSESSIONID) {
		HASSESSIONID = hASSESSIONID;
	}

	public static void setControlTestURL(String url) {
		CHANGESERVERURL = true;
		HNADictionary.getInstance().URL_CONTROL_C = url + METHOD;
		checkHas();
	}

	public static void setControlURL(String url) {
		CHANGESERVERURL = true;
		HNADictionary.getInstance().URL_CONTROL_Z = url + METHOD;
		checkHas();
	}

}
