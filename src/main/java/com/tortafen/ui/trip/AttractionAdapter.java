/*
 * Backs a list of Attraction rows, each showing a name and a delete button. getView reuses or
 * inflates a row, points the shared nameView and deleteButton fields at that row's views, fills
 * them, and attaches a fresh DeleteClickListener. A click reads the row position from the button
 * tag and asks for confirmation. On confirm it removes the entry from PlanStore and from items,
 * then reports the new emptiness and a menu refresh to its two callbacks.
 */
package com.tortafen.ui.trip;

import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.util.PlanStore;
import app.util.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.model.Attraction;

import java.util.ArrayList;

class AttractionAdapter extends BaseAdapter {

    Context context;

    /**
     * Raw list of Attraction objects; the caller's list object is kept as is, so removals made by
     * the delete dialog also show in the caller's list.
     */
    ArrayList items;

    ItemCallback callback;

    /**
     * nameView and deleteButton point at the views of whichever row getView is binding right now;
     * each bind overwrites them, so they only mean something during getView.
     */
    TextView nameView;

    ImageButton deleteButton;

    UITripAttractions.MenuRefreshListener attractionListener;

    public AttractionAdapter(Context context, ArrayList items, ItemCallback callback, UITripAttractions.MenuRefreshListener attractionListener) {
        super();

        this.context = context;
        this.callback = callback;
        this.attractionListener = attractionListener;

        // The field is still null at this point, so this always starts from an empty list; a null
        // items argument then leaves the adapter empty instead of failing in getCount.
        if (this.items == null) {
            this.items = new ArrayList();
        }

        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.item_attraction, null);
            convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // bindViews has to run first, because bindItem and bindListener write through the fields
        // it sets.
        bindViews(convertView);
        bindItem(position, (Attraction) this.items.get(position));
        bindListener();

        return convertView;
    }

    private void bindViews(View parent) {
        this.nameView = (TextView) parent.findViewById(ViewIds.text_attraction_name);
        this.deleteButton = (ImageButton) parent.findViewById(ViewIds.button_attraction_delete);
    }

    private void bindListener() {
        this.deleteButton.setOnClickListener(new DeleteClickListener(this.context, this.attractionListener));
    }

    private void bindItem(int position, Attraction attraction) {
        this.nameView.setText(attraction.name);
        // The position is stored on the button so the click listener can find its row; it is reset
        // on every bind because a reused row can sit at a new position.
        this.deleteButton.setTag(position);
    }

    /**
     * Each instance serves one button: onClick fills position and name, then showConfirm builds a
     * dialog that can't be dismissed by back or outside taps and whose confirm button deletes that
     * entry.
     */
    class DeleteClickListener implements View.OnClickListener {

        Context context;

        int position;

        String name;

        AlertDialog.Builder dialogBuilder;

        UITripAttractions.MenuRefreshListener listener;

        public DeleteClickListener (Context context, UITripAttractions.MenuRefreshListener listener) {
            super();

            this.context = context;
            this.listener = listener;
        }

        private void showConfirm() {
            this.dialogBuilder = new AlertDialog.Builder(AttractionAdapter.this.context);
            this.dialogBuilder.setMessage(
                    String.format(AttractionAdapter.this.context.getString(StringIds.confirm_delete_attraction), name));
            this.dialogBuilder.setCancelable(false);

            setConfirmButton();
            setCancelButton();

            dialogBuilder.create().show();
        }

        private void setCancelButton() {
            this.dialogBuilder.setNeutralButton(this.context.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        private void setConfirmButton() {
            this.dialogBuilder.setPositiveButton(this.context.getString(StringIds.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String planId;
                    int selectedIndex;

                    planId = SettingsStore.FavoritePrefs.getCurrentPlanId(DeleteClickListener.this.context);
                    selectedIndex = SettingsStore.FavoritePrefs.getSelectedPageIndex(DeleteClickListener.this.context);
                    // Deletes in the store first, using the plan id and selected page index from
                    // SettingsStore plus the row position, then mirrors the removal in items so
                    // list and store keep the same order; the context must be an Activity for this
                    // cast.
                    PlanStore.deletePoiFromPlan((Activity)DeleteClickListener.this.context, planId, selectedIndex, position);

                    AttractionAdapter.this.items.remove(position);
                    AttractionAdapter.this.notifyDataSetChanged();

                    // Passes true when that was the last row, e.g. removing position 0 from a
                    // one-item list.
                    callback.onEmptyChanged(AttractionAdapter.this.items.isEmpty());

                    listener.onMenuRefresh();
                }
            });
        }

        @Override
        public void onClick(View v) {
            this.position = (Integer) v.getTag();
            this.name = ((Attraction) AttractionAdapter.this.items.get(this.position)).name;

            showConfirm();
        }
    }
}
