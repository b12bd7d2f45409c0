package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontally scrolling list: the adapter's views are laid out left to right, only the visible
 * ones are kept as children, and off-screen views are reused by view type. Drags and flings
 * scroll it; taps and long presses go to the item click listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Adapter position of the first child and its left edge relative to the content area; the
	 * offset is 0 or negative while the list is scrolled.
	 */
	private int firstPosition = 0;
	private int firstOffset = 0;
	private boolean dataChanged = false;

	private final SparseArray<LinkedList<View>> recycledViews = new SparseArray<LinkedList<View>>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastFlingX;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Setting the same adapter again keeps the scroll position; a new adapter starts at the
	 * beginning.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		if (this.adapter != adapter) {
			firstPosition = 0;
			firstOffset = 0;
			recycledViews.clear();
			removeAllViewsInLayout();
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at the position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		firstPosition = position;
		firstOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	/**
	 * With a height of wrap_content the list is as tall as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, getRecycledView(0), this);
			addToRecycled(0, child);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (dataChanged || changed) {
			dataChanged = false;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				addToRecycled(firstPosition + i, getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = adapter.getCount();
			if (firstPosition >= count) {
				firstPosition = Math.max(0, count - 1);
				firstOffset = 0;
			}
		} else {
			// children whose content changed size are measured again
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.isLayoutRequested()) {
					measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
				}
			}
		}
		fillList();
	}

	/**
	 * Moves the content by dx pixels; a positive dx shows items further to the right. Returns
	 * false when an end of the list stopped the move.
	 */
	private boolean scrollByPixels(int dx) {
		firstOffset -= dx;
		boolean moved = fillList();
		invalidate();
		return moved;
	}

	/**
	 * Drops the views that went off-screen, adds the ones that came in, keeps the content within
	 * its ends and positions the children. Returns false when the content had to be pulled back
	 * from past an end.
	 */
	private boolean fillList() {
		int count = adapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();

		removeLeftViews();
		if (getChildCount() == 0 && firstPosition >= count) {
			firstPosition = Math.max(0, count - 1);
			firstOffset = 0;
		}

		boolean inBounds = fillLeft();

		// views coming in on the right
		int right = firstOffset + getChildrenWidth();
		while (right < width && firstPosition + getChildCount() < count) {
			View child = obtainView(firstPosition + getChildCount(), -1);
			right += child.getMeasuredWidth();
			removeLeftViews();
		}

		// at the last item the content may not end before the right edge
		if (firstPosition + getChildCount() >= count && right < width) {
			firstOffset += width - right;
			fillLeft();
			inBounds = false;
		}

		// views scrolled out on the right
		right = firstOffset + getChildrenWidth();
		while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
			View child = getChildAt(getChildCount() - 1);
			right -= child.getMeasuredWidth();
			removeViewInLayout(child);
			addToRecycled(firstPosition + getChildCount(), child);
		}

		positionChildren();
		return inBounds;
	}

	/**
	 * Removes the leading views that are wholly left of the content area.
	 */
	private void removeLeftViews() {
		while (getChildCount() > 0 && firstOffset + getChildAt(0).getMeasuredWidth() <= 0) {
			View child = getChildAt(0);
			firstOffset += child.getMeasuredWidth();
			removeViewInLayout(child);
			addToRecycled(firstPosition, child);
			firstPosition++;
		}
	}

	/**
	 * Adds views on the left while there is room; at the first item the content starts at the left
	 * edge, and false is returned if it had to be pulled back there.
	 */
	private boolean fillLeft() {
		while (firstOffset > 0 && firstPosition > 0) {
			firstPosition--;
			View child = obtainView(firstPosition, 0);
			firstOffset -= child.getMeasuredWidth();
		}
		if (firstPosition == 0 && firstOffset > 0) {
			firstOffset = 0;
			return false;
		}
		return true;
	}

	private void positionChildren() {
		int left = getPaddingLeft() + firstOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
			left += childWidth;
		}
	}

	private int getChildrenWidth() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		return total;
	}

	/**
	 * Gets the view for the position from the adapter, reusing an off-screen one, and adds it as a
	 * measured child at the index (-1 appends).
	 */
	private View obtainView(int position, int index) {
		View child = adapter.getView(position, getRecycledView(position), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return child;
	}

	private void measureItem(View child, int parentHeightSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = parentHeightSpec;
		if (params != null) {
			if (params.width > 0) {
				widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
			}
			if (params.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (params.height == LayoutParams.MATCH_PARENT
					&& MeasureSpec.getMode(parentHeightSpec) != MeasureSpec.UNSPECIFIED) {
				heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightSpec), MeasureSpec.EXACTLY);
			}
		}
		child.measure(widthSpec, heightSpec);
	}

	private View getRecycledView(int position) {
		int type = adapter.getItemViewType(position);
		if (type < 0) {
			return null;
		}
		LinkedList<View> views = recycledViews.get(type);
		return views == null ? null : views.poll();
	}

	private void addToRecycled(int position, View view) {
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		int type = adapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		LinkedList<View> views = recycledViews.get(type);
		if (views == null) {
			views = new LinkedList<View>();
			recycledViews.put(type, views);
		}
		views.add(view);
	}

	/**
	 * Returns the index of the child under the point, or -1.
	 */
	private int getChildIndexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(flingRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (adapter == null || !scroller.computeScrollOffset()) {
				return;
			}
			int x = scroller.getCurrX();
			boolean moved = scrollByPixels(x - lastFlingX);
			lastFlingX = x;
			if (moved) {
				post(this);
			} else {
				scroller.forceFinished(true);
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (adapter != null) {
				// the list keeps horizontal drags away from a vertical parent list
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollByPixels((int) distanceX);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (adapter != null) {
				lastFlingX = 0;
				scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				post(flingRunnable);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int index = getChildIndexAt(e.getX(), e.getY());
			if (index >= 0) {
				int position = firstPosition + index;
				performItemClick(getChildAt(index), position, adapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int index = getChildIndexAt(e.getX(), e.getY());
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (index >= 0 && listener != null) {
				int position = firstPosition + index;
				View child = getChildAt(index);
				if (listener.onItemLongClick(HorizontalListView.this, child, position, adapter.getItemId(position))) {
					performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	};
}
