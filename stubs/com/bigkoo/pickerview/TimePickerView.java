/*
 * Stand-in for the picker library com.bigkoo.pickerview, which no registry here serves: a date and
 * time picker dialog with the members the app calls. One wheel per field that setType turns on
 * (year, month, day, hour, minute, second); confirming hands the chosen date to the listener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

    /** Longest first: SimpleDateFormat accepts text that only starts with a shorter pattern. */
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyy" };

    private final Builder builder;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    /** The date that text in one of the patterns names; other text (or null) gives now. */
    public static Calendar getDate(String text) {
        Calendar calendar = Calendar.getInstance();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                calendar.setTime(format.parse(text));
                return calendar;
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return calendar;
    }

    private TimePickerView(Builder b) {
        super(b.context, b.title, b.cancelColor, b.submitColor, b.cyclic);
        this.builder = b;
        titleColor = b.titleColor;
        Calendar date = b.date != null ? b.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (!b.type[i]) {
                continue;
            }
            int field = FIELDS[i];
            int min = date.getActualMinimum(field);
            int max = date.getActualMaximum(field);
            if (field == Calendar.YEAR) {
                min = b.startDate != null ? b.startDate.get(Calendar.YEAR) : 1900;
                max = b.endDate != null ? b.endDate.get(Calendar.YEAR) : 2100;
            } else if (field == Calendar.DAY_OF_MONTH) {
                max = 31;
            }
            int shift = field == Calendar.MONTH ? 1 : 0;
            pickers[i] = addWheel(min + shift, max + shift, date.get(field) + shift, b.label[i]);
        }
    }

    @Override
    protected void onSubmit(View v) {
        Calendar chosen = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        int day = chosen.get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) {
                continue;
            }
            int value = pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                day = value;
            } else {
                chosen.set(FIELDS[i], value);
            }
        }
        // A day past the chosen month's end (31 in April) becomes its last day.
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        builder.listener.onTimeSelect(chosen.getTime(), v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = { true, true, true, true, true, true };
        private String[] label = new String[6];
        private String title = "";
        private int titleColor = 0xff000000;
        private int cancelColor = 0xff000000;
        private int submitColor = 0xff000000;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean cyclic;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            label = new String[] { year, month, day, hours, mins, seconds };
            return this;
        }

        /**
         * Ignored in this stub, which always writes the label after each number, unlike the
         * library, where true shows the label once on the centre line.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        /**
         * Ignored here, unlike the library, which sets the wheels' text size.
         */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        /**
         * Ignored here, unlike the library, which attaches the picker to the given view; this stub
         * always shows an AlertDialog.
         */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
