/*
 * Turns touch gestures on a DragSortListView into drag, slide and tap-to-remove actions. onTouch
 * feeds each event the list does not intercept to a GestureDetector. Its callbacks (onDown,
 * onScroll, onLongPress, onSingleTapUp) find the item under the finger through findItemPosition
 * and call startDrag. A second detector, fed only during a slide drag in touch mode 1, ends the
 * drag on a fast horizontal fling. Positions found on down stay in fields for later callbacks of
 * the same gesture, UP or CANCEL clears the dragging and sliding flags, and onTouch returns false
 * so the list still handles every event.
 */
package app.drag;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

/**
 * Starts drags, slides and click-removals of {@link DragSortListView} items
 * from touch gestures.
 */
public class DragSortController extends SimpleFloatViewManager
        implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private DragSortListView listView;
    private GestureDetector detector;
    private GestureDetector longPressDetector;
    private int dragHandleId;
    private int clickRemoveId;
    private int flingHandleId;
    /**
     * Read by onDown, getSlidePosition and onTouch to choose between the click-remove path and the
     * fling-handle path.
     */
    private int touchMode;
    /**
     * Read by onDown, onScroll and onLongPress to decide which gesture starts a drag.
     */
    private int removeMode = 0;
    private boolean dragEnabled = true;
    private boolean slideEnabled = false;
    private boolean sliding = false;
    private boolean tracking;
    private int downX;
    private int downY;
    private int touchSlop;
    /**
     * List positions that include headers, or -1 when nothing was hit. They are set in onDown and
     * read by later callbacks of the same gesture.
     */
    private int pressedPosition = -1;
    private int slidePosition = -1;
    private int removePosition = -1;
    /**
     * Left and top of the item last hit by findItemPosition. They turn touch coordinates into
     * offsets inside the item.
     */
    private int itemLeft;
    private int itemTop;
    /**
     * Horizontal position of the floating view during a slide, copied in onDragFloatView and reset
     * to 0 on each down.
     */
    private int slideOffset;
    /**
     * Reused buffer for getLocationOnScreen results.
     */
    private int[] location = new int[2];
    private boolean dragging = false;
    /**
     * Fling speed threshold, in pixels per second, for the fling that ends a slide.
     */
    private float minFlingVelocity = 500;

    /**
     * @param dslv the parent
     * @param dragHandleId the resource id of the view that is the drag handle (a view in the list
     *                     item layout). If zero, the entire item can be dragged.
     * @param removeMode see {@link #setRemoveMode(int)}.
     * @param dragInitMode see {@link #setDragInitMode(int)}.
     * @param clickRemoveId the resource id of the view that when tapped, removes the item.
     * @param flingHandleId the resource id of the view that listens to fling gestures.
     */
    public DragSortController(DragSortListView dslv, int dragHandleId, int removeMode,
                              int dragInitMode, int clickRemoveId, int flingHandleId) {
        super(dslv);
        listView = dslv;
        detector = new GestureDetector(dslv.getContext(), this);
        longPressDetector = new GestureDetector(dslv.getContext(), mLongPressListener);
        // Long press is off on this detector, so only the main detector reports long presses; this
        // one only serves its onFling.
        longPressDetector.setIsLongpressEnabled(false);
        // Movement below touchSlop pixels does not count as the start of a scroll in onScroll.
        touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();

        this.dragHandleId = dragHandleId;
        this.clickRemoveId = clickRemoveId;
        this.flingHandleId = flingHandleId;

        setDragInitMode(dragInitMode);
        setRemoveMode(removeMode);
    }

    private GestureDetector.OnGestureListener mLongPressListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (slideEnabled && sliding) {
                // A fifth of the list width. For a 1000 px list w is 200, so a rightward fling
                // ends the drag unless the item has already slid more than 200 px left, and a
                // leftward fling unless it sits more than 200 px right.
                int w = listView.getWidth() / 5;
                if (velocityX > minFlingVelocity) {
                    if (slideOffset > -w) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                } else if (velocityX < -minFlingVelocity) {
                    if (slideOffset < w) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                }
                // Cleared whether or not the drag ended, so one gesture triggers at most one fling
                // end.
                sliding = false;
            }
            return false;
        }
    };

    /**
     * 0: with sliding enabled, tapping the click-remove view removes the item;
     * 1: the fling handle slides the item.
     */
    public void setDragInitMode(int mode) {
        touchMode = mode;
    }

    /**
     * 0: a drag starts on down, 1: on a vertical scroll, 2: on a long press.
     */
    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setSlideEnabled(boolean slideState) {
        slideEnabled = slideState;
    }

    /**
     * Enables or disables dragging.
     */
    public void setDragEnabled(boolean dragState) {
        dragEnabled = dragState;
    }

    /**
     * Return the position to start dragging, given a MotionEvent.
     * Return -1 to avoid any drag/remove/slide initiation.
     *
     * @param ev The down motion event that started this
     *           touch.
     * @return The position to start a drag, or -1 for no drag.
     */
    public int getDragPosition(MotionEvent ev) {
        return findItemPosition(ev, dragHandleId);
    }

    public int getFlingPosition(MotionEvent ev) {
        return findItemPosition(ev, flingHandleId);
    }

    public int getPressedPosition(MotionEvent ev) {
        // Pressing and dragging use the same hit test on the drag handle.
        return getDragPosition(ev);
    }

    public int getSlidePosition(MotionEvent ev) {
        // Only touch mode 1 lets slides start from the fling handle; any other mode gives no slide
        // position.
        if (touchMode == 1) {
            return getFlingPosition(ev);
        }
        return -1;
    }

    /**
     * Checks for the touch of the view with the given id inside an item
     * (the whole item if the id is zero), and returns that item's position
     * if it was touched.
     *
     * @param ev The down motion event that started this
     *           touch.
     * @return The list position of the touched item, or -1.
     */
    public int findItemPosition(MotionEvent ev, int viewId) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // pointToPosition works in list coordinates, while the bounds test below uses raw screen
        // coordinates.
        int position = listView.pointToPosition(x, y);

        int numHeaders = listView.getHeaderViewsCount();
        int numFooters = listView.getFooterViewsCount();
        int count = listView.getCount();

        // Misses, headers and footers are rejected. With 1 header, 1 footer and a count of 10,
        // only positions 1 to 8 pass.
        if (position != AdapterView.INVALID_POSITION && position >= numHeaders
                && position < count - numFooters) {
            // Children are indexed from the first visible row, so position 5 with first visible
            // position 3 is child 2.
            View item = listView.getChildAt(position - listView.getFirstVisiblePosition());

            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            // When the item has no view with this id, nothing is hit.
            View dragBox = viewId == 0 ? item : item.findViewById(viewId);
            if (dragBox != null) {
                dragBox.getLocationOnScreen(location);

                // The comparisons are strict, so a touch exactly on the box edge is not a hit.
                if (rawX > location[0] && rawY > location[1] && rawX < location[0]
                        + dragBox.getWidth() && rawY < location[1] + dragBox.getHeight()) {

                    // The drag offsets in onDown, onScroll and onLongPress rely on this side
                    // effect.
                    itemLeft = item.getLeft();
                    itemTop = item.getTop();

                    return position;

                }
            }

        }

        return -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // When the list cannot drag or has taken over the gesture, neither detector sees the
        // event.
        if (!listView.isDragEnabled() || listView.listViewIntercepted()) {
            return false;
        }

        // The main detector gets the event first, so its callbacks run before the flags below are
        // reset on UP.
        detector.onTouchEvent(ev);
        if (slideEnabled && dragging && touchMode == 1) {
            longPressDetector.onTouchEvent(ev);
        }

        // Masking drops the pointer index bits, so multi-touch actions compare equal to their
        // single-touch forms.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (slideEnabled && sliding) {
                    int viewWidth = listView.getWidth();
                    // Absolute slide distance. With a 1000 px list, an offset of -600 exceeds 500
                    // and ends the drag, while -400 leaves the drag to the list.
                    int dx = slideOffset < 0 ? -slideOffset : slideOffset;
                    if (dx > viewWidth / 2) {
                        listView.stopDragWithVelocity(true, 0);
                    }
                }
                sliding = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                dragging = false;
                break;
            default:
                break;
        }

        // Never consumes the event, so the list keeps receiving the whole gesture.
        return false;
    }

    @Override
    public void onDragFloatView(View tracking, Point location, Point touch) {
        if (slideEnabled && sliding) {
            // Stores the float view's x for the fling and UP checks.
            slideOffset = location.x;
        }
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        if (slideEnabled && touchMode == 0) {
            // Recomputed only in click-remove mode; onSingleTapUp checks the same conditions
            // before using it.
            removePosition = findItemPosition(ev, clickRemoveId);
        }
        pressedPosition = getPressedPosition(ev);
        if (pressedPosition != AdapterView.INVALID_POSITION) {
            // In remove mode 0 the drag starts at once, with the touch offset inside the item.
            if (removeMode == 0) {
                startDrag(pressedPosition, (int) ev.getX() - itemLeft, (int) ev.getY() - itemTop);
            }
        }
        sliding = false;
        tracking = true;
        slideOffset = 0;
        // Computed on every down so that onScroll can start a slide from the fling handle.
        slidePosition = getSlidePosition(ev);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (slideEnabled && touchMode == 0 && removePosition != AdapterView.INVALID_POSITION) {
            // removeItem takes an adapter index, so the header count is subtracted from the list
            // position.
            listView.removeItem(removePosition - listView.getHeaderViewsCount());
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // e1 is the down event, so x2 - x1 and y2 - y1 are the total movement so far.
        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        // Offsets use the current point relative to itemLeft and itemTop from the last hit test.
        int deltaX = x2 - itemLeft;
        int deltaY = y2 - itemTop;
        // Only the first qualifying scroll of a gesture starts anything; once dragging is true,
        // later scrolls are ignored.
        if (tracking && !dragging) {
            if (pressedPosition != AdapterView.INVALID_POSITION || slidePosition != AdapterView.INVALID_POSITION) {
                if (pressedPosition != AdapterView.INVALID_POSITION) {
                    // Remove mode 1: vertical movement beyond touchSlop starts a normal drag. With
                    // a 16 px slop, a 20 px move qualifies.
                    if (removeMode == 1 && Math.abs(y2 - y1) > touchSlop && dragEnabled) {
                        startDrag(pressedPosition, deltaX, deltaY);
                    } else if (removeMode != 0
                            && Math.abs(x2 - x1) > touchSlop && slideEnabled) {
                        sliding = true;
                        startDrag(slidePosition, deltaX, deltaY);
                    }
                } else if (slidePosition != AdapterView.INVALID_POSITION) {
                    // The touch started only on the fling handle. Horizontal movement starts a
                    // slide, while vertical movement ends tracking, so no slide follows in this
                    // gesture.
                    if (Math.abs(x2 - x1) > touchSlop && slideEnabled) {
                        sliding = true;
                        startDrag(slidePosition, deltaX, deltaY);
                    } else if (Math.abs(y2 - y1) > touchSlop) {
                        tracking = false;
                    }
                }
            }
        }
        return false;
    }

    public boolean startDrag(int position, int deltaX, int deltaY) {
        int dragFlags = 0;
        // Separate flag bits are set for a plain drag and for a slide, so a slide never carries
        // the plain-drag bits.
        if (dragEnabled && !sliding) {
            dragFlags |= 12;
        }
        if (slideEnabled && sliding) {
            dragFlags |= 3;
        }
        // The list expects an adapter index, hence the header subtraction. The result decides
        // whether later callbacks treat the gesture as dragging.
        dragging = listView.startDrag(position - listView.getHeaderViewsCount(), dragFlags, deltaX, deltaY);
        return dragging;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        // Remove mode 2 only. The offset uses the down coordinates saved in onTouch.
        if (pressedPosition != AdapterView.INVALID_POSITION
                && removeMode == 2) {
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            startDrag(pressedPosition, downX - itemLeft, downY - itemTop);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        // Flings on the main detector are ignored; slide flings go through the second detector's
        // listener.
        return false;
    }
}
