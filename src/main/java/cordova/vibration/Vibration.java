/*
 * Cordova plugin that turns a "vibrate" call from the web side into a device vibration: execute
 * reads the duration from the first argument, vibrate runs it on the system vibrator service, and
 * the callback then reports success.
 */
package cordova.vibration;

import android.content.Context;
import android.os.Vibrator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Vibration extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("vibrate")){
            long time = args.getLong(0);
            this.vibrate(time);
            callbackContext.success();
            return true;
        }
        return false;
    }
    public void vibrate(long time){
        // A duration of 0 falls back to 500 milliseconds.
        if(time == 0) {
            time = 500;
        }
        Vibrator vibrator = (Vibrator) this.cordova.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
}
