package picker;

import pickerview.ReservationPicker;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the reservation picker: a day within the range and one of the periods (slots) of that
 * day. The listener gets the start of the chosen day, the period's index and the picker's view.
 */
public class ReservationPickerBuilder {

    public interface OnPickListener {
        void onPick(Date date, int period, View anchor);
    }

    private final Context context;
    private final OnPickListener listener;
    private Calendar minDate;
    private Calendar maxDate;

    public ReservationPickerBuilder(Context context, OnPickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ReservationPickerBuilder setRange(Calendar minDate, Calendar maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        return this;
    }

    public ReservationPicker build() {
        return new ReservationPicker(context, listener, minDate, maxDate);
    }
}
