package com.drabera.mobile.android.frameworks.service.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

/**
 * 进度条对话框
 */
public class MyProgressDialog {
	private String strTitle = "";
	private String strMsg = "";
	private String strStyle;
	/**
	 * Defaults for the shorter constructors: not cancelable, spinner style, no cancel button.
	 */
	private boolean isCancel = false;
	private ProgressDialog dialog;
	private int icon;
	private Context context;
	private Boolean isButton = false;

	/**
	 * 创建进度条.
	 * @param context
	 *            上下文
	 * @param strTitle
	 *            显示的标题
	 * @param strMsg
	 *            显示的标题信息
	 */
	public MyProgressDialog(Context context, String strTitle, String strMsg) {
		this.context = context;
		this.strTitle = strTitle;
		this.strMsg = strMsg;
		// Constructors only build the dialog; call show() to display it.
		makeProgressDialog();
	}

	/**
	 * 创建进度条.
	 * @param context
	 *            上下文
	 * @param strTitle
	 *            显示的标题
	 * @param strMsg
	 *            显示的标题信息
	 * @param icon
	 *            显示的标题的图标
	 */
	public MyProgressDialog(Context context, String strTitle, String strMsg,
			int icon) {
		this.context = context;
		this.strTitle = strTitle;
		this.strMsg = strMsg;
		this.icon = icon;
		makeProgressDialog();
	}

	/**
	 * 创建进度条.
	 * @param context
	 *            上下文
	 * @param strTitle
	 *            显示的标题
	 * @param strMsg
	 *            显示的标题信息
	 * @param icon
	 *            显示的标题的图标
	 * @param strStyle
	 *            进度条的样式，"yes"为水平样式，其他为圆形样式
	 * @param type
	 *            未使用
	 * @param cancelable
	 *            表示是不是可以点击屏幕其他地方返回
	 */
	public MyProgressDialog(Context context, String strTitle, String strMsg,
			int icon, String strStyle, int type, Boolean cancelable) {
		this.context = context;
		this.strTitle = strTitle;
		this.strMsg = strMsg;
		this.icon = icon;
		this.strStyle = strStyle;
		// cancelable is unboxed, so passing null throws NullPointerException.
		isCancel = cancelable;
		makeProgressDialog();
	}

	/**
	 * 创建进度条.
	 * @param context
	 *            上下文
	 * @param strTitle
	 *            显示的标题
	 * @param strMsg
	 *            显示的标题信息
	 * @param icon
	 *            显示的标题的图标
	 * @param strStyle
	 *            进度条的样式，"yes"为水平样式，其他为圆形样式
	 * @param cancelable           
	 *          表示是不是可以点击屏幕其他地方返回，true可以，false不可以
	 */
	public MyProgressDialog(Context context, String strTitle, String strMsg,
			int icon, String strStyle, Boolean cancelable, Boolean isButton) {
		this.context = context;
		this.strTitle = strTitle;
		this.strMsg = strMsg;
		this.icon = icon;
		this.strStyle = strStyle;
		isCancel = cancelable;
		// Must not be null, since makeProgressDialog unboxes it.
		this.isButton = isButton;
		makeProgressDialog();
	}

	/**
	 * 创建进度条.
	 * @return
	 */
	public ProgressDialog makeProgressDialog() {
		dialog = new ProgressDialog(context);
		dialog.setIcon(icon);
		dialog.setTitle(HNAUtil.isEmpty(strTitle) ? null : strTitle);
		dialog.setMessage(HNAUtil.isEmpty(strMsg) ? null : strMsg);
		// Only the exact string "yes" selects horizontal; null or any other value gives a spinner.
		// Calling equals on the literal keeps a null strStyle from throwing.
		if ("yes".equals(strStyle)) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		} else {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setCancelable(isCancel);

		if (isButton) {
			// Routes the click to setButtonOnClikListener so a subclass can replace the default,
			// which cancels the dialog.
			dialog.setButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setButtonOnClikListener();
					
				}
				
			});
		}
		// Each call replaces the stored dialog, and show, cancel, setProgress and setMax act on
		// the newest one.
		return dialog;
	}

	/**
	 * 按钮点击时间的事件处理器
	 */
	public void setButtonOnClikListener() {
		dialog.cancel();
	}

	/**
	 * 显示进度条对话框.
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 隐藏选择对话框.
	 */
	public void cancel() {
		dialog.cancel();
	}

	/**
	 * 进度条前进格数.
	 * @param progress
	 *            进度条当前位置
	 */
	public void setProgress(int progress) {
		// Progress and max only show in the horizontal style; a spinner ignores them.
		dialog.setProgress(progress);
	}

	/**
	 * 进度条最大格数.
	 * @param max进度条总数
	 */
	public void setMax(int max) {
		dialog.setMax(max);
	}
}
