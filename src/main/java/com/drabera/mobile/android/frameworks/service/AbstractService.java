/*
 * Runs a background update and command check each time the service is started, as long as the
 * static isStart flag is true and HNADictionary holds a key. A worker thread fetches a city code,
 * then posts an encrypted checkInfo request to the control URL and decrypts the reply. Commands in
 * the reply can trigger a device-info post and either an upgrade dialog, which is handed to the
 * main thread through mUIHandler, or a stop request. Results go to the static ServiceCallback,
 * which is called directly, so setServiceCallback has to run before the service starts. Most runs
 * end with an encrypted app-token update.
 */
package com.drabera.mobile.android.frameworks.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.drabera.mobile.android.frameworks.service.bean.Command;
import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.constant.Language;
import com.drabera.mobile.android.frameworks.service.net.ErrorMsg;
import com.drabera.mobile.android.frameworks.service.net.HttpUtil;
import com.drabera.mobile.android.frameworks.service.net.PostBody;
import com.drabera.mobile.android.frameworks.service.net.SoapBodyUtil;
import com.evdalix.android.control.service.MQTTUtil;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;
import com.drabera.mobile.android.frameworks.service.util.XmlParserUtil;

import java.util.List;

public class AbstractService extends Service implements Runnable {

	/**
	 * Shared by every instance and replaced by setServiceCallback; all outcomes (stop, update,
	 * exit) are reported through it.
	 */
	private static ServiceCallback serviceCallback;

	/**
	 * Re-read from HNADictionary on each start; it encrypts every request parameter block and
	 * decrypts every EncodeResult reply.
	 */
	static HNAKey key;
	/**
	 * Gates onStartCommand, run and doCommands; because it is static, clearing it in onDestroy
	 * affects every later start in the process until something sets it true again.
	 */
	public static boolean isStart = true;

	/**
	 * Written on the worker thread by run and read on the main thread when mUIHandler builds the
	 * dialog.
	 */
	private Command command;

	Context context;

	private String URL_CITY_CODE = "http://citycode.example:81/GetCityNumBridge.asmx/GetCityNum";


	/**
	 * Created while the service is constructed on the main thread, so handleMessage and showDialog
	 * run there.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what comes from Integer.valueOf of the upgrade id in doCommands; any other value,
			// such as 1, shows nothing.
			if (msg.what == 2 || msg.what == 3) { // 2-可选更新, 3-强制更新
				showDialog(msg.what, command); // 弹出升级对话框
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 停止服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes a worker thread that is still running skip doCommands.
		isStart = false;
		this.stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isStart) {
			key = HNADictionary.getInstance().key;
			// With no key nothing is sent, because every request body is encrypted with it.
			if (key == null) {
				return super.onStartCommand(intent, flags, startId);
			}

			// Network work stays off the main thread; each start command starts a new thread, and
			// all of them share the command field.
			new Thread(this).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		if (isStart) {
			/***********************************
			 * 获取城市代码
			 **********************************/
			String cityCode = "";
			// If the lookup fails, cityCode stays "" and the request still goes out with an empty
			// CityNum element.
			try {
				cityCode = getCityCode();
			} catch (ErrorMsg e) {
				e.printStackTrace();
			}

			try {
				/***********************************
				 * 检测信息并获取需要执行的命令
				 **********************************/
				StringBuilder contents = new StringBuilder("");

				// Example: on a first run with the control app installed and city code 21,
				// contents becomes
				// <Params><AppDownload>AppDownload</AppDownload><MDMManagedFlag>MDMManaged</MDMManagedFlag><CityNum>21</CityNum></Params>.
				contents.append("<Params>");
				if (HNADictionary.getInstance().IS_FIRST_SYSTEM) {
					contents.append("<AppDownload>AppDownload</AppDownload>");
				}
				if (HNAUtil.isInstall(this, "com.evdalix.andoird.control")) {
					contents.append("<MDMManagedFlag>MDMManaged</MDMManagedFlag>");
				}
				contents.append("<CityNum>").append(cityCode).append("</CityNum>").append("</Params>");

				// The whole Params block is encrypted with key and wrapped as the body of the
				// checkInfo call.
				PostBody postBody = SoapBodyUtil.getPostBody(this, "checkInfo", HNAUtil.getEncryptParam(key, contents.toString()), null);
				String result = HttpUtil.getInst().getPostString(HNADictionary.getControlURL(getApplicationContext()), postBody);
				Log.i("Best", "result = " + result);

				if (!HNAUtil.isEmpty(result)) {
					// A null here means getResult has already reported a Fail code through
					// stopService; the return below then also skips the token update.
					result = getResult(result);

					if (HNAUtil.isEmpty(result)) {
						return;
					}

					String resultCode = HNAUtil.getXmlValueByLabel(result, "ResultCode");
					// Compared case-insensitively; any other code sends the localized message and
					// detail to stopService.
					if (resultCode.equalsIgnoreCase(HNADictionary.SERVER_OK)) { // 需要执行命令
						String commandString = HNAUtil.getXmlValueByLabel(result, "Commands");
						if (!HNAUtil.isEmpty(commandString)) {
							// Puts the outer Commands element back around the extracted value, so
							// the parser gets a single root.
							commandString = "<Commands>" + commandString + "</Commands>";

							command = XmlParserUtil.parserCommand(commandString);

							// A failing command is only printed, so the thread still reaches the
							// token update.
							try {
								doCommands(command);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						String msg = "";
						String detailMsg = "";
						msg = HNAUtil.getXmlValueByLabel(result, HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "MessageCN" : "MessageEN");
						detailMsg = HNAUtil.getXmlValueByLabel(result, HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "DetailCN" : "DetailEN");
						serviceCallback.stopService(resultCode, msg, detailMsg, false, this);
					}
				}
				
			} catch (ErrorMsg e) {
				e.printStackTrace();
			}

			/** 更新设备App Token */
			updateDeviceAppToken(this);
		}
	}
	
	/**
	 * 获取城市代码
	 * 
	 * @return 城市代码，获取失败时为空字符串
	 * @throws ErrorMsg
	 *             请求异常
	 */
	private String getCityCode() throws ErrorMsg {
		String result = "";
		String cityCode = "";

		// Unlike the control calls, this request has empty, unencrypted parameters.
		PostBody postBody = SoapBodyUtil.getPostBody(this, "GetCityNum", "", null);
		try {
			result = HttpUtil.getInst().getPostString(URL_CITY_CODE, postBody);
			if (!HNAUtil.isEmpty(result)) {
				// Reads the value between an opening tag that carries the tempuri namespace and a
				// closing int tag.
				cityCode = HNAUtil.getXmlValueByLabel(result, "int xmlns=\"http://tempuri.org/\"", "int");
				Log.i("Best", "城市代码结果 = " + result);
			}
		} catch (ErrorMsg e) {
			e.printStackTrace();
		}

		// Stays "" when the reply is empty or the request fails, because the ErrorMsg is caught
		// here.
		return cityCode;
	}

	/**
	 * 获取解密后的结果
	 * 
	 * @param result
	 *            服务器返回的内容
	 * @return 解密后的结果，失败时返回 null
	 */
	String getResult(String result) {
		// The reply goes through formatHtml2Xml before any tag is read.
		result = HNAUtil.formatHtml2Xml(result);
		Log.i("Best", "result = " + result);
		String resultCode = HNAUtil.getXmlValueByLabel(result, "ResultCode");
		// Any code that starts with Fail, for example FailAuth, takes the error path; a reply with
		// no ResultCode is decrypted like a success.
		if (!HNAUtil.isEmpty(resultCode) && resultCode.startsWith("Fail")) {

			String msg = HNAUtil.getXmlValueByLabel(result, HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "MessageCN" : "MessageEN");

			String detailMsg = HNAUtil.getXmlValueByLabel(result, HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "DetailCN" : "DetailEN");
			// This is also reached from updateDeviceAppToken, so a failed token update calls
			// stopService as well.
			serviceCallback.stopService(resultCode, msg, detailMsg, false, this);

			return null;

		} else {
			// The decrypted EncodeResult content becomes the new result, which callers then read
			// for ResultCode and Commands.
			result = HNAUtil.getDecryptResult(key, HNAUtil.getXmlValueByLabel(result, "EncodeResult"));
		}

		return result;
	}
	
	
	/**
	 * 向服务器更新设备的App Token
	 */
	private void updateDeviceAppToken(Context context) {
		/** 先进行参数的拼接 */
		StringBuilder contents = new StringBuilder();
		// TokenValue is the combined device id, an underscore, then the package name.
		String deviceId = MQTTUtil.getCombineUniqueDeviceId(context);
		String packageName = context.getPackageName();
		// Only an exact match with ENGLISH gives EN; every other language value sends CN.
		String pushLanguage = HNADictionary.getInstance().LANGUAGE.equals(Language.ENGLISH) ? "EN" : "CN";
		contents.append("<Params>")
				.append("<TokenValue>")
				.append(deviceId)
				.append("_")
				.append(packageName)
				.append("</TokenValue >")
				.append("<PushLanguage>")
				.append(pushLanguage)
				.append("</PushLanguage>")
				.append("</Params>");
		
		/** 发送参数 */
		PostBody postBody = SoapBodyUtil.getPostBody(context, "UpdateDeviceAppToken", 
			HNAUtil.getEncryptParam(key, contents.toString()), null);
		try {
			String result = HttpUtil.getInst().getPostString(HNADictionary.getControlURL(getApplicationContext()), postBody);
			if (!HNAUtil.isEmpty(result)) {
				// The decrypted result is only logged, but a Fail code still reaches stopService
				// inside getResult.
				result = getResult(result);
				Log.i("Best", "设备接口结果 = " + result);	
			}
		} catch (ErrorMsg e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行服务中的相关命令
	 * 
	 * @param command
	 *            相关命令
	 * @throws Exception
	 *             执行命令过程中的异常
	 */
	private void doCommands(Command command) throws Exception {
		// Checked again because onDestroy may have cleared the flag while the request was in
		// flight.
		if (isStart) {

			// The command supplies the SOAP method name; DEVICE_INFO is sent encrypted and the
			// reply is ignored.
			if (!HNAUtil.isEmpty(command.getQueryDevcieName())) {
				String contents = "<Params>" + HNADictionary.getInstance().DEVICE_INFO + "</Params>";

				String encodeResult = HNAUtil.getEncryptParam(key, contents);
				PostBody postBody = SoapBodyUtil.getPostBody(this, command.getQueryDevcieName(), encodeResult, null);

				try {
					HttpUtil.getInst().getPostString(HNADictionary.getControlURL(getApplicationContext()), postBody);
				} catch (ErrorMsg e) {
					e.printStackTrace();
				}
			}

			if (command.getCheckVersion() != null) {
				String updateKey = command.getCheckVersion().getVerUpgradeId();
				Message msg = new Message();
				// A non-numeric id makes Integer.valueOf throw NumberFormatException, which run
				// catches and prints.
				msg.what = Integer.valueOf(updateKey);
				mUIHandler.sendMessage(msg); // 放入UI线程处理消息
			} else {
				// With no version to check, the service is told to stop, and all message fields
				// are null.
				serviceCallback.stopService(null, null, null, false, this);
			}

		}
	}

	/**
	 * 弹出版本更新对话框
	 */
	@SuppressWarnings("deprecation")
	private void showDialog(final int updateKey, final Command command) {
		String title = HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "发现新版本" : "New Version";
		String message = HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? ("V " + command.getCheckVersion().getVerNumber() + " 发布了" + "\n" + command.getCheckVersion().getVerDesc_CN()) : ("V " + command.getCheckVersion().getVerNumber() + " released" + "\n" + command.getCheckVersion().getVerDesc_EN());
		String positiveButtonTitle = HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "立即升级" : "Upgrade Now";
		// Stays empty for keys other than 2 and 3, but mUIHandler only passes those two.
		String negativeButtonTitle = "";
		Drawable icon = null;

		String pkNameString = getPackageName();
		PackageManager pm = getPackageManager();
		// Scans the installed packages for this app's own entry to get its icon; if none matches,
		// icon stays null.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			if (packs.get(i).packageName.equalsIgnoreCase(pkNameString)) {
				icon = packs.get(i).applicationInfo.loadIcon(pm);
				break;
			}
		}

		// 2 is an optional update with a Later button, 3 a forced update with a Cancel button.
		if (updateKey == 2) {
			negativeButtonTitle = HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "以后再说" : "Later";
		} else if (updateKey == 3) {
			negativeButtonTitle = HNADictionary.getInstance().LANGUAGE.equalsIgnoreCase(Language.CHINESE) ? "取消" : "Cancel";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);

		builder.setIcon(icon);

		builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/** 启动升级过程 */
				serviceCallback.update(command.getCheckVersion().getVerUrl());
			}
		}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining a forced update exits the app; declining an optional one only stops
				// the service.
				if (updateKey == 3) {
					serviceCallback.exit();
				} else {
					serviceCallback.stopService(null, null, null, false, AbstractService.this);
				}

			}
		});

		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog needs a system window type;
		// TYPE_SYSTEM_ALERT, set last, is the one in effect.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);

		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Touching outside does not dismiss the dialog, but the back key can still cancel it, and
		// then neither button callback runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void setServiceCallback(ServiceCallback callback) {
		serviceCallback = callback;
	}

	/**
	 * The host implements this to receive stop, update and exit decisions from the worker thread
	 * and from the dialog buttons.
	 */
	public interface ServiceCallback {

		/**
		 * 停止服务
		 * 
		 * @param resultCode
		 *            错误代码
		 * @param msg
		 *            错误信息
		 * @param detailMsg
		 *            错误详情
		 * @param isException
		 *            是否是异常
		 */
		void stopService(String resultCode, String msg, String detailMsg, Boolean isException, Context context);

		/**
		 * 执行更新
		 * 
		 * @param url
		 *            新版本的下载地址
		 */
		void update(String url);

		/**
		 * 退出应用程序
		 */
		void exit();
	}

	class ServiceBinder extends Binder {
		public AbstractService getService() {
			return AbstractService.this;
		}
	}

	/**
	 * Binding returns no binder, so the service is used only through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
