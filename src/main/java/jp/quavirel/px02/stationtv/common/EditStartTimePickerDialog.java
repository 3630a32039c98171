/*
 * A dialog fragment that shows a 24-hour time picker preset from hour and minute arguments and
 * carries a button ID. When a time is set, it clears the host LTReservationEditActivity's reset
 * flag for that ID. It then passes a Calendar of today at the chosen time to updateDateTimeButton
 * as the start-time button. newInstance and createDialog share values only through the argument
 * Bundle.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class EditStartTimePickerDialog extends BaseDialogFragment {

    static final String HKEY = "hour"; // 時のキー
    static final String TKEY = "min"; // 分のキー
    static final String BKEY = "buttonId"; // ボタンIDのキー

    /**
     * This is not static: it builds and returns a new fragment rather than configuring this one.
     */
    public EditStartTimePickerDialog newInstance(int hour, int min, int buttonId) {
        EditStartTimePickerDialog f = new EditStartTimePickerDialog();

        Bundle args = new Bundle();
        args.putInt(HKEY, hour);
        args.putInt(TKEY, min);
        args.putInt(BKEY, buttonId);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {

        int hour = getArguments().getInt(HKEY);
        int min = getArguments().getInt(TKEY);
        // Final so that the listener below can capture it.
        final int buttonId = getArguments().getInt(BKEY);

        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the start and stop button IDs clear a flag; any other ID leaves both flags
                // unchanged.
                if (buttonId == R.id.button_start_time) {
                    ((LTReservationEditActivity) getActivity()).mIsResetStartTime = false;
                } else if (buttonId == R.id.button_stop_time) {
                    ((LTReservationEditActivity) getActivity()).mIsResetStopTime = false;
                }
                // The date part stays today, so choosing 07:30 gives today at 07:30:00.000 once
                // seconds and milliseconds are cleared.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                ((LTReservationEditActivity) getActivity()).updateDateTimeButton(c, false, R.id.button_start_time);
            }
        }, hour, min, true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

}
