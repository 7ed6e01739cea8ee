/*
 * Stand-in for the picker library com.bigkoo.pickerview, which no registry here serves: an options
 * picker dialog with the members the app calls. Up to three independent option wheels
 * (setNPicker); confirming hands the chosen positions to the listener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final boolean[] cyclic;
    private final NumberPicker[] pickers = new NumberPicker[3];

    private OptionsPickerView(Builder b) {
        super(b.context, b.title, b.cancelColor, b.submitColor, false);
        listener = b.listener;
        cyclic = b.cyclic;
    }

    /** One wheel per non-null list, each showing its items' text. */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        wheels.removeAllViews();
        List<?>[] lists = new List<?>[] { options1, options2, options3 };
        for (int i = 0; i < lists.length; i++) {
            pickers[i] = null;
            if (lists[i] == null || lists[i].isEmpty()) {
                continue;
            }
            String[] names = new String[lists[i].size()];
            for (int j = 0; j < names.length; j++) {
                names[j] = String.valueOf(lists[i].get(j));
            }
            pickers[i] = addWheel(0, names.length - 1, 0, null);
            pickers[i].setDisplayedValues(names);
            pickers[i].setWrapSelectorWheel(cyclic[i]);
        }
    }

    public void setSelectOptions(int option1) {
        if (pickers[0] != null) {
            pickers[0].setValue(Math.max(0, Math.min(pickers[0].getMaxValue(), option1)));
        }
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(value(0), value(1), value(2), v);
    }

    private int value(int i) {
        return pickers[i] != null ? pickers[i].getValue() : 0;
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int cancelColor = 0xff000000;
        private int submitColor = 0xff000000;
        private boolean[] cyclic = new boolean[3];

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * The size is ignored in this stub, unlike the picker library, where it sets the wheels'
         * text size.
         */
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[] { cyclic1, cyclic2, cyclic3 };
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
