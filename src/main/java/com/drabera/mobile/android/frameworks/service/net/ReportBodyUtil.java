/*
 * Builds the request bodies the client sends to the server: SOAP bodies with named fields,
 * PostBody objects for service calls, login and login-record, and an older OldPostBody format.
 * Each builder fills the same identity fields (route, account, device ID, app ID, app version),
 * taking the device ID from a static cache that getDevID fills on first use. Payloads are XML
 * fragments encrypted through getEncryptParam, whose cipher and key come from the HNAKey, and
 * getDecryptResult reverses this for server replies using the response settings of the same key.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.bean.Person;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper;
import com.drabera.mobile.android.frameworks.service.encryanddecry.DES3Helper;
import com.evdalix.android.control.service.MQTTUtil;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;
import com.drabera.mobile.android.frameworks.service.util.MyLog;

import java.util.UUID;

public class ReportBodyUtil {
    protected static final String METHOD = "Call";
    protected static final String ACTION = "CallResult";

    protected static final String RT_NO = "RtNo";
    protected static final String ACCOUNT = "Account";
    protected static final String DEV_ID = "DevID";
    protected static final String APP_ID = "AppID";
    protected static final String APP_VER = "Appver";

    protected static final String PARAMS = "Params";

    /**
     * AES key used to decrypt the stored key strings of an HNAKey (public key for requests,
     * private key for replies) before they are used.
     */
    public static final String mKey = "mobileplatform@#$t";

    /**
     * Device ID cache: empty until getDevID stores the ID it reads, after which the builders reuse
     * it instead of asking MQTTUtil again.
     */
    protected static String strDevID = "";
    /**
     * Overrides for app version and app ID; while they stay empty, getAppVersion and getAppID fall
     * back to values read from the Context.
     */
    protected static String strAppVer = "";
    protected static String strAppID = "";

    /**
     * The five identity fields are added with a null encryption type and only Params gets the
     * caller's type; method and action are fixed to Call and CallResult.
     */
    public static SoapBody getSoapBody(Activity act, String rtNo, String[] paramNames,
                                       String[] paramValues, String encryptedType) {
        SoapBody sb = new SoapBody();

        sb.putValues(RT_NO,  rtNo, null);
        sb.putValues(ACCOUNT, HNADictionary.getInstance().USER_ACCOUNT, null);
        sb.putValues(DEV_ID, HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID, null);
        sb.putValues(APP_ID, getAppID(act), null);
        sb.putValues(APP_VER, getAppVersion(act), null);

        // Without both arrays an empty Params with an empty encryption type is still added, so the
        // body always carries the field.
        if (null != paramNames && null != paramValues) {
            String parameters = getParameters(act, paramNames, paramValues, true);
            sb.putValues(PARAMS, parameters, encryptedType);
        } else {
            sb.putValues(PARAMS, "", "");
        }

        sb.setMethod(METHOD);
        sb.setAction(ACTION);

        return sb;
    }

    /**
     * Sets the caller's method and action and adds one field per name, all with the same
     * encryption type; values needs at least as many entries as names, or indexing fails.
     */
    public static SoapBody getSoapBody4Soap(Activity act, String method, String action, String[] names, String[] values, String strParamsEncTye) {
        SoapBody sb = new SoapBody();

        sb.setMethod(method);
        sb.setAction(action);

        for (int i = 0; i < names.length; i++) {
            sb.putValues(names[i], values[i], strParamsEncTye);
        }

        return sb;
    }

    /**
     * invokeString is encrypted whole with the request settings of key; with HASSESSIONID set,
     * each call gets a fresh random SessionID header.
     */
    public static PostBody getPostBody(Context act, String rtNo, String invokeString, HNAKey key) {
        PostBody pb = new PostBody();

        pb.setRtNo(rtNo);
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setAccount(HNADictionary.getInstance().USER_ACCOUNT);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID);
        pb.setAppID(getAppID(act));
        pb.setAppver(getAppVersion(act));
        String inVocString = getServiceInvokeString(invokeString, key);
        pb.setParams(inVocString);

        return pb;
    }

    /**
     * Uses the typed user name as account rather than the stored USER_ACCOUNT; the params carry
     * the encrypted password XML from getLoginString.
     */
    public static PostBody getLoginBody(Context act, String userName, String password, HNAKey key) {
        PostBody pb = new PostBody();

        pb.setRtNo("ADLoginUser");
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setAccount(userName);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID);
        pb.setAppID(getAppID(act));
        pb.setAppver(getAppVersion(act));
        String loginString = getLoginString(act, userName, password, key);
        pb.setParams(loginString);

        return pb;
    }

    /**
     * One key string decides both fields: when it is empty, app info and rgtCode are sent as plain
     * text, otherwise both are AES-encrypted with it; the key itself is also set on the body.
     */
    public static OldPostBody getOldBody(Activity act, String routerName, String rgtCode, String key) {
        OldPostBody pb = new OldPostBody();
        pb.setRouteName(routerName);

        pb.setUserAccount(HNADictionary.getInstance().USER_ACCOUNT);
        // 如果key为空则不进行加密
        pb.setAppInfo(HNAUtil.isEmpty(key) ? getAppinfo(act) : AESHelper.encrypt(getAppinfo(act), key));
        pb.setAppName(HNADictionary.getInstance().APP_NAME);
        // 如果秘钥不为空，则进行加密
        pb.setParameters(HNAUtil.isEmpty(key) ? rgtCode : AESHelper.encrypt(rgtCode, key));
        pb.setKey(key);
        return pb;
    }

    /**
     * Sends the device ID, encrypted with the request settings of key, as the params of a
     * LoginRecord call.
     */
    public static PostBody getLoginResultBody(Context context, String deviceId, HNAKey key) {
        PostBody pb = new PostBody();
        pb.setRtNo("LoginRecord");
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setAccount(HNADictionary.getInstance().USER_ACCOUNT);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(context) : strDevID);
        pb.setAppID(getAppID(context));
        pb.setAppver(getAppVersion(context));
        String loginresultString = getEncryptParam(key, deviceId);
        pb.setParams(loginresultString);
        return pb;
    }

    /**
     * Builds Params with the escaped password, an MDMManagedFlag element when the package below is
     * installed, and a ChangeUserBind element when no person is stored or the stored user name
     * differs from account; the whole fragment is then encrypted.
     */
    protected static String getLoginString(Context act, String account, String password, HNAKey key) {
        // 密码
        StringBuilder params = new StringBuilder();
        params.append("<Params>");
        params.append("<PassWord>");
        params.append(escapeXml(password));
        params.append("</PassWord>");
        // MDM管控标记
        String packageName = "com.evdalix.andoird.control";
        boolean isInstall = HNAUtil.isInstall(act, packageName);
        if (isInstall) {
            params.append("<MDMManagedFlag>MDMManaged</MDMManagedFlag>");
        }
        Person person = HNAUtil.getPerson(act);
        // 与上次不同-重新绑定用户
        if (null == person || !person.getUserName().equals(account)) {
            params.append("<ChangeUserBind>ChangeUserBind</ChangeUserBind>");
        }
        params.append("</Params>");
        return getEncryptParam(key, params.toString());
    }

    /**
     * Replaces the five XML special characters with entities, so a password such as a<b&c becomes
     * a&lt;b&amp;c and cannot break the surrounding element; null passes through as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    protected static String getServiceInvokeString(String vocString, HNAKey key) {
        return getEncryptParam(key, vocString);
    }

    /**
     * Pairs names and values by index into elements inside Parameters; names {id} and values {7}
     * give <Parameters><id>7</id></Parameters>.
     */
    protected static String getParameters(Activity act, String[] paramNames, String[] paramValues,
                                          boolean isEncode) {

        String strParam = "<Parameters>";

        for (int i = 0; i < paramNames.length; i++) {
            strParam = strParam.concat("<").concat(paramNames[i]).concat(">")
                    .concat(paramValues[i]).concat("</").concat(paramNames[i]).concat(">");
        }

        strParam = strParam.concat("</Parameters>");

        return !isEncode ? strParam : HNAUtil.formatXml2Html(strParam);
    }

    /**
     * Stores the UUID in strDevID, so later builders skip this call.
     */
    protected static String getDevID(Context context) {
        MQTTUtil deviceIDUtil = new MQTTUtil(context);
        strDevID = deviceIDUtil.getDeviceUuid();
        return strDevID;
    }

    protected static String getAppVersion(Context context) {
        return HNAUtil.isEmpty(strAppVer) ? HNAUtil.getAppVersion(context) : strAppVer;
    }

    protected static String getAppID(Context context) {
        return HNAUtil.isEmpty(strAppID) ? context.getPackageName() : strAppID;
    }

    /**
     * Decrypts the stored public key with mKey (or uses an empty key when none is stored), then
     * encrypts by request type, 3DES or AES, compared case-insensitively. Any other type yields an
     * empty string, and a 3DES failure returns a ResultCode error element in place of ciphertext,
     * so callers get a string in every case.
     */
    public static String getEncryptParam(HNAKey key, String params) {
        String encryptKey = HNAUtil.isEmpty(key.getPublicKey1()) ? "" : AESHelper.decrypt(
                key.getPublicKey1(), mKey);
        String strParams = "";
        // 如果是3DES加密
        if (key.getRequestType().equalsIgnoreCase("3DES")) {
            try {
                strParams = DES3Helper.encrypt(encryptKey, params);
            } catch (Exception e) {
                e.printStackTrace();
                return "<ResultCode>3DES加密异常</ResultCode>";
            }
        } else if (key.getRequestType().equalsIgnoreCase("AES")) {
            // 如果是AES加密
            strParams = AESHelper.encrypt(params, encryptKey);
        }
        return strParams;
    }

    /**
     * 获得客户端解密结果
     *
     * @param data 从服务器端得到的数据
     * @return 返回解密后的数据
     */
    public static String getDecryptResult(HNAKey key, String data) {

        // Mirror of getEncryptParam for replies: the private key is decrypted with mKey and the
        // response type picks 3DES or AES; any other type leaves the result empty.
        String decryptKey = HNAUtil.isEmpty(key.getPrivateKey1()) ? "" : AESHelper.decrypt(
                key.getPrivateKey1(), mKey);
        String strParam = "";
        // 需要返回的值进行解密
        // 如果是3DES解密
        if (key.getResponseType().equalsIgnoreCase("3DES")) {
            MyLog.i("-->3DES<--");
            try {
                strParam = DES3Helper.decrypt(decryptKey, data);
            } catch (Exception e) {
                e.printStackTrace();
                return "<ResultCode>3DES解密异常</ResultCode>";
            }
        } else if (key.getResponseType().equalsIgnoreCase("AES")) {
            // 如果是AES解密
            MyLog.i("-->AES<--");
            strParam = AESHelper.decrypt(data, decryptKey);
        }
        MyLog.i("strParam = " + strParam);
        // An empty result and the literal text null both come back as an empty string, so callers
        // need only one check.
        return HNAUtil.isEmpty(strParam)||"null".equalsIgnoreCase(strParam) ? "" : strParam;
    }

    /**
     * The device ID here is read fresh from MQTTUtil rather than from the strDevID cache.
     */
    public static String getAppinfo(Activity act) {

        MQTTUtil deviceIDUtil = new MQTTUtil(act);
        StringBuilder sb = new StringBuilder();
        sb.append("<AppInfo>");
        sb.append("<PlatformType>");
        sb.append(HNAUtil.getDevcieName(act)[0]);
        sb.append("</PlatformType>");
        sb.append("<PlatformVer>");
        sb.append(Build.VERSION.SDK);
        sb.append("</PlatformVer>");

        sb.append("<AppVer>");
        sb.append(HNAUtil.getSoftwareVersion(act));
        sb.append("</AppVer>");
        sb.append("<OS>");
        sb.append("Android");
        sb.append("</OS>");
        sb.append("<DeviceID>");
        sb.append(deviceIDUtil.getDeviceUuid());
        sb.append("</DeviceID>");
        sb.append("<DeviceType>");
        sb.append(Build.MODEL);
        sb.append("</DeviceType>");
        sb.append("<Resolution>");
        sb.append(HNAUtil.getScreenWidth(act));
        // Resolution is width*height, e.g. 1080*1920 for a 1080 by 1920 pixel screen.
        sb.append("*");
        sb.append(HNAUtil.getScreenHeight(act));
        sb.append("</Resolution>");
        sb.append("</AppInfo>");
        return sb.toString();
    }
}
