/*
 * Provides a GridView in which the user can drag an item to a new slot once setDoTouch(true) is
 * set. On a press, onInterceptTouchEvent records the start slot and takes a bitmap snapshot of the
 * item's view. onTouchEvent then tells the adapter which slot to hide, moves the snapshot with
 * each move, swaps adapter entries as the finger crosses items, and scrolls near the top or bottom
 * quarter of the grid. On release or cancel it clears the snapshot, shows the slot again, saves
 * through EquipManager and refreshes the hosting RVActivity. dispatchDraw paints the snapshot
 * translucently over the grid.
 */
package com.melvinex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melvinex.adapter.DragGridAdapter;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.RVActivity;

public class DragGridView extends GridView implements AbsListView.OnScrollListener
{
  	private Bitmap dragObject;               	//被拖动的View的镜像（重影）Bitmap
	/**
	 * Size of the snapshot, used to clip it when drawn and to keep it inside the view while
	 * scrolling.
	 */
	private int dragObjectW, dragObjectH;   
	
	private int dragPosition;               	//开始时候的位置
  	private int tempDragPosition;           	//移动过程中的临时位置  
  	private int dragObjectTop;                	//在当前视图中，镜像的位置
  	private int dragObjectLeft;             	//同上  

  	private int downScrollBounce;				//向下偏移
  	private int upScrollBounce;					//向上偏移
  	private int eventOffsetX;                 	//ItemView中，触摸点的坐标  
  	private int eventOffsetY;
  	
  	private Context mCon;
  	
  	/**
  	 * While false, every touch goes to the normal GridView handling.
  	 */
  	private boolean isDoTouch = false;
  	
	public void setDoTouch(boolean bVal) {
		isDoTouch = bVal;
	}

	public boolean isDoTouch() {
		return isDoTouch;
	}
  	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCon = context;
		setOnScrollListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a measured height of 800 makes drags above y 200 scroll up and drags below y
		// 600 scroll down.
		upScrollBounce = getMeasuredHeight() / 4;
		downScrollBounce = getMeasuredHeight() * 3 / 4;
	}

	@Override  
  	public boolean onInterceptTouchEvent(MotionEvent event) {  
		
		// While dragging is on, every event is taken from the children. A snapshot is taken only
		// on a press that lands inside an item.
		if (isDoTouch) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				/* 这里做了两个处理 
				 * 1.当前触摸点的X 和 Y 坐标
				 * 2.根据当前触摸点的坐标算出他处于第几项  
				 * */
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				dragPosition = tempDragPosition = pointToPosition(x, y);
				
				if (dragPosition != INVALID_POSITION) {
				
					// Children are indexed from the first visible item, so the adapter position is
					// shifted by getFirstVisiblePosition.
					ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
					
					eventOffsetX = x - itemView.getLeft();  
					eventOffsetY = y - itemView.getTop(); 
					
					//当touch点在the colorblock上面，not outside it
					if (isPointInsideView(event.getRawX(), event.getRawY(), itemView)) {
						/* 取得当前被拖动view */
						itemView.setDrawingCacheEnabled(true);
						
						dragObject = Bitmap.createBitmap(itemView.getDrawingCache());
						itemView.setDrawingCacheEnabled(false);
						
						dragObjectW = itemView.getWidth();
						dragObjectH = itemView.getHeight();

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
								LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
						lp.gravity = Gravity.TOP | Gravity.LEFT;  
						dragObjectLeft = x - eventOffsetX;  
						dragObjectTop = y - eventOffsetY;  
					}
				}
			}
			return true;
		}   
		return super.onInterceptTouchEvent(event);  
  	}  

	public boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        //获取view 在整个屏幕中的位置
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if(x > left && x < right && y > top && y < bottom){
            return true;
        }
        
        return false;
   }
    
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		// The drag runs only after a snapshot was taken on the press and that press was over a
		// valid slot.
		if (isDoTouch && dragObject != null && tempDragPosition != INVALID_POSITION) {  
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:  
				onHide((int) event.getX(), (int) event.getY());  
				break;  
				
			case MotionEvent.ACTION_MOVE:
				onDrag((int) event.getX(), (int) event.getY());  
				break;  
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:  
				int x = (int) event.getX();  
  				int y = (int) event.getY();  
  				// The snapshot is cleared before onDrop saves and refreshes, so it is no longer
  				// drawn once the grid has been reloaded.
  				stopDrag();  
  				onDrop(x, y);  
				View itemView = getChildAt(tempDragPosition - getFirstVisiblePosition());
				if (itemView != null)
  					itemView.setVisibility(VISIBLE);

				break;
			}
			return true;  
		}  
  		return super.onTouchEvent(event);  
	}  

	private void onChange(int x, int y) {  
		/* 得到grid中被拖动的item的位置 */
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();  
  
		// The swap uses the slot found on the previous move; the new slot is looked up below, so
		// the adapter catches up one event later.
		if (tempDragPosition < getAdapter().getCount()) {
			if (tempDragPosition != dragPosition) {  
  
				// Example: dragging from slot 2 over slot 5 calls update(2, 5), and dragPosition
				// becomes 5, so the next swap starts from there.
				adapter.update(dragPosition, tempDragPosition);  
  				dragPosition = tempDragPosition;
  			}
  		}

  		//恢复view的显示  
		View itemView = getChildAt(tempDragPosition - getFirstVisiblePosition());
		if (itemView != null)
			itemView.setVisibility(VISIBLE);

		// Over a gap between items the last valid slot is kept.
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION) {  
 			tempDragPosition = position;  
		}

		itemView = getChildAt(tempDragPosition - getFirstVisiblePosition());
		// The item under the finger is hidden so that the snapshot stands in for it.
		if (itemView != null)
			itemView.setVisibility(INVISIBLE);
	}  

	public void onDrag(int x, int y){
		
		//更新镜像的位置。  
		if (dragObject != null){
			dragObjectLeft = x - eventOffsetX;
			dragObjectTop = y - eventOffsetY;
		}
  		onChange(x, y);
  			
  		if (y < upScrollBounce) {
			// At the top of the list the first visible item is used instead, so the target never
			// drops below 0.
			int prePos = getFirstVisiblePosition() - 1;
			if (prePos < 0)
				prePos = getFirstVisiblePosition();
			smoothScrollToPosition(prePos);
		}
		if (y > downScrollBounce){
			int nextPos = getLastVisiblePosition() + 1;
			if (nextPos >= getAdapter().getCount())
				nextPos = getLastVisiblePosition();
			// Scrolls the next item in with its top 300 pixels below the grid's top edge.
			smoothScrollToPositionFromTop(nextPos, 300);
		}
	}  
  
	//记录start drag位置，交给adapter隐藏该项
	private void onHide(int x, int y){
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
  
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION) {
			tempDragPosition = position;
		}
		adapter.setIsHidePosition(tempDragPosition);
  	}
  
  	public void stopDrag(){
  		if (dragObject != null)
  			dragObject = null;
  	}  
  
	public void onDrop(int x, int y)
	{
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		// INVALID_POSITION tells the adapter to hide no slot.
		adapter.setIsHidePosition(INVALID_POSITION);

		if(dragObject != null) {
			dragObject = null;
		}      	

		//save pos to preference
	    EquipManager.getInstance().saveSetting();
    	((RVActivity)mCon).refreshData();
	}
  
  	@Override  
  	protected void dispatchDraw(Canvas canvas)
  	{
  		super.dispatchDraw(canvas);  

		/* 在这里绘制镜像 */
		if (dragObject != null) {  

  			canvas.save();  
			canvas.translate(dragObjectLeft, dragObjectTop);
			Rect rect = new Rect(0, 0, dragObjectW, dragObjectH);
			canvas.clipRect(rect);

  			// An alpha of 180 out of 255 draws the snapshot partly see-through. The two saves are
  			// undone by the two restores below.
  			canvas.saveLayerAlpha(0, 0, dragObjectW, dragObjectH, 180,
  	                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
  	                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
  	                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
  	                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
  			canvas.drawBitmap(dragObject, 0, 0, null);  
  
  			canvas.restore();
  			canvas.restore();
  
  		}
  
  	}
  
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the snapshot inside the view. Example: with a height of 800, a snapshot 200 high
		// and a top of 700, the top is set to 600.
		if (dragObjectTop < 0){
			dragObjectTop = 0;
		}
		if (dragObjectTop + dragObjectH > getHeight()){
			dragObjectTop = getHeight() - dragObjectH;
		}
	}
  
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}  
}
