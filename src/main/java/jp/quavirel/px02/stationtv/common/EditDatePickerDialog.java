/*
 * A dialog fragment that shows a date picker preset from year, month and day arguments. When a
 * date is set, it hands a Calendar to the host LTReservationEditActivity to update the start-date
 * button. The values pass from newInstance to createDialog only through the argument Bundle.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class EditDatePickerDialog extends BaseDialogFragment {

    static final String YKEY = "year"; // 年のキー
    static final String MKEY = "month"; // 月のキー
    static final String DKEY = "days"; // 日のキー

    /**
     * newInstance is an instance method, so an existing object is needed to call it, and it
     * returns a separate fragment.
     */
    public EditDatePickerDialog newInstance(int year, int month, int days) {
        EditDatePickerDialog f = new EditDatePickerDialog();

        Bundle args = new Bundle();
        args.putInt(YKEY, year);
        args.putInt(MKEY, month);
        args.putInt(DKEY, days);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {

        int year = getArguments().getInt(YKEY);
        // The month goes to DatePickerDialog unchanged, so it is zero-based (0 for January).
        int month = getArguments().getInt(MKEY);
        int days = getArguments().getInt(DKEY);

        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // Only year, month and day are set, so hour, minute, second and millisecond keep
                // the current time.
                c.set(year, monthOfYear, dayOfMonth);
                ((LTReservationEditActivity) getActivity()).updateDateTimeButton(c, true, R.id.button_start_date);
            }
        }, year, month, days);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
