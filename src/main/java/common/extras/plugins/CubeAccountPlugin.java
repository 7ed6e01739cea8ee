/*
 * Handles the "getAccount" action by reading a name from the app's shared preferences through
 * Preferences.getZhName. It returns the name as the JSON string {"accountname": ...}.
 */
package common.extras.plugins;

import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.util.Preferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CubeAccountPlugin extends CordovaPlugin {

    /**
     * The logger is named after CubeLoginPlugin, so these log lines appear under that class's
     * category.
     */
    private static final Logger log = LoggerFactory.getLogger(CubeLoginPlugin.class);

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        log.debug("execute action {} in backgrund thread!", action);

        if (action.equals("getAccount")) {
            final String account = Preferences.getZhName(Application.sharePref);
            JSONObject obj = new JSONObject();
            // If the stored name is null, org.json drops the key and the result is "{}".
            obj.put("accountname", account);

            callbackContext.success(obj.toString());

        }
        // Returns true for every action; actions other than "getAccount" get no callback at all.
        return true;

    }

}
