package app.booking;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.model.ReviewScore;

/**
 * The POI screen's booking row: the booking site's score, tapped to book.
 */
public class BookingRowBinder {

    private final TableRow row;

    public BookingRowBinder(TableRow row) {
        this.row = row;
    }

    public void bind(Context context, ReviewScore info, View.OnClickListener onBook) {
        TextView text = null;
        for (int i = 0; i < row.getChildCount() && text == null; i++) {
            if (row.getChildAt(i) instanceof TextView) {
                text = (TextView) row.getChildAt(i);
            }
        }
        if (text == null) {
            text = new TextView(context);
            row.addView(text);
        }
        text.setText(info.getScoreText() + " " + info.getScore());
        row.setOnClickListener(onBook);
    }
}
