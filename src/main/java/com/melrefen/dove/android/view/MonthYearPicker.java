/*
 * Builds a dialog with a year wheel (1900 to 2100) beside a month wheel (1 to 12) and reads the
 * choice back as text. build must run before show or getYearMonth, because it creates the pickers
 * and the dialog that both of them use. Calling build again replaces all three. Button presses go
 * to the caller's listeners.
 */
package com.melrefen.dove.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.melrefen.dove.R;

import java.util.Locale;

/**
 * 月份选择器: a dialog with a year wheel and a month wheel. build takes the month zero-based, the
 * way Calendar gives it; getYearMonth gives the picked value as "yyyy-MM".
 */
public class MonthYearPicker {

    private static final int MIN_YEAR = 1900;

    private static final int MAX_YEAR = 2100;

    private final Activity activity;

    private NumberPicker yearPicker;

    private NumberPicker monthPicker;

    private AlertDialog dialog;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cancel listener also runs when the dialog is dismissed with the back key.
     */
    public void build(int selectedMonth, int selectedYear, DialogInterface.OnClickListener positive,
            final DialogInterface.OnClickListener negative) {
        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(selectedYear);
        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The wheel counts months from 1, so a Calendar month of 0 (January) shows as 1.
        monthPicker.setValue(selectedMonth + 1);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Both wheels have zero width and weight 1, so they split the row's width equally.
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(R.string.ok, positive)
                .setNegativeButton(R.string.tx_btn_cancel, negative)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // A back-key cancel reaches the caller as BUTTON_NEGATIVE, the same as a
                        // press of the cancel button.
                        negative.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public String getYearMonth() {
        // For year 2024 and month 3 this gives "2024-03".
        return String.format(Locale.US, "%04d-%02d", yearPicker.getValue(), monthPicker.getValue());
    }
}
