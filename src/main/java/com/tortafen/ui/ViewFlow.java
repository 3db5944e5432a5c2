package com.tortafen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A strip of pages from an adapter, one on show at a time; a sideways fling turns to the next or
 * previous page. The radio group marks the page on show, and the bottom button shows on the last
 * page only.
 */
public class ViewFlow extends FrameLayout {
    /** Told the page on show after each turn. */
    public interface SwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int count;
    private int position;
    private RadioGroup radioGroup;
    private Button bottom;
    private final GestureDetector gestureDetector;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                showPage(velocityX < 0 ? position + 1 : position - 1);
                return true;
            }
        });
    }

    /**
     * Shows the page at selectedIdx of the first count pages of the adapter.
     */
    public void setAdapter(Adapter adapter, int selectedIdx, int count) {
        this.adapter = adapter;
        this.count = Math.min(count, adapter.getCount());
        this.position = -1;
        showPage(selectedIdx);
    }

    public void setRadioButton(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
        updateMarks();
    }

    public void setBottom(Button bottom) {
        this.bottom = bottom;
        updateMarks();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled && event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void showPage(int index) {
        if (adapter == null || index < 0 || index >= count || index == position) {
            return;
        }
        position = index;
        removeAllViews();
        addView(adapter.getView(index, null, this));
        updateMarks();
    }

    private void updateMarks() {
        if (radioGroup != null && position >= 0 && position < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
        if (bottom != null) {
            bottom.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
