/*
 * Stand-in for the picker library com.bigkoo.pickerview, which no registry here serves: the shared
 * part of its picker dialogs (title, colours, confirm and cancel buttons), written from
 * the app's calls. A picker shows as an AlertDialog with one NumberPicker wheel per column.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

abstract class BasePickerView {
    protected final Context context;
    protected String title;
    protected int titleColor = 0xff000000;
    protected int cancelColor;
    protected int submitColor;
    protected boolean cyclic;
    protected AlertDialog dialog;
    protected final LinearLayout wheels;

    BasePickerView(Context context, String title, int cancelColor, int submitColor, boolean cyclic) {
        this.context = context;
        this.title = title;
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
        this.cyclic = cyclic;
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Adds a wheel over min..max showing value; a label, when given, follows each number. */
    protected NumberPicker addWheel(int min, int max, int value, final String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setWrapSelectorWheel(cyclic);
        if (label != null && label.length() > 0) {
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int v) {
                    return v + label;
                }
            });
        }
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Called with the dialog's content view when the user confirms. */
    protected abstract void onSubmit(View v);

    public void show() {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onSubmit(wheels);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
    }
}
