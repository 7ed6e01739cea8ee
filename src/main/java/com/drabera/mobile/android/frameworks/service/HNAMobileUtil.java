/*
 * Serves as the client entry point to a cloud server and manages a background service. initialize
 * checks the network, notes the package name and whether this app version is new, loads the
 * encryption key from an assets XML file, gathers device details and, if a key was found, starts
 * AbstractService. Each request method builds a PostBody with the shared static key, wraps it in a
 * CommonRequest and sends it on a PostAsyncTask. getResult then parses the reply, decrypts its
 * EncodeResult and calls back through OnResultCallback. State lives in static fields and in the
 * HNADictionary singleton, whose LANGUAGE, set by setLanguage, picks Chinese or English texts for
 * dialogs and error callbacks.
 */
package com.drabera.mobile.android.frameworks.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.constant.Language;
import com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper;
import com.drabera.mobile.android.frameworks.service.net.AbstractRequest;
import com.drabera.mobile.android.frameworks.service.net.PostAsyncTask;
import com.drabera.mobile.android.frameworks.service.net.PostBody;
import com.drabera.mobile.android.frameworks.service.net.ReportBodyUtil;
import com.drabera.mobile.android.frameworks.service.net.SoapBodyUtil;
import com.evdalix.android.control.service.MQTTUtil;
import com.drabera.mobile.android.frameworks.service.util.HNAPreferences;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;
import com.drabera.mobile.android.frameworks.service.util.MyException;
import com.drabera.mobile.android.frameworks.service.util.NetWorkUtil;
import com.drabera.mobile.android.frameworks.service.util.SharedPreferencesUtil;
import com.drabera.mobile.android.frameworks.service.util.XmlParserUtil;
import com.drabera.mobile.android.frameworks.service.widget.MyDialog;

import java.util.HashMap;

/**
 * 
 * 与云服务器交互的工具类。
 * 
 */
public class HNAMobileUtil {

	/**
	 * Tag names looked up in server replies. callBack picks the CN or EN tag of each pair by the
	 * current LANGUAGE.
	 */
	private static final String DETAIL_CN = "DetailCN";
	private static final String DETAIL_EN = "DetailEN";
	private static final String MESSAGE_CN = "MessageCN";
	private static final String MESSAGE_EN = "MessageEN";
	private static final String RESULT = "Result";
	private static final String RESULT_CODE = "ResultCode";
	private static final String ENCODE_RESULT = "EncodeResult";

	/**
	 * Holds the intent that started AbstractService, so the service callbacks below can stop that
	 * same service.
	 */
	private static Intent intent;
	/**
	 * The public methods are all static, so this shared instance carries no state of its own.
	 */
	private static HNAMobileUtil _inst = new HNAMobileUtil();

	public static HNAMobileUtil getInstance() {
		return _inst;
	}

	@SuppressWarnings("unused")
	private Object readResolve() {
		return _inst;
	}

	/**
	 * The encryption key shared by every request body and by reply decryption. It stays null when
	 * neither key file can be read. Several request methods load it on demand when it is null; the
	 * three-argument serviceInvoke and LoginRecord use it as it stands.
	 */
	private static HNAKey key = null;

	/**
	 * 初始化
	 * @param context
	 */
	public static void initialize(Context context) {
		// 初始化前，判断是否有网络。
		if(!NetWorkUtil.isNetWorkAvailable(context)){
			// With no network nothing below runs: isStart, the dictionary fields and key keep
			// their old values, and the service is not started.
			return; //如果没网络，不往下走。
		}
		// The flag is set before the key is loaded, so it stays true even when a missing key keeps
		// the service from starting.
		AbstractService.isStart = true;

		// 放入包名
		HNADictionary.getInstance().PACKAGE_NAME = context.getPackageName();
		
		HNADictionary.setHHTControlURL();
		
		// 判断是否第一次进入系统，通过对比SP数据中的“APP_VERSION”
		String savedVersion = (String) SharedPreferencesUtil.getPerferences( context, HNAPreferences.PRE_APP_VERSION, HNAPreferences.KEY_APP_VERSION, "String");
		// When nothing is saved yet, equalsIgnoreCase(null) is false, so a fresh install counts as
		// a first run. For example, saved "1.2" and current "1.3" stores "1.3" and sets
		// IS_FIRST_SYSTEM to true.
		if (!HNAUtil.getAppVersionName(context).equalsIgnoreCase(savedVersion)) {
			SharedPreferences.Editor editor = SharedPreferencesUtil.getSp(context, HNAPreferences.PRE_APP_VERSION).edit();
			editor.putString(HNAPreferences.KEY_APP_VERSION, HNAUtil.getAppVersionName(context));
			// commit writes synchronously, so the stored version is in place before the next
			// launch compares it.
			editor.commit();
			HNADictionary.getInstance().IS_FIRST_SYSTEM = true;
		} else {
			HNADictionary.getInstance().IS_FIRST_SYSTEM = false;
		}

		// 获取加密key
		key = getSecretKey(context);
		
		// 获取设备信息
		HNADictionary.getInstance().DEVICE_INFO = getDeviceInfo(context);

		// 如果获取设备信息失败，第二次再次获取。
		if (HNAUtil.isEmpty(HNADictionary.getInstance().DEVICE_INFO)) {
			// Retried once only; a second empty result is kept as it is.
			HNADictionary.getInstance().DEVICE_INFO = getDeviceInfo(context);
		}

		// The service is started only with a key, because its requests and replies need it.
		if (key != null) {
			startService(context);
		}

	};

	/**
	 * 注册全局捕获入口
	 * 
	 * @param context
	 *            请 传入全局上下文 ApplicationContext
	 */
	public static void initException(Context context) {
		// The application context is passed so the handler is not tied to one activity.
		MyException.getInstance().initialize(context.getApplicationContext());
	};

	/**
	 * 从MDMConfig.xml或AppKey.xml中获取加密的key。
	 * 
	 * @param context
	 * @return
	 */
	private static HNAKey getSecretKey(Context context) {

		// MDMConfig.xml is preferred. AppKey.xml is read only when the first file is empty or
		// reads as the FILE_ERROR marker.
		String appKeyXml = HNAUtil.getFromAssets(
				"MDMConfig.xml", context);
		if (TextUtils.isEmpty(appKeyXml) || (appKeyXml.equalsIgnoreCase(HNADictionary.FILE_ERROR))) {
			appKeyXml = HNAUtil.getFromAssets(
					"AppKey.xml", context);
		}
		if (TextUtils.isEmpty(appKeyXml) || appKeyXml.equalsIgnoreCase(HNADictionary.FILE_ERROR)) {
			String titleValue = HNADictionary
					.getInstance().LANGUAGE
					.equalsIgnoreCase(Language.CHINESE) ? "警告" : "Warning";
			String messageValue = HNADictionary
					.getInstance().LANGUAGE
					.equalsIgnoreCase(Language.CHINESE) ? "请将密钥文件正确置于“assets”目录下"
					: "Please send key file correctly in \"assets\" directory";
			// Shows a warning in the current language and returns null. Callers keep key null and
			// try again on their next on-demand load.
			new MyDialog(context, titleValue, messageValue);
			return null;
		} else {
			// The file may wrap the key text in an encrypted config element. If that element is
			// missing or decrypts to nothing, the raw file text is parsed as it is.
			String appKeyValue = HNAUtil.getXmlValueByLabel(appKeyXml,
					"config");
			String appKeyDecryXml = HNAUtil.isEmpty(appKeyValue) ? "" : AESHelper
					.decrypt(appKeyValue, "CONFIG_DECRYPT_KEY_PLACEHOLDER");
			appKeyXml = HNAUtil.isEmpty(appKeyDecryXml) ? appKeyXml : appKeyDecryXml;
			HNAKey key = XmlParserUtil.getKey(appKeyXml);
			// Also stored in the dictionary, so other code can read the same key.
			HNADictionary.getInstance().key = key;
			return key;
		}
	}
	
	/**
	 * resultCodeCallback receives failures as a code plus a message and detail in the current
	 * language. resultCallback receives the Result text of a successful reply. An empty reply
	 * reaches neither method.
	 */
	public interface OnResultCallback {
		public void resultCodeCallback(String code, String message,
									   String detail);
		public void resultCallback(String result);
	}

	/**
	 * 更新推送接收账号
	 * @param context
	 * @param useAccount
	 * @param callback
	 */
	public static void updatePushReceiveAccount(final Context context,final String useAccount,final OnResultCallback callback){
		// The account and device id are escaped before they go into the Params element.
		String params = "<Params><UseAccount>" + escapeXml(useAccount) + "</UseAccount><DeviceId>" + escapeXml(MQTTUtil.getCombineUniqueDeviceId(context)) + "</DeviceId></Params>";
		serviceInvoke(context, "ChangeDevAccountBind", params, callback);
	}

	/**
	 * 转义XML元素文本中的特殊字符。
	 * @param value
	 * @return
	 */
	private static String escapeXml(String value) {
		// This escapes markup characters, e.g. "a<b&c" becomes "a&lt;b&amp;c". A null value passes
		// through, and concatenation then writes the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 服务器交互方法--不传Action
	 * 
	 * @param context
	 *            上下文
	 * @param mdmMethod
	 *            要传的方法名
	 * @param params
	 *            要传的方法中的属性
	 * @param resultCallback
	 *            返回结果的接口对象
	 */
	public static void serviceInvoke(Context context, String mdmMethod,
									 String params, OnResultCallback resultCallback) {
		// Uses the two-argument CommonRequest constructor with a context; the overload below
		// passes an action instead.
		PostBody postBody = ReportBodyUtil.getPostBody(context, mdmMethod,
				params, key);
		request(context, new CommonRequest(context, postBody), context,
				resultCallback);
	}

	/**
	 * 服务器交互方法--传Action
	 * 
	 * @param context
	 *            上下文
	 * @param mdmMethod
	 *            要传的方法名
	 * @param params
	 *            要传的方法中的属性
	 * @param action
	 *            请求附带的action
	 * @param resultCallback
	 *            返回结果的接口
	 */
	public static void serviceInvoke(Context context, String mdmMethod,
									 String params, String action, OnResultCallback resultCallback) {
		// Loads the key on demand, so this overload also works before initialize has found one.
		if (key == null) {
			key = getSecretKey(context);
		}
		PostBody postBody = ReportBodyUtil.getPostBody(context, mdmMethod,
				params, key);
		request(context, new CommonRequest(postBody, action), context,
				resultCallback);
	}

	/**
	 * 服务交互请求
	 * 
	 * @param request
	 *            最基本的请求
	 * @param resultCallback
	 *            返回结果的接口对象
	 * @param context
	 *            要跳转的context
	 */
	private static void request(final Context context,
								AbstractRequest request, Context applicationContext,
								final OnResultCallback resultCallback) {

		// A null request is ignored and no callback is made.
		if (request == null)
			return;
		// Only POST requests are sent. Any other type is dropped without calling back.
		switch (request.type) {
		case AbstractRequest.REQ_POST:
			// Every caller here passes the same context for both context arguments. The reply
			// comes back in onGetResult as the CommonRequest that was sent, with its result filled
			// in.
			new PostAsyncTask(applicationContext,
				new AbstractCallBack.OnUICallback() {

					@Override
					public void onGetResult(AbstractRequest request) {
						CommonRequest response = (CommonRequest) request;
						String result = response.result;
						// isSilent is false, so a success is always handed to resultCallback.
						getResult(context, result, resultCallback,
								false);
					}

					@Override
					public void onProgress(int percent, String progressText) {
					}

					@Override
					public void onCancel() {
					}
				}).execute(request);
			break;
		}
	}

	/**
	 * 交互结果解析
	 * 
	 * @param result
	 * @param resultCallback
	 *            回调接口
	 * @param isSilent
	 *            为true时不把成功结果返回给回调接口。
	 */
	private static void getResult(Context context, String result,
								  OnResultCallback resultCallback, Boolean isSilent) {
		try {
			if (!HNAUtil.isEmpty(result)) {
				// The reply is turned into XML first, so the tag lookups below can find their
				// values.
				result = HNAUtil.formatHtml2Xml(result);
				String resultCode = HNAUtil.getXmlValueByLabel(result,
						RESULT_CODE);
				// A code starting with "Fail" in the outer, unencrypted reply is reported at once,
				// with its message and detail taken from that outer text. For example, "FailAuth"
				// reaches resultCodeCallback as "FailAuth".
				if (!HNAUtil.isEmpty(resultCode) && resultCode.startsWith("Fail") && !resultCode.equals("null")) {
					callBack(resultCallback, result, resultCode, MESSAGE_CN,
							MESSAGE_EN, DETAIL_CN, DETAIL_EN);
				} else {
					// Decrypting the reply needs the key, so it is loaded here if it is still
					// missing.
					if (key == null) {
						key = getSecretKey(context);
					}
					// The key is needed here to decrypt EncodeResult. If decryption yields
					// nothing, the answer is reported as code "1000", as a parse error is.
					result = ReportBodyUtil.getDecryptResult(key,
							HNAUtil.getXmlValueByLabel(result, ENCODE_RESULT));
					if (HNAUtil.isEmpty(result)) {
						callBack(resultCallback, "解析出错！", "1000", MESSAGE_CN, MESSAGE_EN,
								DETAIL_CN, DETAIL_EN);
						return;
					}
					// The success check is made against the ResultCode inside the decrypted text,
					// not the outer one.
					resultCode = HNAUtil.getXmlValueByLabel(result,
							RESULT_CODE);
					// The comparison ignores case. Any other code goes to resultCodeCallback, with
					// its texts read from the decrypted reply.
					if (resultCode.equalsIgnoreCase(HNADictionary.SERVER_OK)) {
						if (!isSilent) {
							resultCallback.resultCallback(HNAUtil.getXmlValueByLabel(result,
									RESULT));
						}

					} else {
						callBack(resultCallback, result, resultCode,
								MESSAGE_CN, MESSAGE_EN, DETAIL_CN, DETAIL_EN);
					}
				}
			}
		} catch (Exception e) {
			// Any exception raised in the try block, including one from the caller's own
			// resultCallback, ends here and is reported as code "1000". The text passed as result
			// holds none of the message tags, so the message and detail are whatever the lookup
			// returns for a missing tag.
			e.printStackTrace();
			callBack(resultCallback, "解析出错！", "1000", MESSAGE_CN, MESSAGE_EN,
					DETAIL_CN, DETAIL_EN);
		}

	}

	/**
	 * 回调方法，提醒错误。
	 * 
	 * @param resultCallback
	 * @param result
	 * @param code
	 * @param msgCN
	 * @param msgEN
	 * @param detailCN
	 * @param detailEN
	 */
	private static void callBack(OnResultCallback resultCallback,
			String result, String code, String msgCN, String msgEN,
			String detailCN, String detailEN) {
		// The code is passed on unchanged. Only the message and detail depend on LANGUAGE, and
		// that comparison ignores case.
		resultCallback
				.resultCodeCallback(
						code,
						HNADictionary.getInstance().LANGUAGE
								.equalsIgnoreCase(Language.CHINESE) ? HNAUtil
								.getXmlValueByLabel(result, msgCN) : HNAUtil
								.getXmlValueByLabel(result, msgEN),
						HNADictionary.getInstance().LANGUAGE
								.equalsIgnoreCase(Language.CHINESE) ? HNAUtil
								.getXmlValueByLabel(result, detailCN) : HNAUtil
								.getXmlValueByLabel(result, detailEN));
	}

	/**
	 * 通过账号、登录结果记录登录错误码
	 * 
	 * @param context
	 * @param useraccount
	 * @param loginCode
	 * @param loginResult
	 * @param resultCallback
	 */
	public static void LoginRecord(Context context, String useraccount,
			String loginCode, String loginResult,
			OnResultCallback resultCallback) {
		// Built with SoapBodyUtil, which takes the account as its own argument. Only the login
		// code and result go into Params, both escaped.
		PostBody postBody = SoapBodyUtil.getLoginResultBody(context,
				useraccount, "<Params>" + "<LoginCode>" + escapeXml(loginCode)
						+ "</LoginCode>" + "<LoginResult>" + escapeXml(loginResult)
						+ "</LoginResult>" + "</Params>", key);
		request(context, new CommonRequest(context, postBody), context,
				resultCallback);
	};

	/**
	 * 记录访问模块的详细记录。
	 * 
	 * @param context
	 * @param moduleName
	 *            模块名
	 * @param resultCallback
	 */
	public static void addVisitModuleRecord(Context context,
			String moduleName, OnResultCallback resultCallback) {
		// The key is loaded on demand before the body is built.
		if (key == null) {
			key = getSecretKey(context);
		}
		// The device id, package name and version are inserted without escaping; only the module
		// name is escaped. MDMManagedFlag is always sent empty.
		PostBody postBody = ReportBodyUtil.getPostBody(context,
				"AddVisitModuleRecord",
				"<Params>" + "<MDMManagedFlag></MDMManagedFlag>" + "<DevID>"
						+ MQTTUtil.getCombineUniqueDeviceId(context)
						+ "</DevID>" + "<AppID>"
						+ context.getPackageName() + "</AppID>" + "<Appver>"
						+ HNAUtil.getAppVersion(context) + "</Appver>"
						+ "<ModuleName>" + escapeXml(moduleName) + "</ModuleName>"
						+ "</Params>", key);
		request(context, new CommonRequest(context, postBody), context,
				resultCallback);
	};

	/**
	 * 更新当前访问记录的访问时间。
	 * 
	 * @param context
	 * @param resultCallback
	 */
	public static void updateVisitTime(Context context,
			OnResultCallback resultCallback) {
		if (key == null) {
			key = getSecretKey(context);
		}
		// visitRecordID is read from the dictionary as it stands, so it must be set before this
		// call to name a real record.
		PostBody postBody = ReportBodyUtil.getPostBody(context,
				"UpdateVisitTime",
				"<Params>" + "<MDMManagedFlag></MDMManagedFlag>"
						+ "<VisitRecordID>"
						+ HNADictionary.getInstance().visitRecordID
						+ "</VisitRecordID>" + "</Params>", key);
		request(context, new CommonRequest(context, postBody), context,
				resultCallback);
	};

	/**
	 * 模块统计，方法结束时的时间
	 * @param context
	 * @param VisitModuleRecordID
	 * @param resultCallback
	 */
	public static void updateModuleVisitTime(Context context,String VisitModuleRecordID,
			OnResultCallback resultCallback) {
		if (key == null) {
			key = getSecretKey(context);
		}
		// The record id passed by the caller is escaped; MDMManagedFlag is again sent empty.
		PostBody postBody = ReportBodyUtil.getPostBody(context,
				"UpdateModuleVisitTime",
				"<Params>" + "<MDMManagedFlag></MDMManagedFlag>"
						+ "<VisitModuleRecordID>"
						+ escapeXml(VisitModuleRecordID)
						+ "</VisitModuleRecordID>" + "</Params>", key);
		request(context, new CommonRequest(context, postBody), context,
				resultCallback);
	};

	/**
	 * 客户端访问sevice，启动服务。
	 * 
	 * @param context
	 */
	private static void startService(final Context context) {
		// Stored in the static field before the start request, so the stop calls below name this
		// same component.
		intent = new Intent();
		intent.setClass(context, AbstractService.class);
		context.startService(intent);
		// The callback is registered after the start request and handles three cases: an update
		// link, an exit, and a stop with an optional error dialog.
		AbstractService.setServiceCallback(new AbstractService.ServiceCallback() {
			@Override
			public void update(String updateurl) {
				// Tries the stock browser first. Only the service is stopped afterwards; the app
				// keeps running.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(updateurl));
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No such browser here: any app that views the link opens it.
					context.startActivity(intent.setComponent(null));
				}
				context.stopService(HNAMobileUtil.intent);
			}

			@Override
			public void exit() {
				// The service is stopped and the home screen brought up before the process is
				// killed. Nothing after killProcess runs.
				context.stopService(HNAMobileUtil.intent);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void stopService(String resultCode, String message,
					String detail, Boolean isClose, Context context) {
				// This context is the one passed to the callback, not the one given to
				// startService. isStart is cleared whether or not a dialog follows.
				context.stopService(HNAMobileUtil.intent);
				AbstractService.isStart = false;
				if (isClose) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("errorType", message);
					map.put("errorMessage", detail);
					map.put("errorCode", resultCode);
					map.put("context", context);
					Message msg = new Message();
					msg.obj = map;
					// The dialog is built in the handler, not here. The map keys must match those
					// read in handleMessage.
					mUIHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Created with no Looper argument, so it runs messages on the looper of the thread that first
	 * loads this class.
	 */
	public static Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			Context context = (Context) map.get("context");
			new MyDialog(context, (String) map.get("errorType"),
					(String) map.get("errorMessage") + "\n\nERROR_CODE:\n"
							+ (String) map.get("errorCode"));
		}
	};

	/**
	 * 获取设备信息，在Login之前需要获取devideInfo。
	 * 
	 * @param context
	 * @return
	 */
	private static String getDeviceInfo(Context context) {
		/** 获取TelephonyManager对象 **/
		TelephonyManager telephonyManager;
		/** 设备信息 **/
		String deviceInfo = "";
		// 手机号码
		String phoneNumber = "";
		// Each telephony value read below is written into the text as it is returned.
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This can be empty, or refused without the phone-state permission. An empty value is
		// replaced with "无权限获取" below; a refused device id is written as none ("null").
		String deviceId = null;
		try {
			phoneNumber = telephonyManager.getLine1Number();
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
		}
		// Builds a run of sibling elements with no root, and no value is escaped. The device id
		// fills both udDeviceId and UdIMEI.
		deviceInfo = "<udDeviceId>" + deviceId
				+ "</udDeviceId>" + "<UdDeviceName>" + Build.DEVICE
				+ "</UdDeviceName>" // 设备名称
				+ "<UdOSName>" + Build.DISPLAY + "</UdOSName>" // 固件名
				+ "<UdOSVersion>" + Build.VERSION.RELEASE + "</UdOSVersion>" // 系统版本
				+ "<UdFirmName>" + Build.BRAND + "</UdFirmName>"// 设备品牌
				+ "<UdDeviceTypeName>" + Build.MODEL + "</UdDeviceTypeName>"// 设备型号
				+ "<UdProductName>" + "产品名称" + "</UdProductName>"
				// 产品名称（不从api上获取）
				+ "<UdCapacity>" + "SD卡剩余:"
				+ HNAUtil.getCardStorage() + "/"
				+ "内部存储剩余:" + HNAUtil.getROMStorage() + "</UdCapacity>"
				+ "<UdNetworkType>"
				+ HNAUtil.getNetworkType(context)
				+ "</UdNetworkType>"
				+ "<UdIMEI>"
				+ deviceId
				+ "</UdIMEI>"
				+ "<UdTel>"
				+ (HNAUtil.isEmpty(phoneNumber) ? "无权限获取" : phoneNumber)
				+ "</UdTel>"
				+ "<UdCarrierName>" + telephonyManager.getSimOperatorName()
				+ "</UdCarrierName>" + "<UdCurrentCarrierName>"
				+ telephonyManager.getNetworkOperatorName()
				+ "</UdCurrentCarrierName>" + "<UdCarrierDescription>"
				+ "未知" + "</UdCarrierDescription>" + "<UdCurrentMNC>"
				+ telephonyManager.getNetworkOperator() + "</UdCurrentMNC>"
				+ "<UdReverlution>" + HNAUtil.getScreenWidth(context)
				+ "*" + HNAUtil.getScreenHeight(context) + "</UdReverlution>" +
				"<udDeviceTypeId>"+ HNAUtil.getDevcieName(context)[1]+"</udDeviceTypeId>";
		return deviceInfo;
	}

	/**
	 * 设置语言
	 * 
	 * @param language
	 */
	public static void setLanguage(String language) {
		// A null, empty or exact Language.CHINESE value selects Chinese; anything else selects
		// English. The match here is case-sensitive, while the reads elsewhere ignore case.
		boolean lang = HNAUtil.isEmpty(language) || language
				.equals(Language.CHINESE);
		HNADictionary.getInstance().LANGUAGE = lang ? Language.CHINESE
				: Language.ENGLISH;
	};

	/**
	 * 停止service
	 * 
	 * @param context
	 */
	public static void Stop(Context context) {
		
		// A fresh intent naming the same component stops the service started in startService.
		Intent killService = new Intent();
		killService.setClass(context, AbstractService.class);
		// isStart is cleared after the stop request, so a later initialize call may start the
		// service again.
		context.stopService(killService);
		AbstractService.isStart = false;
		Log.i("Best", "结束服务 isStart = " + AbstractService.isStart);
	};
}
