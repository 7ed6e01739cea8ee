/*
 * Wraps an AlertDialog.Builder and shows a dialog as soon as it is constructed. Each constructor
 * stores its arguments in fields and then calls one builder: a message dialog with one confirm
 * button, a list dialog whose item clicks go to the given listener, or a message dialog with a
 * custom view and up to three buttons labelled from param. Each builder keeps the shown dialog in
 * shown, which dimiss later closes. Button clicks call empty public hooks, and a subclass can
 * override them to react.
 */
package com.drabera.mobile.android.frameworks.service.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用dialog
 * 
 */
public class MyDialog {

	private Context context;
	private String title;
	private String msg;
	private View view;
	private String[] param;
	private AlertDialog.Builder dialog;
	private AlertDialog shown;

	public MyDialog(Context context, String title, String msg) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		// Shows the dialog at once, so shown is set before the constructor returns.
		makeMessageDialog();
	}

	public MyDialog(Context context, String title, String[] param,
			DialogInterface.OnClickListener listener) {
		this.context = context;
		this.title = title;
		this.param = param;
		this.listener = listener;
		// The listener field is assigned before this call because makeListDialog passes it to
		// setItems.
		makeListDialog();
	}

	DialogInterface.OnClickListener listener;

	public MyDialog(Context context, String title, String msg, String[] param,
			View view) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.view = view;
		this.param = param;
		makeDialog();
	}

	private void makeMessageDialog() {
		dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg).setTitle(title);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		shown = dialog.show();
	}

	public void makeDialog() {
		dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg).setTitle(title);
		dialog.setView(view);

		// One to three labels add buttons in positive, neutral, negative order. A null, empty or
		// longer array matches no case and adds none, so a four-label array shows no buttons.
		if (param != null && param.length > 0) {
			switch (param.length) {
			case 1:
				set1Button();
				break;

			case 2:
				set1Button();
				set2Button();

				break;
			case 3:
				set1Button();
				set2Button();
				set3Button();
				break;
			}
		}
		shown = dialog.show();
	}

	public void makeListDialog() {
		String[] items = null;
		// When param is null the list still gets one placeholder item, so the dialog is never
		// empty.
		if (param != null) {
			items = new String[param.length];
			System.arraycopy(param, 0, items, 0, param.length);
		} else {
			items = new String[] { "没有数据传进来" };
		}
		dialog = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so it closes only through the listener or dimiss.
		dialog.setTitle(title).setItems(items, listener).setCancelable(false)
				.create();
		shown = dialog.show();

	}

	/**
	 * 设置第一个按钮点击事件
	 */
	private void set1Button() {
		dialog.setPositiveButton(param[0], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The click goes to an overridable hook instead of a listener passed in, so
				// behaviour is changed by subclassing.
				set1ButtonOnclikListener();
			}
		});
	}

	/**
	 * 设置第二个按钮点击事件
	 */
	private void set2Button() {
		dialog.setNeutralButton(param[1], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				set2ButtonOnclikListener();
			}
		});
	}

	/**
	 * 设置第三个按钮点击事件
	 */
	private void set3Button() {
		dialog.setNegativeButton(param[2], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				set3ButtonOnclikListener();
			}
		});
	}

	/**
	 * 第一个按钮事件点击事件处理类，动态实现
	 */
	public void set1ButtonOnclikListener() {

	}

	/**
	 * 第二个按钮事件点击事件处理类，动态实现
	 */
	public void set2ButtonOnclikListener() {

	}

	/**
	 * 第三个按钮事件点击事件处理类，动态实现
	 */
	public void set3ButtonOnclikListener() {

	}

	public void dimiss() {
		// Works after any constructor, because each one sets shown before it returns.
		this.shown.dismiss();
	}

}
