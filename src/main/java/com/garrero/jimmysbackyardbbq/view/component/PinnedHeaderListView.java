/*
 * Draws a ListView whose current section header stays pinned over the top of the list while
 * scrolling. The view registers itself as its own scroll listener and forwards each callback to
 * any listener the caller supplies. On each scroll, onScroll asks the adapter for a header view,
 * measures and lays it out by hand, and works out a vertical offset. onDraw then paints that
 * header on top of the list rows at that offset. The adapter passed to setAdapter must implement
 * the nested header interface.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * Index last used to build the header; getSectionHeaderView compares against it to decide
	 * whether a fresh layout is needed.
	 */
	private int mCurrentSection = 0;
	private OnScrollListener mOnScrollListener;
	/**
	 * Vertical shift applied when drawing the pinned header; zero or negative, so the header can
	 * only slide upward.
	 */
	private float mHeaderOffset;
	private boolean mShouldPin = true;
	/**
	 * Width measure mode from the last onMeasure; before the first measure it is 0, which is
	 * UNSPECIFIED.
	 */
	private int mWidthMode;

	public void setPinHeaders(boolean shouldPin) {
		mShouldPin = shouldPin;
	}

	public PinnedHeaderListView(Context context) {
		super(context);
		// Registering through super keeps this view as the real scroll listener, since the
		// override below only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		// Any adapter that does not implement PinnedSectionedHeaderAdapter fails here with a
		// ClassCastException; clearing the header forces a new one to be built for the new
		// adapter.
		mAdapter = (PinnedSectionedHeaderAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Pinning turns off when there is no data, pinning is disabled, or a list header view is
		// still at the top.
		if (mAdapter == null || mAdapter.getCount() == 0 || !mShouldPin || firstVisibleItem < getHeaderViewsCount()) {
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View header = getChildAt(i);
				if (header != null) {
					header.setVisibility(View.VISIBLE);
				}
			}
			return;
		}
		// Converts to an adapter position, which is then passed as the section argument.
		firstVisibleItem -= getHeaderViewsCount();
		mCurrentHeader = getSectionHeaderView(firstVisibleItem, mCurrentHeader);
		ensurePinnedHeaderLayout(mCurrentHeader);

		mHeaderOffset = 0.0f;

		View firstView = getChildAt(0);
		float viewTop = (float) firstView.getTop();
		// Pushes the header up while the first child's top is inside the header's height. Example:
		// top 20, child height 50, header 40 gives an offset of 20 - 50 = -30.
		if (mCurrentHeader.getMeasuredHeight() >= viewTop && viewTop > 0)
			mHeaderOffset = viewTop - (float) firstView.getHeight();

		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private View getSectionHeaderView(final int section, View oldView) {
		boolean shouldLayout = (section != mCurrentSection || oldView == null);
		View view = mAdapter.getHeaderView(section, oldView, this);
		if (shouldLayout) {
			ensurePinnedHeaderLayout(view);
			mCurrentSection = section;
		}
		return view;
	}

	private void ensurePinnedHeaderLayout(View header) {
		// With no layout params, the header gets this list's width and a fixed height of 10, so it
		// is measured at exactly 10 pixels high below.
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(new AbsListView.LayoutParams(this.getWidth(), 10));
		}
		if (header.isLayoutRequested()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), mWidthMode);
			ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
			int heightSpec;
			if (layoutParams != null && layoutParams.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			}
			else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			header.measure(widthSpec, heightSpec);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || !mShouldPin || mCurrentHeader == null)
			return;
		int saveCount = canvas.save();
		canvas.translate(0.0f, mHeaderOffset);
		// The clip stops the header from drawing outside its own measured height after the
		// translate.
		canvas.clipRect(0, 0, this.getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}

	public interface PinnedSectionedHeaderAdapter {
		public View getHeaderView(int section, View convertView, ViewGroup parent);
		public int getCount();
	}

}
