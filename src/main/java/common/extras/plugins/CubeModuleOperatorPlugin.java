/*
 * Cordova plugin that lets the web page sync modules, open the module manager, switch the skin,
 * start an update check or open a web page in a WebViewActivity. The sync path runs on Cordova's
 * thread pool: it fetches the server module list over HTTP, compares each entry with the installed
 * build, and stores show and download records through ModelCreator DAOs. It then moves to the UI
 * thread to close the progress dialog, raise alerts or start installs, and answer the page. The
 * worker thread, the UI runnable and the dialog button handlers pass the module lists through
 * fields, which each sync replaces.
 */
package common.extras.plugins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.BroadcastConstans;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.activity.WebViewActivity;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.phone.modules.CubeModule;
import com.selnotro.chameleon.phone.modules.task.ThreadPlatformUtils;
import com.selnotro.chameleon.store.core.ModelCreator;
import com.selnotro.chameleon.store.model.AutoDownloadRecord;
import com.selnotro.chameleon.store.model.AutoShowViewRecord;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.PropertyCache;
import com.melrefen.dove.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every broadcast below names the receiver permission "permission.ALLOW_INCOMING", so only
 * receivers holding that permission get it.
 */
public class CubeModuleOperatorPlugin extends CordovaPlugin {

    /**
     * Rows already stored for modules that were auto-downloaded; an empty result marks the first
     * download.
     */
    private List<AutoDownloadRecord> autoDownloadRecord;
    /**
     * Created once by showCustomDialog and reused by later syncs.
     */
    public Dialog progressDialog;
    /**
     * Installed modules whose server build is higher than the local one; read by the update alert
     * when its button is pressed.
     */
    private List<CubeModule> updateModules;
    /**
     * Server modules with no local build; read by both download paths.
     */
    private List<CubeModule> unInstalledModules;
    private List<CubeModule> isAutoShowModules;
    private AlertDialog needUpdateDialog;
    private AlertDialog needDownloadDialog;
    /**
     * True when no AutoDownloadRecord exists yet; recomputed on every sync.
     */
    private Boolean fristTimeDownload = true;
    /**
     * Second action name for sync; with it, missing modules are installed without asking.
     */
    private String SYNC_4_LOGIN="syncForLogin";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only the sync path uses this cast application object.
        final Application app = (Application) cordova.getActivity().getApplicationContext();
        LogUtil.i("AAA", "action is =" + action);
        // Only this branch ever calls the callback; the other actions return true without
        // answering the page.
        if (action.equals("sync") || action.equals(SYNC_4_LOGIN)) {
            syncModule(callbackContext, app, action);
        }else if (action.equals("manager")) {
            cordova.getActivity().sendBroadcast(new Intent(BroadcastConstans.JumpToCubeManager),
                    "permission.ALLOW_INCOMING");
        } else if (action.equals("setTheme")) {
            Intent intent = new Intent(BroadcastConstans.CHANGE_SKIN);
            cordova.getActivity().sendBroadcast(intent, "permission.ALLOW_INCOMING");
        }else if(action.equals("chat")){
            // nothing to do for chat
        }else if (action.equals("checkUpdate")) {
            // getBoolean throws a JSONException when the first argument is missing, and that
            // exception leaves execute.
            Boolean forceUpdate = args.getBoolean(0);
            Intent intent = new Intent().setClass(this.cordova.getActivity(), FacadeActivity.class);
            // These extras tell FacadeActivity the check was started by hand and whether the
            // update must be forced.
            intent.putExtra("isManualCheck", true);
            intent.putExtra("forceUpdate", forceUpdate);
            cordova.getActivity().startActivity(intent);
        }else if("gotoExamCenter".equals(action)){
        	String url = args.getString(0);
        	// An empty or null argument falls back to the fixed default address.
        	if(TextUtils.isEmpty(url)){
        		url = "http://exam.example";
        	}
        	Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
    		intent.putExtra("url", url);
    		cordova.getActivity().startActivity(intent);
        }
        // Returns true for every action, unknown ones included, so Cordova never reports an
        // invalid action.
        return true;
    }

    /**
     * Compares the module server's list with the installed builds: newer builds are offered in the
     * update alert, missing modules are downloaded (silently at login or on the first download,
     * else after the download alert), and the page gets the identifiers of the installed modules
     * whose show interval has passed.
     */
    private void syncModule(final CallbackContext callbackContext, final Application app, final String action) {
        // Shown as non-cancelable so the back key cannot dismiss it while the worker runs; every
        // outcome below closes it on the UI thread.
        showCustomDialog(false);
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CubeModule[] modules = new Gson().fromJson(HttpUtil.doGet(null, URL.syncModuleUrl), CubeModule[].class);
                    CubeApplication cubeApplication = app.getCubeApplication();
                    ModelCreator creator = ModelCreator.build(app);
                    autoDownloadRecord = creator.createModel(AutoDownloadRecord.class).getDao().queryForAll();
                    // If the first sync finds nothing to install, no records are written and the
                    // next sync still counts as the first.
                    fristTimeDownload = autoDownloadRecord.isEmpty();
                    updateModules = new ArrayList<CubeModule>();
                    unInstalledModules = new ArrayList<CubeModule>();
                    isAutoShowModules = new ArrayList<CubeModule>();
                    final JSONArray autoShow = new JSONArray();
                    for (CubeModule module : modules) {
                        int installedBuild = cubeApplication.getInstalledModuleBuildNo(module.getIdentifier());
                        // A build number of 0 means the module is not installed; such modules skip
                        // the update and auto-show checks.
                        if (installedBuild == 0) {
                            unInstalledModules.add(module);
                            continue;
                        }
                        // Example: installed build 3 and server build 5 put the module in the
                        // update list; it is still checked for auto-show below.
                        if (installedBuild < module.getBuild()) {
                            updateModules.add(module);
                        }
                        AutoShowViewRecord record = creator.createModel(AutoShowViewRecord.class);
                        // An existing row is reused so its last show time drives the interval
                        // check; otherwise the fresh model is used.
                        AutoShowViewRecord stored = record.getDao().queryForId(module.getIdentifier());
                        if (stored != null) {
                            record = stored;
                        }
                        if (saveViewModule(record, module)) {
                            isAutoShowModules.add(module);
                            autoShow.put(module.getIdentifier());
                            record.setIdentifier(module.getIdentifier());
                            // Stamping the current time restarts the interval, so the module is
                            // not reported again until it elapses.
                            record.setShowTime(System.currentTimeMillis());
                            record.getDao().createOrUpdate(record);
                        }
                    }
                    // At login, or when nothing has been auto-downloaded yet, missing modules are
                    // installed without asking.
                    final boolean withoutWarn = action.equals(SYNC_4_LOGIN) || fristTimeDownload;
                    if (withoutWarn) {
                        // Records are written before installing, so the next plain sync no longer
                        // counts as the first download.
                        for (CubeModule module : unInstalledModules) {
                            AutoDownloadRecord record = creator.createModel(AutoDownloadRecord.class);
                            record.setIdentifier(module.getIdentifier());
                            record.setDownloadTime(System.currentTimeMillis());
                            record.getDao().createOrUpdate(record);
                        }
                    }
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelDialog();
                            if (!updateModules.isEmpty()) {
                                showUpdateAlert();
                            }
                            if (!unInstalledModules.isEmpty()) {
                                if (withoutWarn) {
                                    downloadModuleWithoutWarn();
                                } else {
                                    showDownloadAlert();
                                }
                            }
                            // Sends only the identifiers whose show interval passed; alerts and
                            // installs run alongside.
                            callbackContext.success(autoShow);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e("CubeModuleOperatorPlugin", "sync failed", e);
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelDialog();
                            // valueOf turns a null message into the text "null" instead of passing
                            // null.
                            callbackContext.error(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    public void showUpdateAlert() {
        StringBuffer stringBuffer = new StringBuffer();
        // Names are resolved through PropertyCache for the device locale; the download alert shows
        // raw names.
        for (CubeModule module : updateModules) {
            stringBuffer.append("[" + PropertyCache.singleton().getValByKey(module.getName(), cordova.getActivity().getApplicationContext().getResources().getConfiguration().locale) + " " + module.getVersion() + "]\n");
        }
        needUpdateDialog = new AlertDialog.Builder(cordova.getActivity()).setTitle(R.string.notice)
                .setMessage(cordova.getActivity().getApplicationContext().getResources().getString(R.string.make_sure_update_module) + "\n" + stringBuffer.toString())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(cordova.getActivity(), R.string.updating, Toast.LENGTH_LONG)
                                .show();
                        // The list is read when the button is pressed, so a later sync that
                        // replaces the field changes what gets upgraded.
                        for (CubeModule module : updateModules) {
                            ((Application) cordova.getActivity().getApplicationContext()).upgrade(module);
                        }
                    }
                }).show();
    }

    /**
     * Returns true when the module's show interval (a number plus unit H, M or S) has passed since
     * the record's last show time. Example: interval "2" with unit "H" gives 2*60*60*1000 =
     * 7,200,000 ms, so the module is reported once more than two hours have passed. An interval of
     * 0 or an unknown unit always gives false, and a value parseInt cannot read throws a
     * NumberFormatException.
     */
    public boolean saveViewModule(AutoShowViewRecord record, CubeModule module) {
        if ((module.getShowIntervalTime() != null) && !module.getShowIntervalTime().equals("") && module.getShowIntervalTime().length() != 0) {
            int showTime = Integer.parseInt(module.getShowIntervalTime());
            if (showTime != 0) {
                long lastShowTime = record.getShowTime();
                if (module.getTimeUnit().equals("H")) {
                    // The last factor is a long, so the product becomes a long at that step.
                    if ((System.currentTimeMillis() - lastShowTime) > showTime * 60 * 60 * 1000L) {
                        return true;
                    }
                } else if (module.getTimeUnit().equals("M")) {
                    if ((System.currentTimeMillis() - lastShowTime) > showTime * 60 * 1000L) {
                        return true;
                    }
                } else if (module.getTimeUnit().equals("S")) {
                    if ((System.currentTimeMillis() - lastShowTime) > showTime * 1000L) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void downloadModuleWithoutWarn() {
        // The auto-download task count goes up once per module before its install starts; one
        // broadcast follows after the loop.
        for (CubeModule module : unInstalledModules) {
            ThreadPlatformUtils.addAutodownLoadTaskCout();
            ((Application) cordova.getActivity().getApplicationContext()).install(module);
        }
        sentModuleDownloadCount();
    }

    public void showDownloadAlert() {
        StringBuffer stringBuffer = new StringBuffer();
        for (CubeModule module : unInstalledModules) {
            stringBuffer.append("[" + module.getName() + "  " + module.getVersion() + "]\n");
        }
        needDownloadDialog = new AlertDialog.Builder(cordova.getActivity()).setTitle(R.string.notice)
                .setMessage(cordova.getActivity().getApplicationContext().getResources().getString(R.string.make_sure_download_module) + "\n" + stringBuffer.toString())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(cordova.getActivity(), R.string.downloading, Toast.LENGTH_LONG)
                                .show();
                        // Same steps as the silent path, run only after the user confirms.
                        for (CubeModule module : unInstalledModules) {
                            ThreadPlatformUtils.addAutodownLoadTaskCout();
                            ((Application) cordova.getActivity().getApplicationContext()).install(module);
                        }
                        sentModuleDownloadCount();
                    }
                })
                .setNegativeButton(R.string.tx_btn_cancel, new DialogInterface.OnClickListener() {
                    // Cancelling only closes the dialog; no record is written, so the modules are
                    // offered again on the next sync.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    /**
     * Broadcast so that receivers can show the progress of the auto-downloads counted above.
     */
    public void sentModuleDownloadCount() {
        Intent intent = new Intent(BroadcastConstans.MODULE_AUTODOWNLOAD_PROGERSS);
        cordova.getActivity().sendBroadcast(intent, "permission.ALLOW_INCOMING");
    }

    /**
     * The cancelable flag is applied only when the dialog is shown, so a call made while it is
     * showing changes nothing.
     */
    public void showCustomDialog(boolean cancel) {
        if (progressDialog == null) {
            progressDialog = new Dialog(cordova.getActivity(), R.style.dialog);
            progressDialog.setContentView(R.layout.dialog_layout);
        }
        if (progressDialog.isShowing()) {
            return;
        } else {
            progressDialog.setCancelable(cancel);
            progressDialog.show();
        }
    }

    /**
     * Safe to call before any dialog exists or after it has closed.
     */
    public void cancelDialog() {
        if (progressDialog == null) {
            return;
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }
}
