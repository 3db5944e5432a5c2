/*
 * Binds a list of voice models to checkable rows in a RecyclerView, checking the row whose id
 * equals selectedId. A click on a row or a call to setSelectedId changes selectedId. Only the old
 * and new rows are then rebound, so their check states swap. Every click is also passed to the
 * registered listener. Titles come from titleFormat filled with the voice's display name, and one
 * optional subtitle is shown on every row.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tortafen.model.tts.TtsVoiceModel;

import java.util.Collections;
import java.util.List;

public class TtsVoiceAdapter extends RecyclerView.Adapter {

    String tag = TtsVoiceAdapter.class.getSimpleName();

    public interface OnVoiceSelectedListener {
        void onVoiceSelected(TtsVoiceModel voice);
    }

    private Context context;
    private List voices;
    private OnVoiceSelectedListener listener;
    private String selectedId;
    private String titleFormat;
    private String subTitle;
    private int selectedPosition = -1;


    public static class VoiceViewHolder extends RecyclerView.ViewHolder {
        final CheckableItemView voiceView;

        public VoiceViewHolder(CheckableItemView view) {
            super(view);
            voiceView = view;
        }
    }

    public TtsVoiceAdapter(Context context, List voices, String selectedId,
                           String titleFormat) {
        this.context = context;
        this.voices = voices;
        this.selectedId = selectedId;
        this.titleFormat = titleFormat;
        // With stable ids off, getItemId returning 0 for every row does not affect how rows are
        // matched.
        setHasStableIds(false);
    }

    public TtsVoiceAdapter(Context context, List voices, String selectedId,
                           String titleFormat, String subTitle) {
        this.context = context;
        this.voices = voices;
        this.selectedId = selectedId;
        this.titleFormat = titleFormat;
        this.subTitle = subTitle;
        setHasStableIds(false);
    }

    private int indexOfVoice(String id) {
        // A null id matches no row; -1 means not found, and callers then skip the notification.
        if (id == null) {
            return -1;
        }

        for (int i = 0; i < voices.size(); ++i) {
            TtsVoiceModel voice = (TtsVoiceModel) voices.get(i);
            if (id.equals(voice.id)) {
                return i;
            }
        }
        return -1;
    }

    private void onItemClicked(TtsVoiceModel model, RecyclerView.ViewHolder holder,
                               View view) {
        String clickedId = model.id;

        // Clicking the voice that is already selected skips rebinding, but the listener below is
        // still called.
        if (!clickedId.equals(selectedId)) {
            // The old index is looked up before selectedId is replaced, since afterwards the
            // search would find the new row.
            int lastIndex = indexOfVoice(selectedId);
            selectedId = clickedId;
            // The position comes from the holder rather than a search; it is -1 (NO_POSITION) when
            // the holder is not bound, and then that row is not notified.
            int index = holder.getBindingAdapterPosition();
            if (lastIndex != -1) {
                notifyItemChanged(lastIndex);
            }
            if (index != -1) {
                notifyItemChanged(index);
            }
        }

        if (listener != null) {
            listener.onVoiceSelected(model);
        }
    }

    public void setOnVoiceSelectedListener(OnVoiceSelectedListener listener) {
        this.listener = listener;
    }

    public void setVoices(List voices) {
        // Null becomes an empty list so getItemCount and indexOfVoice can read it; rebinding every
        // row reapplies selectedId.
        this.voices = (voices == null) ? Collections.emptyList() : voices;
        notifyDataSetChanged();
    }

    public void setSelectedId(String voiceId) {
        // A null id is ignored, so the selection cannot be cleared this way, and the same id
        // changes nothing.
        if (voiceId == null || voiceId.equals(selectedId)) {
            return;
        }

        int lastIndex = indexOfVoice(selectedId);
        selectedId = voiceId;
        // Unlike a click, the new row is found by id; an id missing from the list still becomes
        // selectedId, but then no row is checked.
        int index = indexOfVoice(selectedId);
        if (lastIndex != -1) {
            notifyItemChanged(lastIndex);
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return (voices != null) ? voices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                 int position) {
        VoiceViewHolder holder = (VoiceViewHolder) viewHolder;

        final TtsVoiceModel model = (TtsVoiceModel) voices
                .get(position);
        holder.voiceView.setTitle(String.format(titleFormat, model.displayName));
        // Compared on every bind, so recycled rows get the right check state; a null selectedId
        // leaves every row unchecked.
        boolean isSelected = model.id.equals(selectedId);
        holder.voiceView.setChecked(isSelected);
        // Only a non-empty subtitle is set, and it is the same for every row.
        if (subTitle != null && subTitle.isEmpty() == false) {
            holder.voiceView.setSubTitle(subTitle);
        }
        // The click listener is set again on each bind, so a recycled row reports its current
        // model and holder.
        holder.voiceView
                .setOnClickListener(view -> onItemClicked(model, viewHolder, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        CheckableItemView view = new CheckableItemView(
                parent.getContext());
        // Rows take the list's full width and a height set by their content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new VoiceViewHolder(view);
    }
}
