package com.melvinex.adapter;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller that starts drags only from the txtDrag handle and keeps the floating row
 * between two divider positions, mDivPos1 and mDivPos2.
 */
public class SectionController extends DragSortController {

    // position of the ListView item that is being dragged
    private int mPos;
    private DragSortListView mDslv;
    private SetupEditAdapter mAdapter;
    private int mDivPos1, mDivPos2;
    /**
     * -1 means not captured yet; it is filled on the first onDragFloatView call so stretching
     * always scales from the unstretched height.
     */
    private int origHeight = -1;

    /**
     * Drags start from the txtDrag handle on touch down; removing items is disabled.
     *
     * @param dslv    The DragSortListView
     * @param adapter The adapter providing the list items
     */
    public SectionController(DragSortListView dslv, SetupEditAdapter adapter) {
        super(dslv, R.id.txtDrag, DragSortController.ON_DOWN, 0);
        setRemoveEnabled(false);
        mDslv = dslv;
        mAdapter = adapter;
        mDivPos1 = -1;
        // With these bounds every real position from 0 to getCount() - 1 lies strictly between the
        // dividers, so any handle hit may start a drag.
        mDivPos2 = mAdapter.getCount() + 1;
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        int res = super.dragHandleHitPosition(ev);

        // A miss comes back as -1, which is never greater than mDivPos1, so it returns -1 too.
        // Hits on or outside a divider position also return -1.
        if (res > mDivPos1) {
            if (res < mDivPos2) {
                return res;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Remembered so the clamping below knows which side of each divider the dragged row
        // started on.
        mPos = position;
        return mAdapter.getView(position, null, mDslv);
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {

        int first = mDslv.getFirstVisiblePosition();
        int lvDivHeight = mDslv.getDividerHeight();

        /*
         * Keeps the floating View from being dragged past the section
         * divider positions, and stretches it when the touch point moves
         * to the right half of the list.
         */

        if (origHeight == -1) {
            origHeight = floatView.getHeight();
        }

        // getChildAt returns null for an index outside the visible children, so a divider that is
        // scrolled off screen (or out of range) is not clamped against.
        View div = mDslv.getChildAt(mDivPos1 - first);
        View div2 = mDslv.getChildAt(mDivPos2 - first);

        if (touch.x > mDslv.getWidth() / 2) {
            // Example: width 1000 and touch.x 800 gives (800 - 500) / 200 = 1.5, so the height
            // becomes 1.5 times the original. Below 1.0, for example at touch.x 600, Math.max
            // keeps the original height.
            float scale = (float) (touch.x - mDslv.getWidth() / 2) / (float) (mDslv.getWidth() / 5);
            ViewGroup.LayoutParams lp = floatView.getLayoutParams();
            lp.height = Math.max(origHeight, (int) (scale * origHeight));
            floatView.setLayoutParams(lp);
        }

        if (div != null) {
            if (mPos > mDivPos1) {
                // don't allow floating View to go above
                // section divider
                final int limit = div.getBottom() + lvDivHeight;
                if (location.y < limit) {
                    location.y = limit;
                }
            } else {
                // don't allow floating View to go below
                // section divider
                final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
                // Example: divider top 400, list divider height 2 and float height 100 give a
                // limit of 298, the lowest top the float may take.
                if (location.y > limit) {
                    location.y = limit;
                }
            }
        }

        if (div2 != null) {
            if (mPos > mDivPos2) {
                // don't allow floating View to go above
                // section divider
                final int limit = div2.getBottom() + lvDivHeight;
                if (location.y < limit) {
                    location.y = limit;
                }
            } else {
                // don't allow floating View to go below
                // section divider
                final int limit = div2.getTop() - lvDivHeight - floatView.getHeight();
                if (location.y > limit) {
                    location.y = limit;
                }
            }
        }

    }

    @Override
    public void onDestroyFloatView(View floatView) {
        // intentionally empty
    }

}
