/*
 * Cordova plugin with two actions, "open" and "down", each taking a URL as its first argument and
 * starting a VIEW intent for it. "open" first derives a package name from the URL and launches
 * only if that package is installed. "down" launches without any check.
 */
package common.extras.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CallAppPlugin extends CordovaPlugin {

	public static final String TAG = "CallApp Plugin";

	private CallbackContext callbackContext;

	@Override
	public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
		Log.v(TAG, "Initialisation DiskSpacePlugin");
	}

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;

		if ("open".equals(action)) {
			String aurl = data.getString(0);
			int query = aurl.indexOf("?");
			aurl = aurl.substring(aurl.indexOf(":") + 3, query < 0 ? aurl.length() : query);

			boolean flag = isAvilible(aurl, webView.getContext());

			if (flag) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The intent uses the full original URL, query string included, not the trimmed
				// package name.
				Uri content_url = Uri.parse("" + data.getString(0));
				intent.setData(content_url);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and selector leaves the system to resolve the target from
				// the URI alone.
				intent.setComponent(null);
				intent.setSelector(null);
				cordova.getActivity().startActivity(intent);
			}else {
                // An app that is not installed is reported as OK with payload false, and execute
                // then returns false.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, flag));
				return false;
			}

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, flag));
			return true;

		} else if ("down".equals(action)) {
			String aurl = data.getString(0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("" + aurl);
			intent.setData(content_url);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			return true;
		}

		return false;
	}

	/**
	 * Scans every installed package one by one, logs each name, and compares case-insensitively;
	 * it returns on the first match.
	 */
	public static boolean isAvilible(String packageName, Context context) {
		boolean status = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packList = pm.getInstalledPackages(0);
		for (int i = 0; i < packList.size(); i++) {
			Log.v(TAG, "packageName=" + packList.get(i).packageName);
			if (packList.get(i).packageName.equalsIgnoreCase(packageName)) {

				return true;
			}
		}

		return status;
	}


}
