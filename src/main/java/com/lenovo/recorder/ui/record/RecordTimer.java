/*
 * Shows the elapsed recording time as hh:mm:ss in a TextView, taking the duration from the record
 * service's current controller. A SecondCalculator drives the ticks through onSecondChanged, and
 * getPassedTime gives it that duration. The restart flag is stored here for RecordActivitySegment
 * to set and read.
 */
package com.lenovo.recorder.ui.record;

import android.content.Context;
import android.widget.TextView;

import com.lenovo.common.util.SecondCalculator;
import com.lenovo.recorder.app.IRecord;

public class RecordTimer implements SecondCalculator.SecondChangedListener {
    public boolean m_IsRestartFlag = false;

    private TextView mTimeView;

    private IRecord mRecord;

    private SecondCalculator mSecondCalculator;

    public RecordTimer(Context context, TextView timerView, IRecord record) {
        mTimeView = timerView;
        mRecord = record;
        mSecondCalculator = new SecondCalculator(this);
    }

    private void showRecordTime(int timeInMs) {
        // For example, 3725000 ms gives 3725 s, minutes (62 % 60) = 2, hours 1 and seconds 5,
        // which prints "01:02:05". Hours are not wrapped.
        int seconds = timeInMs / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;

        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        mTimeView.setText(time);
    }

    /**
     * start show record time
     */
    public void startShowRecordTime() {
        int duration = getDuration();
        showRecordTime(duration);
        mSecondCalculator.start(duration);
    }

    /**
     * Shows 00:00:00 at once but still starts counting from the controller's duration.
     */
    public void startShowRecordTimeEx() {
        int duration = getDuration();
        showRecordTime(0);
        mSecondCalculator.start(duration);
    }

    public void pauseShowRecordTime() {
        mSecondCalculator.pause();
    }

    public void stopShowRecordTime() {
        showRecordTime(0);
        mSecondCalculator.reset();
    }

    /**
     * show time
     */
    public void show() {
        showRecordTime(getDuration());
    }

    public void reset() {
        stopShowRecordTime();
        showRecordTime(0);
    }

    private int getDuration() {
        IRecord.RecordController controller = mRecord.getRecordController();
        // Returns 0 when no take exists.
        return controller == null ? 0 : controller.getDuration();
    }

    @Override
    public void onSecondChanged(int second) {
        // The calculator reports whole seconds, and they are scaled back to milliseconds for
        // display.
        showRecordTime(second * 1000);
    }

    @Override
    public int getPassedTime() {
        return getDuration();
    }

    public void setRestartFlag(boolean bflag) {
        m_IsRestartFlag = bflag;
    }

    public boolean getRestartFlag() {
        return m_IsRestartFlag;
    }
}
