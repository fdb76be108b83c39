/*
 * Drives dragging in a DragSortListView, using the txtDrag view as the drag handle and disabling
 * removal. Drags may start only strictly between two divider positions. While dragging it
 * stretches the floating row as the touch moves right of center. It also keeps the floating row
 * between those dividers whenever a divider row is among the visible children.
 */
package com.melvinex.adapter;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class RVListController extends DragSortController {
	
	private DragSortListView	mDslv;
	private RVListAdapter		mAdapter;
	
	private int mPos;
	private int mDivPos1;
	private int mDivPos2;
	/**
	 * Height of the first floating view, captured on the first drag callback and never reset.
	 */
	private int origHeight = -1;

	public RVListController(DragSortListView dslv,RVListAdapter adapter) {
		super(dslv, R.id.txtDrag, 0, 0);
		
		setRemoveEnabled(false);
		mDslv = dslv;
		mAdapter = adapter;
		
		// With -1 and count+1 as dividers, every valid position lies strictly between them.
		mDivPos1 = -1;
		mDivPos2 = mAdapter.getCount()+1;
	}

	@Override
	public int startDragPosition(MotionEvent ev) {
		// Returning -1 refuses the drag; positions outside the two dividers cannot start one.
		int res = super.dragHandleHitPosition(ev);
		if(res > mDivPos1 && res < mDivPos2)
			return res;
		else
			return -1;
	}

	@Override
	public View onCreateFloatView(int position) {
		// guaranteed non-null
		View v = mAdapter.getView(position, null, mDslv);
		mPos = position;
		return v;
	}

	@Override
	public void onDestroyFloatView(View floatView) {

	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
		int first = mDslv.getFirstVisiblePosition();
		int lvDivHeight = mDslv.getDividerHeight();

		if (this.origHeight == -1) {
			this.origHeight = floatView.getHeight();
		}
		final int origHeight = this.origHeight;

		// getChildAt returns null when the divider row is not visible, and the clamps below are
		// then skipped.
		View div = mDslv.getChildAt(mDivPos1 - first);

		View div2 = mDslv.getChildAt(mDivPos2 - first);

		if (touchPoint.x > mDslv.getWidth() / 2) {
			// Scales the height by the touch distance right of center in fifths of the width,
			// never below the original. Example: width 500, touch at x=400 gives (400-250)/100 =
			// 1.5, so the height becomes 1.5 times the original.
			float val = (float) (touchPoint.x - mDslv.getWidth() / 2) / (float) (mDslv.getWidth() / 5);
			ViewGroup.LayoutParams lp = floatView.getLayoutParams();
			lp.height = Math.max(origHeight, (int) (val * origHeight));
			floatView.setLayoutParams(lp);
		}

		if (div != null) {
			if (mPos > mDivPos1) {
				// don't allow floating View to go above
				// section divider
				final int limit = div.getBottom() + lvDivHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			} else {
				// don't allow floating View to go below
				// section divider
				final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
				if (floatPoint.y > limit) {
					floatPoint.y = limit;
				}
			}
		}

		if (div2 != null) {
			if (mPos > mDivPos2) {
				final int limit = div2.getBottom() + lvDivHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			} else {
				final int limit = div2.getTop() - lvDivHeight - floatView.getHeight();
				if (floatPoint.y > limit) {
					floatPoint.y = limit;
				}
			}
		}
	}
}
