/*
 * Lets the user pick a date between two bounds and, optionally, an hour and a minute, using three
 * NumberPicker wheels in an AlertDialog. The constructor fixes the first day at local midnight and
 * counts the days up to the end day. show() builds the wheels, with the selected index clamped
 * into range. On confirm, the chosen day's midnight plus the hour and minute is formatted with
 * TimeUtil and passed to the listener.
 */
package cn.midaria.widget.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.midaria.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮式时间选择：日期一列（start 至 end 之间的每一天），时、分各一列。时间文字的格式同 TimeUtil
 */
public class TimePickerDialog {

    public interface TimeSelectListener {
        /** time 为 "yyyy-MM-dd HH:mm"，date 为 "yyyy-MM-dd"，clock 为 "HH:mm" */
        void onTimeSelected(String time, String date, String clock);
    }

    private final Context context;
    private final TimeSelectListener listener;
    private final long startMillis;
    private final int dayCount;
    private boolean showTime = true;
    /**
     * Read only when show() builds the wheels, so setLoop must be called before show().
     */
    private boolean loop = true;

    public TimePickerDialog(Context context, TimeSelectListener listener, String startTime, String endTime) {
        this.context = context;
        this.listener = listener;
        this.startMillis = dayStart(TimeUtil.parseTime(startTime));
        // Counts whole days between the two midnights, plus one. Example: a start at 15:00 and an
        // end two days later at 09:00 give midnights two days apart, so dayCount is 3.
        this.dayCount = (int) ((dayStart(TimeUtil.parseTime(endTime)) - startMillis) / 86400000L) + 1;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Uses Calendar.add rather than index × 86400000, so each entry falls on local midnight of the
     * index-th day.
     */
    private long dayMillis(int index) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startMillis);
        c.add(Calendar.DAY_OF_MONTH, index);
        return c.getTimeInMillis();
    }

    private NumberPicker wheel(LinearLayout root, int max, String[] labels, int value, float weight) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        // Clamps the initial value. A time before the start gives a negative index, which becomes
        // 0; a time after the end becomes the last day.
        picker.setValue(Math.max(0, Math.min(max, value)));
        picker.setWrapSelectorWheel(loop);
        // Keeps the picker's text field from taking focus, so the wheel is scrolled and not typed
        // into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /**
     * Builds zero-padded labels. Example: numbers(24, "时") gives "00时" up to "23时", and index i
     * shows label i.
     */
    private static String[] numbers(int count, String unit) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format(Locale.CHINA, "%02d%s", i, unit);
        }
        return labels;
    }

    /** 打开选择框，先选中 time（超出范围时选最近的一天） */
    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(TimeUtil.parseTime(time));
        String[] days = new String[dayCount];
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd E", Locale.CHINA);
        for (int i = 0; i < dayCount; i++) {
            days[i] = dayFormat.format(dayMillis(i));
        }

        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        // Weight 2 makes the date column twice as wide as each of the hour and minute columns.
        final NumberPicker dayPicker = wheel(root, dayCount - 1, days,
                (int) ((dayStart(selected.getTimeInMillis()) - startMillis) / 86400000L), 2);
        final NumberPicker hourPicker = wheel(root, 23, numbers(24, "时"), selected.get(Calendar.HOUR_OF_DAY), 1);
        final NumberPicker minutePicker = wheel(root, 59, numbers(60, "分"), selected.get(Calendar.MINUTE), 1);
        hourPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);

        new AlertDialog.Builder(context)
                .setView(root)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long millis = dayMillis(dayPicker.getValue());
                        if (showTime) {
                            // Adds the hour and minute to the day's midnight. Example: 09:30 is
                            // 570 minutes, or 34,200,000 ms. With showTime off, the result is
                            // midnight of the chosen day.
                            millis += (hourPicker.getValue() * 60L + minutePicker.getValue()) * 60000L;
                        }
                        String text = TimeUtil.formatTime(millis);
                        // Assumes formatTime produces "yyyy-MM-dd HH:mm": the first 10 characters
                        // are the date and everything from index 11 is the clock part.
                        listener.onTimeSelected(text, text.substring(0, 10), text.substring(11));
                    }
                })
                .show();
    }
}
