package app.adapter;

import baseres.ColorIds;
import baseres.DrawableIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.util.BaseListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortafen.model.NaviItem;
import com.tortafen.model.reservation.GetReservationStatus;

import java.util.ArrayList;

public class ReservationAdapter extends BaseListAdapter {

    /**
     * 24 × 60 × 60 × 1000 milliseconds, which is one day.
     */
    private final long dayMillis = 86400000;
    private boolean showButton = false;
    private ArrayList items2 = new ArrayList();

    private boolean selectionMode = false;
    private int selectedIndex = 0;

    /**
     * This is static, so the colour is read once and shared by every instance. The value -1 marks
     * it as not yet read.
     */
    private static int defaultTextColor = -1;

    private Context context3;

    boolean highlighted = false;

    public interface SelectionCallback {
    }

    public ReservationAdapter(Context context, ArrayList arrayList) {
        super(context, arrayList, getLayoutResId());
        context3 = context;
    }

    // No callback is ever attached to this adapter, so this always yields null.
    static SelectionCallback getSelectionCallback(ReservationAdapter adapter) {
        return null;
    }

    static void setSelectedIndex(ReservationAdapter adapter, int i) {
        adapter.selectedIndex = i;
    }

    private static int getLayoutResId() {
        return LayoutIds.layoutReservation;
    }

    /**
     * items2 uses the same positions as the rows. A row with no matching status, or with an empty
     * short text, hides the view.
     */
    private void bindStatusText(TextView tv, int i2) {
        if (items2 == null || items2.size() <= i2) {
            tv.setVisibility(View.GONE);
        } else {
            // The stored colour has no leading '#'. If it cannot be parsed, the text keeps its
            // previous colour and is still shown.
            try { tv.setTextColor(Color.parseColor("#" + ((GetReservationStatus.StatusInfo) items2.get(i2)).color)); }
            catch (IllegalArgumentException e) { e.printStackTrace(); }
            String text = ((GetReservationStatus.StatusInfo) items2.get(i2)).shortDisplayText;
            if (text == null || text.length() <= 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(((GetReservationStatus.StatusInfo) items2.get(i2)).shortDisplayText);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Level 0 hides both views. Levels 1 and 2 have their own text and icon, and any other nonzero
     * level uses the third pair. A position beyond items2 leaves both views as inflated.
     */
    private void bindStatusIcon(TextView tv, ImageView iv, int i2) {
        if (items2 == null || items2.size() <= 0 || items2.size() <= i2) {
            return;
        }
        int level = ((GetReservationStatus.StatusInfo) items2.get(i2)).congestionLevel;
        if (level == 0) {
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            if (level == 1) {
                tv.setText(context3.getString(StringIds.stringStatus1));
                iv.setImageResource(DrawableRes.drawableStatus1);
            } else if (level == 2) {
                tv.setText(context3.getString(StringIds.stringStatus2));
                iv.setImageResource(DrawableRes.drawableStatus2);
            } else {
                tv.setText(context3.getString(StringIds.stringStatus3));
                iv.setImageResource(DrawableRes.drawableStatus3);
            }
        }
    }

    private void bindDeadlineButton(Button b, long timeMillis) {
        long diff = timeMillis - System.currentTimeMillis();
        // Integer division truncates toward zero. With dayMillis at 86400000, a diff of 172800000
        // gives 2, and 1.9 days ahead gives 1. Anything under a day, or already past, gives 0 and
        // enables reserving.
        int daysLeft = (int)(diff / dayMillis);
        if (daysLeft > 0) {
            b.setText(String.format(context3.getString(StringIds.stringDaysLeft), daysLeft));
            b.setEnabled(false);
            b.setBackgroundResource(DrawableIds.drawableDisabled);
        } else {
            b.setText(context3.getString(StringIds.stringReserve));
            b.setEnabled(true);
            b.setBackgroundResource(DrawableRes.drawableButtonEnabled);
        }
    }

    public LinearLayout createRow(Context context, int position, View convertView, NaviItem item, String label, boolean highlighted) {
        // Passing a null address and -1000 gives the title its default colour.
        return createRowView(context, position, convertView, item, label, null, highlighted, -1000);
    }

    public void enableSelection() {
        selectionMode = true;
    }

    /**
     * The items are copied into the adapter's own list. Later changes to the caller's list are not
     * seen until this is called again.
     */
    public void setItems2(ArrayList items2) {
        this.items2.clear();
        this.items2.addAll(items2);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NaviItem item = (NaviItem) items.get(position);
        return createRow(context, position, convertView, item, label, highlighted);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A fresh row is inflated on every call and convertView is not reused. An overrideTextColor of
     * -1000 means no override, and the title gets colorText.
     */
    public LinearLayout createRowView(final Context context, final int position,
                                      View convertView, NaviItem item, String label, String addressLine, boolean highlighted, int overrideTextColor) {
        LinearLayout linearLayout = (LinearLayout) inflateView(context, getLayoutResId());
        if (defaultTextColor == -1) {
            defaultTextColor = context.getResources().getColor(ColorIds.colorDefaultText);
        }
        linearLayout.setBackgroundColor(0);
        TextView tv_title = (TextView) linearLayout.findViewById(ViewIds.title);
        ImageView iv_icon = (ImageView) linearLayout.findViewById(ViewIds.icon);
        BaseListAdapter.Images.setItemImage(item, iv_icon);
        if (tv_title != null) {
            tv_title.setText(formatTitle(item, position));
            if (overrideTextColor != -1000) {
                tv_title.setTextColor(overrideTextColor);
            } else {
                tv_title.setTextColor(context.getResources().getColor(ColorIds.colorText));
            }
        }
        // Finished items get only a title and an icon, with no listeners, status or buttons.
        if (item.isDone()) {
            return linearLayout;
        }
        LinearLayout ll1 = (LinearLayout) linearLayout.findViewById(ViewIds.rowLayout);
        ll1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getSelectionCallback(ReservationAdapter.this);
                return false;
            }
        });
        TextView tv_status = (TextView) linearLayout.findViewById(ViewIds.statusText);
        TextView tv_congestion = (TextView) linearLayout.findViewById(ViewIds.congestionText);
        ImageView iv_congestion = (ImageView) linearLayout.findViewById(ViewIds.congestionIcon);
        ImageView iv_distance = (ImageView) linearLayout.findViewById(ViewIds.distanceIcon);
        ImageView iv_state = (ImageView) linearLayout.findViewById(ViewIds.stateIcon);
        TextView tv_date = (TextView) linearLayout.findViewById(ViewIds.dateText);
        bindStatusText(tv_date, position);
        // The congestion views stay hidden, so the subtitle set at the end is not displayed in
        // them.
        tv_congestion.setVisibility(View.GONE);
        iv_congestion.setVisibility(View.GONE);
        final RadioButton rb_select = (RadioButton) linearLayout.findViewById(ViewIds.selectButton);
        final Button b_deadline = (Button) linearLayout.findViewById(ViewIds.deadlineButton);
        b_deadline.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSelectionCallback(ReservationAdapter.this);
                }
            }
        );
        if (showButton) {
            b_deadline.setVisibility(View.VISIBLE);
            bindDeadlineButton(b_deadline, item.getTimestamp());
        }
        if (selectionMode) {
            rb_select.setVisibility(View.VISIBLE);
            rb_select.setChecked(position == selectedIndex);
            rb_select.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refreshing all rows unchecks the previously chosen radio, because
                            // each row compares its own position with selectedIndex.
                            setSelectedIndex(ReservationAdapter.this, position);
                            notifyDataSetChanged();
                        }
                    }
            );
            // With a single row the selection is forced to 0 and the radio is hidden, since there
            // is nothing to choose between.
            if (getCount() == 1) {
                selectedIndex = 0;
                rb_select.setVisibility(View.GONE);
            }
        }
        // This runs after the showButton block, so flag value 1 hides the deadline button even if
        // it was just made visible.
        if (item.getFlags() == 1) {
            b_deadline.setVisibility(View.GONE);
        }
        iv_distance.setVisibility(View.GONE);
        bindStatusIcon(tv_status, iv_state, position);
        tv_congestion.setText(item.getSubtitle());
        return linearLayout;
    }
}
