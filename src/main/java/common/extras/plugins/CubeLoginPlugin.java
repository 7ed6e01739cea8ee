package common.extras.plugins;

import android.content.Intent;

import com.melrefen.dove.android.LoginActionEnum;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.service.StickyService;
import com.selnotro.chameleon.util.Preferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 登录插件. Its actions are the LoginActionEnum names. login and loginByTgt take the account, the
 * access token the page obtained and the display name; they store the session, then start the
 * StickyService, MDM push, MPush and message sync. goPageBySms stores nothing.
 */
public class CubeLoginPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LoginActionEnum loginAction;
        try {
            loginAction = LoginActionEnum.valueOf(action);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (loginAction != LoginActionEnum.goPageBySms) {
            String account = args.getString(0);
            DoveSP sp = DoveSP.getInstance();
            sp.save("key_logined_account", account);
            sp.save("key_logined_access_token", args.getString(1));
            sp.save("key_crash_logined_account", account);
            sp.save("key_has_login", "1");
            Preferences.saveZhName(args.optString(2, null), Application.sharePref);
            // Watches for the task being removed from Recents, which ends the session.
            cordova.getActivity().startService(new Intent(cordova.getActivity(), StickyService.class));
            LoginHandler.getInstance().initDoveMDM();
            LoginHandler.getInstance().initMpush();
            LoginHandler.getInstance().obtainMessageData();
        }
        callbackContext.success();
        return true;
    }
}
