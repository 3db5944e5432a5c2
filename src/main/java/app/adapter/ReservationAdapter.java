/*
 * Builds reservation rows for NaviItem entries along two paths chosen in getView. The default path
 * (createRowSimple into the eight-argument createRow) sends taps, long presses and action-button
 * taps to a ReservationListener and can show a time-gated action button. The selection path (the
 * six-argument createRow into createRowView) shows a radio and status text from a second status
 * list. Both status lists are read by row position, parallel to the items. An item's slot time is
 * its timestamp plus 0, 12 or 18 hours by its extra value, and the default path binds the action
 * button only where this equals selectedSlot.
 */
package app.adapter;

import baseres.ColorIds;
import baseres.DrawableIds;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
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

import androidx.core.content.ContextCompat;

import com.tortafen.model.NaviItem;
import com.tortafen.model.reservation.GetReservationStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReservationAdapter extends BaseListAdapter {
    boolean selectable = false;
    static int highlightColor = -1;
    /**
     * Status entries for the default path, read by row position and replaced wholesale by
     * setReservations.
     */
    private ArrayList reservations;
    /**
     * Set by enableActions; while false, the default path leaves the action button as the layout
     * inflates it.
     */
    private boolean buttonsEnabled;
    private boolean selectionEnabled;
    private Context context2;
    /**
     * Position of the checked radio, 0 by default; radio taps overwrite it and redraw the list.
     */
    private int selectedIndex;
    /**
     * A row's slot time must equal this for its action button to be bound. It starts at
     * todayStart() and later changes only in selectNextSlot.
     */
    private long selectedSlot;
    private ReservationListener listener;
    /**
     * 86,400,000 ms is one day (24 × 60 × 60 × 1000); dayMillis below holds the same value.
     */
    final long ONE_DAY_MS;

    private final long dayMillis = 86400000;
    private boolean showButton = false;
    /**
     * Status entries for the selection path, read by row position and replaced by setItems2.
     */
    private ArrayList items2 = new ArrayList();

    /**
     * Set by enableSelection; makes getView build rows through createRowView.
     */
    private boolean selectionMode = false;

    private static int defaultTextColor = -1;

    private Context context3;

    boolean highlighted = false;

    public interface SelectionCallback {
    }

    public ReservationAdapter(Context context, ArrayList items) {
        super(context, items, LayoutIds.reservationItem);
        this.reservations = new ArrayList();
        this.buttonsEnabled = false;
        this.selectionEnabled = false;
        this.selectedIndex = 0;
        this.selectedSlot = 0L;
        this.ONE_DAY_MS = 86400000L;
        // context2 and context3 both keep the given context for string lookups in the two paths.
        this.context2 = context;
        context3 = context;
        this.selectedSlot = this.todayStart();
    }

    /**
     * Returns fractional days from start to end; for example, 36 hours apart gives 1.5, and a
     * negative difference gives a negative result. 8.64E07 is one day in milliseconds.
     */
    private double daysBetween(long start, long end) {
        long diff = end - start;
        double oneDay = 8.64E07;
        return diff / oneDay;
    }

    /**
     * DateFormat.format accepts a Number as epoch milliseconds, so the autoboxed long works here.
     * A new formatter is built on each call and uses the default time zone.
     */
    private String formatDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        return dateFormat.format(timestamp);
    }

    // Slot 1 starts at noon, slot 2 at 18:00, anything else at the base time.
    private long slotTime(long base, int slot) {
        if (slot == 1) {
            // 43,200,000 ms is 12 hours and 64,800,000 ms below is 18 hours, so slot 2 of base T
            // is T + 64,800,000.
            return base + 43200000L;
        }
        if (slot == 2) {
            return base + 64800000L;
        }
        return base;
    }

    private void setStatusIcon(ImageView imageView, int position) {
        // A position past the end of the list leaves the icon as it is.
        if (this.reservations != null && this.reservations.size() > 0 && this.reservations.size() > position) {
            int level = ((GetReservationStatus.StatusInfo) this.reservations.get(position)).congestionLevel;
            // Level 0 hides the icon and levels 1 and 2 have their own drawables; any other value,
            // negative ones included, shows the level-3 drawable.
            if (level == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (level == 1) {
                    imageView.setImageResource(DrawableRes.statusLevel1);
                } else if (level == 2) {
                    imageView.setImageResource(DrawableRes.statusLevel2);
                } else {
                    imageView.setImageResource(DrawableRes.statusLevel3);
                }
            }
        }
    }

    private void bindStatusText(TextView textView, int position) {
        if (this.reservations != null && this.reservations.size() > position) {
            try {
                // The stored color is prefixed with '#' before parsing. If parseColor rejects it,
                // the exception is printed, the text color stays unchanged, and the text is still
                // set below.
                textView.setTextColor(Color.parseColor("#" + ((GetReservationStatus.StatusInfo) this.reservations.get(position)).color));
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            textView.setText(((GetReservationStatus.StatusInfo) this.reservations.get(position)).shortDisplayText);
        }
    }

    /**
     * Flag value 1 hides the button. Otherwise the current slot start is compared with the item's
     * slot time. Equal gives an enabled action button; a later slot gives a disabled button with a
     * day count or, under one day, a fixed text; an earlier slot leaves the button untouched.
     */
    private void bindButton(Button button, NaviItem item) {
        if (item.getFlags() == 1) {
            button.setVisibility(8);
        } else {
            long today = this.todayStart();
            long slot = this.slotTime(item.getTimestamp(), item.getExtra());
            if (today == slot) {
                button.setText(this.context2.getString(ResourceIds2.reservationCurrentAction));
                button.setEnabled(true);
                button.setBackgroundResource(DrawableRes.buttonActiveBackground);
                button.setVisibility(0);
            } else if (today < slot) {
                // Days are rounded up. With now in the 00:00 slot and an item slot 2 days later at
                // 18:00, the gap is 66 hours, or 2.75 days, shown as 3. The 12:00 slot of the same
                // day is 0.5 days and gets the fixed text instead.
                double offset = this.daysBetween(today, slot);
                if (offset >= 1.0) {
                    String format = this.context2.getString(ResourceIds2.reservationDaysAheadFormat);
                    int days = (int) Math.ceil(offset);
                    Object[] args = new Object[1];
                    args[0] = days;
                    String text = String.format(format, args);
                    button.setText(text);
                    button.setEnabled(false);
                    button.setBackgroundResource(DrawableIds.buttonDisabledBackground);
                } else {
                    button.setText("\u5373\u5c07\u524d\u5f80");
                    button.setEnabled(false);
                    button.setBackgroundResource(DrawableIds.buttonDisabledBackground);
                }
                button.setVisibility(0);
            }
        }
    }

    public void setListener(ReservationListener l) {
        this.listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NaviItem item = (NaviItem) this.items.get(position);
        // The selection list (enableSelection) draws its rows from layoutReservation.
        if (selectionMode) {
            return createRow(context, position, convertView, item, label, highlighted);
        }
        return this.createRowSimple(context, position, convertView, item, this.label, this.selectable);
    }

    /**
     * Inflates a new reservationItem row on every call instead of reusing convertView. Done items
     * return right after the title, without listeners, status, button or radio.
     */
    public LinearLayout createRow(Context context, final int position, View convertView, NaviItem item, String title, String subtitle, boolean selectable, int color) {
        LinearLayout root = (LinearLayout) BaseListAdapter.inflateView(context, LayoutIds.reservationItem);
        if (highlightColor == -1) {
            highlightColor = ContextCompat.getColor(context, ColorIds.highlight);
        }
        root.setBackgroundColor(0);
        TextView labelText = (TextView) root.findViewById(ResourceIds.itemTitle);
        BaseListAdapter.ItemImages.setItemImage(item, (ImageView) root.findViewById(ResourceIds.itemImage));
        if (labelText != null) {
            String text = BaseListAdapter.formatTitle(item, position);
            labelText.setText(text);
            if (color != -1000) {
                labelText.setTextColor(color);
            } else {
                int textColor = ContextCompat.getColor(context, ColorIds.titleText);
                labelText.setTextColor(textColor);
            }
        }
        if (item.isDone()) {
            return root;
        }
        LinearLayout container = (LinearLayout) root.findViewById(ResourceIds.itemClickArea);
        // Each listener captures this row's position, so callbacks report the position the row was
        // built for; with a null listener every tap does nothing.
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (ReservationAdapter.this.listener != null) {
                    ReservationAdapter.this.listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so onItemClick is not also delivered
                // when the press is released.
                return true;
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReservationAdapter.this.listener != null) {
                    ReservationAdapter.this.listener.onItemClick(position);
                }
            }
        });
        TextView dateText = (TextView) root.findViewById(ResourceIds.itemName);
        TextView subText = (TextView) root.findViewById(ResourceIds.itemSubtitle);
        ImageView trainIcon = (ImageView) root.findViewById(ResourceIds.itemIcon);
        ImageView imageView7 = (ImageView) root.findViewById(ResourceIds.itemExtraIcon);
        ImageView imageView8 = (ImageView) root.findViewById(ResourceIds.itemLevelIcon);
        TextView statusText = (TextView) root.findViewById(ResourceIds.itemStatusText);
        this.bindStatusText(statusText, position);
        // 8 is View.GONE; the subtitle view stays hidden even though its text is set at the end.
        subText.setVisibility(8);
        trainIcon.setVisibility(8);
        RadioButton radio = (RadioButton) root.findViewById(ResourceIds.itemRadio);
        Button reserveButton = (Button) root.findViewById(ResourceIds.itemActionButton);
        // The tap handler is attached even when the button ends up hidden.
        reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReservationAdapter.this.listener != null) {
                    ReservationAdapter.this.listener.onButtonClick(position);
                }
            }
        });
        // Only a row whose slot time equals selectedSlot gets a bound button, and every other
        // row's button is hidden. With actions off, the button keeps the layout's own visibility.
        if (this.buttonsEnabled) {
            long slot = this.slotTime(item.getTimestamp(), item.getExtra());
            if (this.selectedSlot == slot) {
                this.bindButton(reserveButton, item);
            } else {
                reserveButton.setVisibility(8);
            }
        }
        if (this.selectionEnabled) {
            radio.setVisibility(0);
            radio.setChecked(position == this.selectedIndex);
            // A radio tap stores the position and calls notifyDataSetChanged, so every row is
            // rebuilt and only the row at selectedIndex shows as checked.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationAdapter.this.selectedIndex = position;
                    ReservationAdapter.this.notifyDataSetChanged();
                }
            });
            // With a single row, the choice is fixed to position 0 and the radio is hidden.
            if (this.getCount() == 1) {
                this.selectedIndex = 0;
                radio.setVisibility(View.GONE);
            }
        }
        imageView7.setVisibility(View.GONE);
        if (dateText != null) {
            // Extra values 1 and 2 pick the later words, while 0 and any other value keep the
            // first, matching slotTime's fallback to the base time.
            String timeOfDay = "\u4e0a\u5348"; // 上午
            if (item.getExtra() == 1) {
                timeOfDay = "\u4e0b\u5348"; // 下午
            } else if (item.getExtra() == 2) {
                timeOfDay = "\u665a\u4e0a"; // 晚上
            }
            String datePart = this.formatDate(item.getTimestamp());
            String timePart = timeOfDay;
            String fullDate = datePart + " " + timePart;
            dateText.setText(fullDate);
        }
        this.setStatusIcon(imageView8, position);
        subText.setText(item.getSubtitle());
        return root;
    }

    public LinearLayout createRowSimple(Context context, int position, View convertView, NaviItem item, String title, boolean selectable) {
        // -1000 means no override, so createRow uses the titleText resource color; the subtitle is
        // null.
        return this.createRow(context, position, convertView, item, title, null, selectable, -1000);
    }

    /**
     * Copies the elements into the adapter's own list and redraws; the argument must be non-null
     * because addAll is called on it.
     */
    public void setReservations(ArrayList reservations) {
        this.reservations.clear();
        this.reservations.addAll(reservations);
        this.notifyDataSetChanged();
    }

    /**
     * Makes two passes in list order. The first selects the current slot start if any item's slot
     * time equals it; failing that, the second selects the first later slot time it meets, which
     * is the earliest only if the items are sorted. If neither pass matches, selectedSlot keeps
     * its value, and the list is not redrawn either way.
     */
    public void selectNextSlot() {
        long today = this.todayStart();
        for (int n = 0; n < this.getCount(); ++n) {
            NaviItem item = (NaviItem) this.getItem(n);
            long slot = this.slotTime(item.getTimestamp(), item.getExtra());
            if (today == slot) {
                this.selectedSlot = today;
                return;
            }
        }
        for (int n = 0; n < this.getCount(); ++n) {
            NaviItem item = (NaviItem) this.getItem(n);
            long slot = this.slotTime(item.getTimestamp(), item.getExtra());
            if (slot > today) {
                this.selectedSlot = slot;
                return;
            }
        }
    }

    // Start of the current slot: 00:00, 12:00 or 18:00 today.
    public long todayStart() {
        // Calendar.getInstance uses the default time zone; for example, at 14:35 the hour is 14,
        // so the result is today at 12:00:00.000.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int slotHour;
        if (hour >= 0 && hour < 12) {
            slotHour = 0;
        } else if (hour >= 12 && hour < 18) {
            slotHour = 12;
        } else {
            slotHour = 18;
        }
        cal.set(Calendar.HOUR_OF_DAY, slotHour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * No redraw is triggered, so rows already drawn keep their buttons until the list is redrawn.
     */
    public void enableActions() {
        this.buttonsEnabled = true;
    }

    static ReservationListener getListener(ReservationAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Changes the selection without redrawing; the selection path's radio handler calls
     * notifyDataSetChanged right after it.
     */
    static void setSelectedIndex(ReservationAdapter adapter, int position) {
        adapter.selectedIndex = position;
    }

    // No callback is ever attached to this adapter, so this always yields null.
    static SelectionCallback getSelectionCallback(ReservationAdapter adapter) {
        return null;
    }

    private static int getLayoutResId() {
        return LayoutIds.layoutReservation;
    }

    /**
     * Reads items2 with a bounds check. A missing entry, or a null or empty short text, hides the
     * view; otherwise the view is colored as in bindStatusText and shown.
     */
    private void bindStatusTextOrHide(TextView tv, int i2) {
        if (items2 == null || items2.size() <= i2) {
            tv.setVisibility(View.GONE);
        } else {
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
     * Unlike bindStatusTextOrHide, a missing entry returns without changing either view's
     * visibility. Levels map as in setStatusIcon, each with a matching string.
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

    /**
     * Whole days left come from integer division, which truncates toward zero. 36 hours ahead
     * gives 1 and a disabled countdown, while 20 hours ahead or any past time gives 0 or less and
     * an enabled reserve button.
     */
    private void bindDeadlineButton(Button b, long timeMillis) {
        long diff = timeMillis - System.currentTimeMillis();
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

    /**
     * Selection-path entry used by getView; it passes no address line and the -1000 sentinel, so
     * titles get the colorText resource.
     */
    public LinearLayout createRow(Context context, int position, View convertView, NaviItem item, String label, boolean highlighted) {
        return createRowView(context, position, convertView, item, label, null, highlighted, -1000);
    }

    /**
     * Does not redraw, so call it before the list is shown, or redraw afterwards, for getView to
     * switch paths.
     */
    public void enableSelection() {
        selectionMode = true;
    }

    /**
     * Copies into the adapter's own list and redraws; a null argument fails in addAll.
     */
    public void setItems2(ArrayList items2) {
        this.items2.clear();
        this.items2.addAll(items2);
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Inflates a new layoutReservation row on every call. Done items return after the title;
     * others get status text, a subtitle and, when selectionMode is on, a radio.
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
        BaseListAdapter.ItemImages.setItemImage(item, iv_icon);
        if (tv_title != null) {
            tv_title.setText(formatTitle(item, position));
            if (overrideTextColor != -1000) {
                tv_title.setTextColor(overrideTextColor);
            } else {
                tv_title.setTextColor(context.getResources().getColor(ColorIds.colorText));
            }
        }
        if (item.isDone()) {
            return linearLayout;
        }
        LinearLayout ll1 = (LinearLayout) linearLayout.findViewById(ViewIds.rowLayout);
        // Returning false leaves the long press unconsumed, so a click can still be delivered on
        // release.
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
        // The date view is handed to bindStatusTextOrHide, so it shows the status text from items2
        // or is hidden.
        bindStatusTextOrHide(tv_date, position);
        // The congestion text stays hidden even though the subtitle is written into it at the end.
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
                            setSelectedIndex(ReservationAdapter.this, position);
                            notifyDataSetChanged();
                        }
                    }
            );
            if (getCount() == 1) {
                selectedIndex = 0;
                rb_select.setVisibility(View.GONE);
            }
        }
        // Flag value 1 hides the deadline button, even if it was shown and bound above.
        if (item.getFlags() == 1) {
            b_deadline.setVisibility(View.GONE);
        }
        iv_distance.setVisibility(View.GONE);
        // Status text and state icon come from items2 at this row's position.
        bindStatusIcon(tv_status, iv_state, position);
        tv_congestion.setText(item.getSubtitle());
        return linearLayout;
    }

    /**
     * Callbacks from the default path, each given the row position captured when the row was
     * built.
     */
    public interface ReservationListener {
        void onButtonClick(int position);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
