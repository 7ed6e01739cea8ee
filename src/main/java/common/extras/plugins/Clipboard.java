/*
 * Cordova plugin linking the "copy" and "paste" actions to the system clipboard. copy stores
 * args[0] as a plain-text clip labelled "Text" and echoes that text back. paste returns the text
 * of the first clip item.
 */
package common.extras.plugins;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Clipboard extends CordovaPlugin {
	private static final String actionCopy = "copy";
	private static final String actionPaste = "paste";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		ClipboardManager clipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

		if (action.equals(actionCopy)) {

			try {
				// A missing or non-string argument raises JSONException, which is answered with
				// JSON_EXCEPTION and a false return.
				String toCopy = args.getString(0);
				ClipData clip = ClipData.newPlainText("Text", toCopy);
				clipboard.setPrimaryClip(clip);
				callbackContext.success(toCopy);

				return true;
			} catch (JSONException jsonEx) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			} catch (Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
			}

			return false;

		} else if (action.equals(actionPaste)) {
			ClipDescription description = clipboard.getPrimaryClipDescription();
			// An empty clipboard or one without plain text is answered with NO_RESULT.
			if(description == null || !description.hasMimeType("text/plain")) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
				return true;
			}

			try {
                ClipData cdText = clipboard.getPrimaryClip();
                // Only the first item is read. A non-text item throws and is reported as ERROR.
                ClipData.Item item = cdText.getItemAt(0);
                String pasteText = item.getText().toString();
				pasteText = pasteText == null ? "" : pasteText;

				callbackContext.success(pasteText);

				return true;
			} catch (Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
			}

			return false;
		}

		// Unknown actions return false without sending any callback.
		return false;

	}

}
