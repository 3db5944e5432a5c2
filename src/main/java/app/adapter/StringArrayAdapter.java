/*
 * Shows a String array as single-line, ellipsized AutoSizeTextView rows built in code rather than
 * inflated from a layout, optionally in an accent text color. getView reuses a recycled view when
 * given one and otherwise calls createTextView.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.ColorIds;
import app.res2.DimenIds;
import app.res2.DrawableRes;

import com.tortafen.widget.AutoSizeTextView;

public class StringArrayAdapter extends BaseAdapter {

    String[] items;
    Context context;
    boolean coloredText;

    public StringArrayAdapter(Context context, String[] items, boolean coloredText) {
        this.context = context;
        this.items = items;
        this.coloredText = coloredText;
    }

    TextView createTextView() {
        AutoSizeTextView textView = new AutoSizeTextView(context, false);
        // getDimension returns pixels; dividing by density gives dp, which COMPLEX_UNIT_DIP turns
        // back into the same size: 48 px at density 3.0 becomes 16 dp, shown as 48 px.
        float textSize = context.getResources().getDimension(DimenIds.listTextSize) / context.getResources().getDisplayMetrics().density;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setBackgroundResource(DrawableRes.listItemBackground);
        textView.setSingleLine();
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        textView.setEllipsize(ellipsize);
        textView.setGravity(17);
        if (coloredText) {
            textView.setTextColor(context.getResources().getColor(ColorIds.accentText));
        }
        return textView;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String text = (String) getItem(position);
        TextView textView;
        if (view == null) {
            textView = (AutoSizeTextView) createTextView();
        } else {
            // The cast assumes recycled views are ones createTextView made.
            textView = (AutoSizeTextView) view;
        }
        textView.setText(text);
        return textView;
    }
}
