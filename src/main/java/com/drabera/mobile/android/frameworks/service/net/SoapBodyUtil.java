/*
 * Builds a SoapBody for routed calls and PostBody objects for plain calls, login and login-record.
 * The builders share the identity fields and the static device-ID cache filled by getDevID; login
 * payloads are encrypted through HNAUtil.getEncryptParam, while getPostBody applies AES directly
 * with a caller-supplied key.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.app.Activity;
import android.content.Context;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper;
import com.evdalix.android.control.service.MQTTUtil;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

import java.util.UUID;

public class SoapBodyUtil {
    protected static final String METHOD = "Call";
    protected static final String ACTION = "CallResult";

    protected static final String RT_NO = "RtNo";
    protected static final String ACCOUNT = "Account";
    protected static final String DEV_ID = "DevID";
    protected static final String APP_ID = "AppID";
    protected static final String APP_VER = "Appver";

    protected static final String PARAMS = "Params";

    public static final String mKey = "mobileplatform@#$t";

    /**
     * Device ID cache shared by all builders here; empty until getDevID fills it.
     */
    protected static String strDevID = "";
    protected static String strAppVer = "";
    protected static String strAppID = "";

    /**
     * Identity fields go in with a null encryption type; only Params uses encryptedType, and
     * without both arrays an empty Params is still added.
     */
    public static SoapBody getSoapBody(Activity act, String rtNo, String[] paramNames, String[] paramValues, String encryptedType) {
        SoapBody sb = new SoapBody();

        sb.putValues(RT_NO, rtNo, null);
        sb.putValues(ACCOUNT, HNADictionary.getInstance().USER_ACCOUNT, null);
        sb.putValues(DEV_ID, HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID, null);
        sb.putValues(APP_ID, getAppID(act), null);
        sb.putValues(APP_VER, getAppVersion(act), null);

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
     * The fourth argument serves as the AES key for params: when it is empty the params are sent
     * as given, otherwise encrypted. A fresh random SessionID header is added when HASSESSIONID is
     * set.
     */
    public static PostBody getPostBody(Context act, String rtNo, String params, String strParamsEncTye) {
        PostBody pb = new PostBody();
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setRtNo(rtNo);
        pb.setAccount(HNADictionary.getInstance().USER_ACCOUNT);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID);
        pb.setAppID(getAppID(act));
        pb.setAppver(getAppVersion(act));
        // 如果秘钥不为空，则进行加密
        pb.setParams(HNAUtil.isEmpty(strParamsEncTye) ? params : AESHelper.encrypt(params, strParamsEncTye));
        return pb;
    }

    /**
     * Sends the typed user name as account and an encrypted Params holding only the escaped
     * password, with no MDM or rebind elements.
     */
    public static PostBody getLoginBody(Activity act, String userName, String password, HNAKey key) {
        PostBody pb = new PostBody();

        pb.setRtNo("ADLoginUser");
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setAccount(userName);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(act) : strDevID);
        pb.setAppID(getAppID(act));
        pb.setAppver(getAppVersion(act));
        String loginString = getLoginString(password, key);
        pb.setParams(loginString);
        return pb;
    }

    /**
     * Account comes from the userName argument rather than the stored account; the device ID is
     * encrypted with the request settings of key.
     */
    public static PostBody getLoginResultBody(Context context, String userName, String deviceId, HNAKey key) {
        PostBody pb = new PostBody();
        pb.setRtNo("LoginRecord");
        if (HNADictionary.HASSESSIONID) {
            pb.setWSHeader("<SessionID>" + UUID.randomUUID().toString() + "</SessionID>");
        }
        pb.setAccount(userName);
        pb.setDevID(HNAUtil.isEmpty(strDevID) ? getDevID(context) : strDevID);
        pb.setAppID(getAppID(context));
        pb.setAppver(getAppVersion(context));
        String loginString = HNAUtil.getEncryptParam(key, deviceId);
        pb.setParams(loginString);
        return pb;
    }

    /**
     * Example: password p&q produces <Params><PassWord>p&amp;q</PassWord></Params> before
     * encryption.
     */
    protected static String getLoginString(String paramValues, HNAKey key) {

        // 密码
        String strParam = "<Params>";
            strParam += "<PassWord>".concat(escapeXml(paramValues)).concat("</PassWord>");
        strParam += "</Params>";

        return HNAUtil.getEncryptParam(key, strParam);
    }

    /**
     * Escapes ampersand, angle brackets and both quote marks so the password cannot open or close
     * elements; null returns null.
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


    /**
     * Pairs names and values by index into name elements inside Parameters; with isEncode the
     * result goes through HNAUtil.formatXml2Html.
     */
    protected static String getParameters(Activity act, String[] paramNames, String[] paramValues, boolean isEncode) {
        String strParam = "<Parameters>";
        for (int i = 0; i < paramNames.length; i++) {
            strParam = strParam.concat("<").concat(paramNames[i]).concat(">").concat(paramValues[i]).concat("</")
                    .concat(paramNames[i]).concat(">");
        }
        strParam = strParam.concat("</Parameters>");
        return !isEncode ? strParam : HNAUtil.formatXml2Html(strParam);
    }

    /**
     * Stores the UUID in strDevID so later builders reuse it.
     */
    protected static String getDevID(Context context) {
        MQTTUtil deviceIDUtil = new MQTTUtil(context);
        strDevID = deviceIDUtil.getDeviceUuid();
        return strDevID;
    }

    /**
     * Falls back to HNAUtil.getAppVersionName while no override is set.
     */
    protected static String getAppVersion(Context context) {
        return HNAUtil.isEmpty(strAppVer) ? HNAUtil.getAppVersionName(context) : strAppVer;
    }

    /**
     * Falls back to the package name while strAppID is empty.
     */
    protected static String getAppID(Context context) {
        return HNAUtil.isEmpty(strAppID) ? context.getPackageName() : strAppID;
    }


}
