/*
 * Shows a month-and-year picker dialog on the UI thread for the "showMonthPickView" action. The
 * dialog starts at the month given as "yyyy-MM" text, or at the current month. The confirm button
 * sends the picker's year-month value as success, and the cancel button sends the error "cancel".
 * Argument and parse failures are reported as errors.
 */
package com.melrefen.dove.android.plugin;

import android.content.DialogInterface;

import com.selnotro.chameleon.util.LogUtil;
import com.melrefen.dove.android.view.MonthYearPicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class MonthPlugin extends CordovaPlugin
{
    private static final String TAG = "MonthPlugin";

    // 调用月份选择器
    private static final String ACTION_SHOW_MONTH_PICKER = "showMonthPickView";

    /**
     * Used only inside the UI-thread runnable to read the incoming "yyyy-MM" text.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM");

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext ) throws JSONException
    {
        // Returns true for any action; an action other than the month picker is never answered.
        LogUtil.v(TAG, "execute>>" + action);
        cordova.getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if( action.equals( ACTION_SHOW_MONTH_PICKER ) )
                {
                    try {
                        String yearMonth = args.getString( 0 );
                        //月份选择器
                        Calendar calendar = Calendar.getInstance();
                        // Only seven-character strings are parsed; null or any other length keeps
                        // the current month. A seven-character string that does not match
                        // "yyyy-MM" throws ParseException, which is reported as an error.
                        if(yearMonth != null && yearMonth.length() == 7){
                            calendar.setTime(format.parse(yearMonth));
                        }
                        // Calendar.MONTH is zero-based, so a May input gives month 4; the picker
                        // is built with that value.
                        final int month = calendar.get(Calendar.MONTH);
                        final int year = calendar.get(Calendar.YEAR);
                        final MonthYearPicker picker = new MonthYearPicker( cordova.getActivity() );
                        picker.build( month, year, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callbackContext.success( picker.getYearMonth() );
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callbackContext.error( "cancel" );
                            }
                        } );
                        picker.show();
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                        LogUtil.v( TAG, e.getMessage() );
                        callbackContext.error( e.getMessage() );
                    } catch ( ParseException e ) {
                        e.printStackTrace();
                        LogUtil.v( TAG, e.getMessage() );
                        callbackContext.error( e.getMessage() );
                    }
                }
            }
        } );
        return true;
    }
}
