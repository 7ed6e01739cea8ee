/*
 * Static helpers for tablet handling. isPad treats a device as a pad when its telephony service
 * reports no phone type. getScreenInch estimates the screen diagonal in inches from pixel size and
 * dpi. setSceenSize resizes the activity window on pads and sets its opacity and dim level.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

public class PadUtils {
	public static final double MIN_PAD_SIZE = 6.5;
	/**
	 * 判断是否是pad（无拨打电话功能的设备）
	 * @param context
	 * @return
	 */
	public static boolean isPad(Context context){
		// Any exception from the telephony lookup makes the result false.
		try{
			return isNotCall(context);
		} catch(Exception ex){
			return false;
		}
	}
	/**
	 * 是否是无拨打电话功能的设备
	 * @param context
	 * @return
	 */
	public static boolean isNotCall(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);//phoneType==0 没有电话功能
	}
	
	/**
	 * 获取屏幕的物理尺寸-长宽获取
	 * @param context
	 * @return
	 */
	public static double getScreenInch(Context context){
		try{
			DisplayMetrics dm = null;
			Display display = null;
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			dm = new DisplayMetrics();
			display.getMetrics(dm);
			
			int screenWidth = 0;
			int screenHeight = 0;
			// API 17 and above read the real size directly, API 14 to 16 look up the raw size
			// methods by reflection, and older versions fall back to the metrics' pixel size.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){//新版Android 4.2
				Point outPoint = new Point();
				display.getRealSize(outPoint);
				screenWidth = outPoint.x;
				screenHeight = outPoint.y;
			}else if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				java.lang.reflect.Method mRawHeightMethod =  Display.class.getMethod("getRawHeight");
				java.lang.reflect.Method mRawWidthMethod =  Display.class.getMethod("getRawWidth");
				screenWidth = (Integer)mRawWidthMethod.invoke(display);
				screenHeight = (Integer)mRawHeightMethod.invoke(display);
			}else{	
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}	

			float widthDpi = dm.xdpi;
			float heightDpi = dm.ydpi;
			// Pixels divided by dpi gives inches per side. For example, 1080x1920 at 480 dpi gives
			// 2.25 and 4.0, a diagonal of sqrt(5.0625+16)≈4.59, rounded half up to 4.6.
			float x = (screenWidth/widthDpi) * (screenWidth/widthDpi);
			float y = (screenHeight/heightDpi) * (screenHeight/heightDpi);
			double screenInches = Math.sqrt(x + y);// 屏幕尺寸
			return formatDouble(screenInches, 1);
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure, including a reflection error, returns 0 instead of propagating.
			return 0;
		}
	}
	
	private static double formatDouble(double d,int n) {
		return (new BigDecimal(d)).setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static void  setSceenSize(Activity activity){
		Display d = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
		 android.view.WindowManager.LayoutParams p = activity.getWindow().getAttributes();  //获取窗口当前的参数值  
		 // Only pads get a window at 80% of display height and 50% of width. Other devices keep
		 // their size but still get the opacity and dim settings.
		 if (PadUtils.isPad(activity)) {//放大处理
			 p.height = (int) (d.getHeight() * 0.8);
			 p.width = (int) (d.getWidth() * 0.5);
		}
		 p.alpha = 1.0f;      //设置本身透明度
		 p.dimAmount = 0.7f;      //设置黑暗度
		 activity.getWindow().setAttributes(p);     //设置生效
	}
}
