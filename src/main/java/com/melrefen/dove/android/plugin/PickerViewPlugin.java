/*
 * Shows wheel pickers on the UI thread and returns the user's choice through the callback. The
 * date and month actions build a time picker whose selection getTime formats as "yyyy-MM-dd" or
 * "yyyy-MM". The list action builds a single-column options picker from a comma-separated string
 * and returns the index picked. Argument errors are only printed, so the picker still appears with
 * default values.
 */
package com.melrefen.dove.android.plugin;

import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.selnotro.chameleon.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class PickerViewPlugin extends CordovaPlugin
{
    private static final String TAG = "PickerViewPlugin";

    // 调用时间选择器
    private static final String ACTION_SHOW_DATE_PICKER = "showDatePickView";

    // 调用月份选择器
    private static final String ACTION_SHOW_MONTH_PICKER = "showMonthPickView";

    // 调用列表选择器
    private static final String ACTION_SHOW_LIST_PICKER = "showListPickView";

    // 红色
    private static final int RED_COLOR = 0xffe1514c;

    // 黑色
    private static final int BLACK_COLOR = 0xff444d54;

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext ) throws JSONException
    {
        LogUtil.v(TAG, "execute>>" + action);
        cordova.getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Stays "" when argument 0 cannot be read, and is then passed to
                // TimePickerView.getDate as the default selection.
                String time  = "";
                if( ACTION_SHOW_DATE_PICKER.equals( action ) ||  ACTION_SHOW_MONTH_PICKER.equals( action ) )
                {
                    // The six flags line up with the six labels set below, so year, month and day
                    // are shown and the last three wheels are hidden.
                    boolean[] types = { true, true, true, false, false, false }; // 默认类型 年 月 日
                    try {
                        if( ACTION_SHOW_DATE_PICKER.equals( action ) )
                        {
                            types = new boolean[]{ true, true, true, false, false, false };// 类型 年 月 日
                        }
                        else if( ACTION_SHOW_MONTH_PICKER.equals( action ) )
                        {
                            types = new boolean[]{ true, true, false, false, false, false };// 类型 年 月
                        }
                        // A JSONException here is only printed, and the picker is still built with
                        // the types already chosen.
                        time = args.getString(0);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }

                    //时间滚轮相关参数
                    Calendar selectedDate = TimePickerView.getDate( time ); // 默认选中时间
                    Calendar startDate = Calendar.getInstance();
                    // Wheels are limited to the range from January 1, 2000 to January 1, 2080;
                    // Calendar.set keeps the current time of day on both ends.
                    startDate.set( 2000, Calendar.JANUARY, 1 );
                    Calendar endDate = Calendar.getInstance();
                    endDate.set( 2080, Calendar.JANUARY, 1 );
                    //时间选择器
                    TimePickerView pvTime = new TimePickerView.Builder( cordova.getActivity(), new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect( Date date, View v ) { //选中事件回调
                            // The picked date is formatted according to the action that opened the
                            // picker, so the month picker returns no day part.
                            callbackContext.success( getTime( date, action ) );
                        }
                    } )
                    .setType( types )
                    .setLabel( "年", "月", "日", "", "", "" )
                    .isCenterLabel( false )
                    .setTitleText( "选择时间" )
                    .setTitleColor( BLACK_COLOR )
                    .setContentSize( 21 )
                    .setDate( selectedDate )
                    .setRangDate( startDate, endDate )
                    .setCancelColor( BLACK_COLOR )
                    .setSubmitColor( RED_COLOR )
                    .setDecorView( null )
                    .isCyclic( true )
                    .build();
                    pvTime.show();
                }
                else if( action.equals( ACTION_SHOW_LIST_PICKER ) )
                {
                    // If argument 0 cannot be read, the list stays "" and split gives one empty
                    // entry, so the picker shows a single blank option.
                    String optionList = "";
                    int curSelectIdx = 0;
                    try {
                        optionList = args.getString( 0 );
                        // A missing, null or non-numeric index selects the first entry.
                        curSelectIdx = args.optInt(1);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                    //选项列表
                    List<String> listStr = Arrays.asList(optionList.split(","));

                    //选项选择器
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder( cordova.getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect( int options1, int options2, int options3, View v ) {
                            //返回的分别是三个级别的选中位置
                            callbackContext.success( options1 );
                        }
                    } )
                    .setCancelColor( BLACK_COLOR )
                    .setSubmitColor( RED_COLOR )
                    .setTitleText( "选择时间" )
                    .setContentTextSize( 21 )
                    .setCyclic(true,true,true)
                    .build();
                    //设置选项
                    pvOptions.setNPicker( listStr, null, null );
                    //设置默认选中项
                    pvOptions.setSelectOptions( curSelectIdx );
                    pvOptions.show();
                }
            }
        } );
        // Returns true for every action; any action other than the three handled above is never
        // answered.
        return true;
    }

    /**
     * Returns "" for any action other than the date and month pickers, and a new formatter is
     * created on each call.
     */
    private String getTime( Date date, String action ) {
        SimpleDateFormat format = null;
        if( ACTION_SHOW_DATE_PICKER.equals( action ) )
        {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        else if( ACTION_SHOW_MONTH_PICKER.equals( action ) )
        {
            format = new SimpleDateFormat("yyyy-MM");
        }
        return ( format != null ? format.format( date ) : "" );
    }
}
