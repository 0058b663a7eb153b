/*
 * Shows NumberPicker wheels for the enabled fields. Confirm sets just those fields on a cleared
 * Calendar, so a missing day reads as the 1st.
 */
package com.bigkoo.pickerview.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.stream.IntStream;

/**
 * Stand-in for Android-PickerView's TimePickerBuilder, which no reachable registry serves: a dialog
 * with a wheel, starting at now, for each field that setType turns on (year, month, day, hour,
 * minute, second). Confirm hands the chosen time to the listener; cancel only closes.
 */
public class TimePickerBuilder {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private boolean[] mType = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        mType = type;
        return this;
    }

    /**
     * Returns a plain AlertDialog in this stub, unlike Android-PickerView, whose build() returns
     * its own TimePickerView.
     */
    public AlertDialog build() {
        Calendar now = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!mType[i])
                continue;
            int field = FIELDS[i];
            pickers[i] = new NumberPicker(mContext);
            pickers[i].setMinValue(field == Calendar.YEAR ? 1900 : now.getMinimum(field));
            pickers[i].setMaxValue(field == Calendar.YEAR ? 2100 : now.getMaximum(field));
            pickers[i].setValue(now.get(field));
            if (field == Calendar.MONTH)
                pickers[i].setDisplayedValues(IntStream.rangeClosed(1, 12).mapToObj(String::valueOf).toArray(String[]::new));
            wheels.addView(pickers[i]);
        }
        return new AlertDialog.Builder(mContext)
                .setView(wheels)
                .setPositiveButton("确定", (dialog, which) -> {
                    Calendar date = Calendar.getInstance();
                    date.clear();
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] != null)
                            date.set(FIELDS[i], pickers[i].getValue());
                    }
                    mListener.onTimeSelect(date.getTime(), wheels);
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
