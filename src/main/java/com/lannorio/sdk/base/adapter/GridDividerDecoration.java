/*
 * Draws solid-colour divider lines between the items of a grid-style RecyclerView and reserves
 * room for them. getItemOffsets gives each item a right and/or bottom gap of dividerSize, using
 * the layout manager's own span count and the isBottomEdge/isRightEdge checks. onDraw then paints
 * filled rectangles in those gaps, plus an extra line above the first row and left of the first
 * column, using the spanCount passed to the constructor. The two span counts are read separately,
 * so they should match for the drawn lines to line up with the reserved gaps.
 */
package com.lannorio.sdk.base.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
	
	private static final int[] DIVIDER_ATTRS = { android.R.attr.listDivider };
	private Paint dividerPaint;
	private int dividerSize = 1;
	/**
	 * Span count used only by the drawing passes; getItemOffsets asks the layout manager instead.
	 */
	private int spanCount;
	
	public GridDividerDecoration(Context context, int spanCount, int resId, int dividerSize) {
		final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
		this.dividerSize = dividerSize;
		dividerPaint = new Paint();
		// resId is a colour resource id, resolved here to the actual colour value for the paint.
		int dividerColor = context.getResources().getColor(resId);
		dividerPaint.setColor(dividerColor);
		a.recycle();
		this.spanCount = spanCount;
	}
	
	/**
	 * onDraw paints before the item views, so the lines sit beneath item content; both passes walk
	 * only the currently attached children.
	 */
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// draw vertical
		drawVertical(c, parent);
		// draw horizontal
		drawHorizontal(c, parent);
	}

	/**
	 * Gives -1 for any layout manager that is neither a GridLayoutManager nor a
	 * StaggeredGridLayoutManager.
	 */
	private int getLayoutSpanCount(RecyclerView parent) {
		// 列数
		int layoutSpanCount = -1;
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			layoutSpanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		} else if (layoutManager instanceof StaggeredGridLayoutManager){
			layoutSpanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}
		return layoutSpanCount;
	}
	
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getLeft() - params.leftMargin;
			// Extending right by dividerSize carries each horizontal strip across the vertical gap
			// to the item's right, so the corners where lines cross are filled.
			final int right = child.getRight() + params.rightMargin + dividerSize;
			int top, bottom;
			// Children whose index falls in the first row of attached children also get a line
			// along their top edge; with spanCount 3, children 0 to 2 draw two strips and every
			// later child draws only the one below it.
			if (i / spanCount == 0) {
				top = child.getTop();
				bottom = top + dividerSize;
				if (dividerPaint != null) {
					c.drawRect(left, top, right, bottom, dividerPaint);
				}
				
				top = child.getBottom() + params.bottomMargin;
				bottom = top + dividerSize; 
			}else {
				top = child.getBottom() + params.bottomMargin;
				bottom = top + dividerSize;
			}
			
			if (dividerPaint != null) {
				c.drawRect(left, top, right, bottom, dividerPaint);
			}
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getTop() - params.topMargin;
			final int bottom = child.getBottom() + params.bottomMargin;
			int left, right;
			// First-column children also get a line on their left edge; with spanCount 3, children
			// 0, 3 and 6 draw a left and a right strip, while the others draw only the right one.
			if (i % spanCount == 0) {
				left = child.getLeft();
				right = left + dividerSize;
				if (dividerPaint != null) {
					c.drawRect(left, top, right, bottom, dividerPaint);
				}
				left = child.getRight() + params.rightMargin;
				right = left + dividerSize;
			} else {
				left = child.getRight() + params.rightMargin;
				right = left + dividerSize;
			}
			
			if (dividerPaint != null) {
				c.drawRect(left, top, right, bottom, dividerPaint);
			}
		}
	}

	 /**
     * 是否是最右边
     * @return
     */
    private boolean isRightEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // For a GridLayoutManager neither branch returns true, so every item is treated as having
        // a right neighbour.
        if (layoutManager instanceof GridLayoutManager) {
            /**GridLayoutManager 不作处理*/
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int orientation = staggeredGridLayoutManager.getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
            	if ((pos + 1) % spanCount == 0) {// 每行最后一个item
                    return true;
                }
            } else {
                // Takes off the last column: with 10 items and 3 spans, positions 9 and up form it;
                // with 9 items, positions 6 and up.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    /**
     * 是否是最底行
     * @return
     */
    private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            /**GridLayoutManager 不作处理*/
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int orientation = staggeredGridLayoutManager.getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Positions in the last row of a vertical grid count as the bottom edge; with 8
                // items and 4 spans, 8 % 4 is 0, so 4 is subtracted and positions 4 to 7 qualify.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                    return true;
            } else {
                // In a horizontal grid, each span is a row, so the last position of each group of
                // spanCount is at the bottom; with 3 spans, positions 2, 5 and 8.
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制底部
                    return true;
                }
            }
        }
        return false;
    }
	
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		// Span count comes from the layout manager here, not from the constructor argument.
		int spanCount = getLayoutSpanCount(parent);
		int childCount = parent.getAdapter().getItemCount();
		// The bottom-edge check runs first, so an item on both edges keeps its right gap and loses
		// only the bottom one; other items get both a right and a bottom gap.
		if (isBottomEdge(parent, itemPosition, spanCount, childCount)) {
			outRect.set(0, 0, dividerSize, 0);
	    } else if(isRightEdge(parent, itemPosition, spanCount, childCount)) {
	    	outRect.set(0, 0, 0, dividerSize);
	    }else {
	    	outRect.set(0, 0, dividerSize, dividerSize);
		}
	}
}
