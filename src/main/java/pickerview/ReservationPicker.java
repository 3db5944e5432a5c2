package pickerview;

import picker.ReservationPickerBuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.List;

/**
 * A dialog with a date picker, limited to the builder's range, and a wheel of the periods set with
 * setPeriods. OK hands the start of the chosen day and the period's index to the listener.
 */
public class ReservationPicker {

    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final NumberPicker periodPicker;

    public ReservationPicker(Context context, ReservationPickerBuilder.OnPickListener listener, Calendar minDate, Calendar maxDate) {
        datePicker = new DatePicker(context);
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }
        periodPicker = new NumberPicker(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(periodPicker);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Calendar day = Calendar.getInstance();
                    day.clear();
                    day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    listener.onPick(day.getTime(), periodPicker.getValue(), datePicker);
                })
                .create();
    }

    public void setPeriods(List<String> periods) {
        periodPicker.setDisplayedValues(null);
        periodPicker.setMinValue(0);
        periodPicker.setMaxValue(periods.size() - 1);
        periodPicker.setDisplayedValues(periods.toArray(new String[0]));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }
}
