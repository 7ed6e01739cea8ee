/*
 * Handles taps on locally posted notifications. It first reports the click for the msgid extra,
 * then chooses a destination from the "type" extra. With 1 it views the "uri" extra as a URI. With
 * 2 it treats "uri" as an activity action and falls back to the app's launch intent. Any other
 * value opens the app's main activity.
 */
package com.ixrenix.ipush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrenix.ipush.core.exp.IPushTracer;

/**
 * 本地推送用的receiver
 */
public class IPushInnerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing type extra reads as 0 and takes the default branch.
        int msgHandlerType = intent.getIntExtra("type", 0);
        String msgid = intent.getStringExtra("msgid");

        // Reported for every type before any navigation, even when the msgid extra is absent and
        // msgid is null.
        IPushClient.reportClickEvent(context, msgid);

        switch (msgHandlerType) {
            case 1:
                String uri = intent.getStringExtra("uri");
                try {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // NEW_TASK is required because startActivity is called from a receiver Context
                    // rather than an Activity.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                    IPushTracer.se("InnerReceiver", "open uri error\n" + e.getMessage());
                }
                break;
            case 2:
                String activityAction = intent.getStringExtra("uri");
                try {
                    Intent targetIntent = new Intent();
                    targetIntent.setAction(activityAction);
                    // If no activity answers the action, the app's launch intent is used instead.
                    targetIntent = targetIntent.resolveActivity(context.getPackageManager()) != null ? targetIntent : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (targetIntent != null) {
                        targetIntent.putExtra("msgid", msgid);
                        targetIntent.putExtra("activityUrlParams", intent.getStringExtra("activityUrlParams"));
                    }
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(targetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    IPushTracer.se("InnerReceiver", "gen msg error\n" + e.getMessage());
                }
                break;
            default://start main activity
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null) {
                    // CLEAR_TOP with SINGLE_TOP brings an already running main activity forward
                    // instead of stacking a new copy.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(launchIntent);
                }
                break;
        }
    }
}
