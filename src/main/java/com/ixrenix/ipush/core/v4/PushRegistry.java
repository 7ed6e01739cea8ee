/*
 * Holds process-wide static state for the push client: registered actions and handlers,
 * credentials, the init flag and vendor channel data. startAction runs registration steps by type,
 * while dispatchHandler and findHandler route commands and replies to ActionHandler
 * implementations. sendCommandResult broadcasts each command's outcome to the app. Every member is
 * static, so all callers and threads share the same values.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.content.Intent;

import com.ixrenix.ipush.core.biz.SupportChannelResp;
import com.ixrenix.ipush.core.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushRegistry {

    public static final List<BaseAction> actions = new ArrayList<>();
    public static final List<ActionHandler> handlers = new ArrayList<>();
    public static volatile BaseAction currentAction = null;
    public static String appId = null;
    public static String appKey = null;
    public static String regId = null;
    public static String token = null;
    public static int retryCount = 0;
    public static volatile boolean initialized = false;

    public static final String vendorName = DeviceUtil.INSTANCE.getVendorName();//当前设备的厂商

    public static SupportChannelResp supportChannelResp = null;
    public static String userChannel = "";
    //支持的厂商通道列表
    public final static ArrayList<String> supportedChannels = new ArrayList<>();
    public static final HashMap<String, Boolean> channelFlags = new HashMap<>();
    // launcher activity for BadgeUtil; null takes the package's launcher
    public static String badgeConfig = null;

    public static void registerAction(BaseAction action) {
        actions.add(action);
    }

    public static void startAction(int type, Context context) throws Exception {
        synchronized (actions) {
            // Cleared first so that a type with no registered action leaves currentAction null.
            // Every matching action is started in list order, so after several matches
            // currentAction names the last one. An exception from start stops the loop with
            // currentAction still set to the failing action.
            currentAction = null;
            for (BaseAction action : actions) {
                if (action.getType() == type) {
                    currentAction = action;
                    currentAction.start(context);
                }
            }
        }
    }

    public static void registerHandler(ActionHandler handler) {
        handlers.add(handler);
    }

    public static boolean dispatchHandler(int type, Context context, Object data) throws Exception {
        synchronized (handlers) {
            // Returns false only when no handler is registered at all. Otherwise the first handler
            // whose type matches sends the data, and true is returned even when none matches and
            // nothing is sent.
            if (handlers.isEmpty()) return false;
            for (ActionHandler handler : handlers) {
                if (handler.getType() == type) {
                    handler.send(context, data);
                    return true;
                }
            }
            return true;
        }
    }

    public static ActionHandler findHandler(int type) throws Exception {
        synchronized (handlers) {
            for (ActionHandler handler : handlers) {
                if (handler.getType() == type) {
                    return handler;
                }
            }
            // A missing type surfaces as a checked Exception rather than null, so callers must
            // catch it.
            throw new Exception("no user action");
        }
    }

    public static void reset() {
        appId = null;
        appKey = null;
        regId = null;
        token = null;
        retryCount = 0;
        initialized = false;
        supportChannelResp = null;
        // handlers, supportedChannels, channelFlags, userChannel and badgeConfig are left as they
        // are, so registered handlers and the last channel choice outlive a reset.
        actions.clear();
        currentAction = null;
    }

    // Unknown vendors fall back to XIAOMI; returns "" when the channel is not in the supported list
    public static String chooseChannel(String phoneName, List supportChannelList) throws Exception {
        try {
            // supportedChannels is replaced by the given list before the vendor check, so it holds
            // the server's list even when "" is returned. For example, "SAMSUNG" with ["HUAWEI",
            // "XIAOMI"] becomes "XIAOMI" and is returned, while "OPPO" with ["HUAWEI"] gives "". A
            // null phoneName or list throws NullPointerException, which is printed and rethrown.
            supportedChannels.clear();
            supportedChannels.addAll(supportChannelList);
            switch (phoneName) {
                case "HUAWEI":
                case "OPPO":
                case "VIVO":
                case "MEIZU":
                case "XIAOMI":
                    break;
                default:
                    phoneName = "XIAOMI";
                    break;
            }
            if ((supportChannelList.contains(phoneName))) {
                return phoneName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void sendCommandResult(Context context, String command, int code, String extra, String reason) {
        Intent intent = new Intent();
        intent.setAction("com.ixrenix.ipush.ACTION_COMMAND");
        intent.putExtra("msgType", "commandResult");
        intent.putExtra("command", command);
        intent.putExtra("code", code);
        intent.putExtra("extra", extra);
        intent.putExtra("reason", reason);
        // Only receivers holding the app's own IPUSH_RECEIVE permission get this broadcast. The
        // handlers here pass ErrorCode.SUCCESS or ErrorCode.ERROR as code, with the error text as
        // reason.
        context.sendBroadcast(intent, context.getPackageName() + ".ipush.permission.IPUSH_RECEIVE");
    }
}
